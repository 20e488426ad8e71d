/*
 * Dialog button handler that closes the calculation screen by calling finish(), without setting
 * any result code first.
 */
package com.intel.inteltap.pre;

import android.content.DialogInterface;

class CalculationCloseListener implements android.content.DialogInterface.OnClickListener {

	final CalculationScreen calculationScreen;
	
	CalculationCloseListener(CalculationScreen calculationScreen) {
		this.calculationScreen = calculationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		calculationScreen.finish();		
	}

}
