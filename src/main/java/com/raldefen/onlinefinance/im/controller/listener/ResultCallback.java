/*
 * Single-method callback receiving an int event code and an arbitrary extra object.
 */
package com.raldefen.onlinefinance.im.controller.listener;

public interface ResultCallback {
	void onEvent(final int event, final Object extra);
}
