/*
 * Receives the index or fixed code a dialog reports when the user taps a choice.
 */
package com.dralevo.robot.dialog;

public interface DialogCallBack {
	void onClick(int index);
}
