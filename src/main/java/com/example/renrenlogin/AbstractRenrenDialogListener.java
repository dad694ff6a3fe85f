/*
 * Supplies defaults for three dialog callbacks and leaves onReceivedError to subclasses. URLs
 * containing display map to ACTION_DIALOG_PROCCESS and all others to ACTION_UNPROCCESS.
 */
package com.example.renrenlogin;

abstract class AbstractRenrenDialogListener implements RenrenDialogListener {

	@Override
	public int onPageBegin(String url) {
		// A null url throws NullPointerException here.
		if (url.contains("display")) {
			return ACTION_DIALOG_PROCCESS;
		}
		return ACTION_UNPROCCESS;
	}

	@Override
	public boolean onPageStart(String url) {
		return false;
	}

	@Override
	public void onPageFinished(String url) {
	}

}
