/*
 * Declares a callback for enabling or disabling a component.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

public interface Hidenable {
	void setEnabled(boolean enabled);
}
