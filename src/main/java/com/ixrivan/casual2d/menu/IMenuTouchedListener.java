/*
 * Callbacks that Menu calls when its buttons are pressed, released and activated.
 */
package com.ixrivan.casual2d.menu;

public interface IMenuTouchedListener {
	public void touchTransformDown(MenuButton menuButton);
	public void touchTransformUp(MenuButton b);
	public void onMenuTouched();
}
