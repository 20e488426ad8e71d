/*
 * Dialog button handler that records RESULT_CANCELED on the activation screen without calling
 * finish(), so the screen stays open.
 */
package com.intel.inteltap.pre;

import android.app.Activity;
import android.content.DialogInterface;

class ActivationBackListener implements DialogInterface.OnClickListener {

	final ActivationScreen activationScreen;

	ActivationBackListener(ActivationScreen activationScreen) {
		this.activationScreen = activationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		activationScreen.setResult(Activity.RESULT_CANCELED);
		return;
	}
}
