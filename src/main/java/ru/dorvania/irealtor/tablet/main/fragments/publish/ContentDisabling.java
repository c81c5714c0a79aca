/*
 * Declares a callback for turning a content area on or off.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

public interface ContentDisabling {
	void setContentEnabled(boolean isEnabled);
}
