/*
 * Dialog button handler that closes the calculation screen with finish() and sets no result code
 * beforehand.
 */
package com.intel.inteltap.pre;

import android.content.DialogInterface;

class CalculationEndListener implements android.content.DialogInterface.OnClickListener {

	final CalculationScreen calculationScreen;
	
	CalculationEndListener(CalculationScreen calculationScreen) {
		this.calculationScreen = calculationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
    	calculationScreen.finish();
    	return;
	}
}
