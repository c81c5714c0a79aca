/*
 * Defines three integer list display states and the method that switches between them.
 */
package ru.dorvania.irealtor.tablet.lists;

public interface ListChangeState {

	public static final int STATE_LOADED = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_EMPTY = 2;
	
	public void setState(int state);
}
