/*
 * Callbacks for page events in a dialog. onPageBegin answers with one of the three ACTION codes,
 * and onPageStart returns a boolean.
 */
package com.example.renrenlogin;

public interface RenrenDialogListener {
	
	/**
	 * Interface fields are implicitly public static final, so these codes are constants shared by
	 * every implementer.
	 */
	public int ACTION_UNPROCCESS = 0;

	public int  ACTION_PROCCESSED = 1;

	public int ACTION_DIALOG_PROCCESS = 2;

	public int onPageBegin(String url);
	
	public boolean onPageStart(String url);
	
	public void onPageFinished(String url);
	
	public void onReceivedError(int errorCode, String description,
                                String failingUrl);
	
}
