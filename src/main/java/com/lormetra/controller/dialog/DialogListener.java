/*
 * Callback interface the dialogs run when the user picks an item.
 */
package com.lormetra.controller.dialog;

public interface DialogListener {
	void handleMessage();
}
