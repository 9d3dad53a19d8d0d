/*
 * Callback contract that reports a screen change by its integer index.
 */
package com.hx.ecity.widget;

public interface OnViewChangeListener {

	void OnViewChange(int screen);
}
