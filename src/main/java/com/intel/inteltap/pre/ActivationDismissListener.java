/*
 * Dialog button handler that finishes the activation screen with result code 2.
 */
package com.intel.inteltap.pre;

import android.content.DialogInterface;

class ActivationDismissListener implements DialogInterface.OnClickListener {

	final ActivationScreen activationScreen;

	ActivationDismissListener(ActivationScreen activationScreen) {
		this.activationScreen = activationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// 2 is distinct from RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1).
		activationScreen.setResult(2);
       	activationScreen.finish();
       	return;
	}
}
