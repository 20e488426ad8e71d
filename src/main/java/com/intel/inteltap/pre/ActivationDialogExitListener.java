/*
 * Dialog button handler that closes the activation screen, reporting RESULT_CANCELED to whichever
 * activity started it for a result.
 */
package com.intel.inteltap.pre;

import android.app.Activity;
import android.content.DialogInterface;

class ActivationDialogExitListener implements DialogInterface.OnClickListener {

	final ActivationScreen activationScreen;

	ActivationDialogExitListener(ActivationScreen activationScreen) {
		this.activationScreen = activationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		activationScreen.setResult(Activity.RESULT_CANCELED);
		activationScreen.finish();
		
	}

}
