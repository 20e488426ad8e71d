package com.intel.inteltap.pre;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog button handler that opens the ClientURL string resource with an ACTION_VIEW intent, then
 * finishes the calculation screen.
 */
class ClientUrlListener implements android.content.DialogInterface.OnClickListener {

	final CalculationScreen calculationScreen;
	
	ClientUrlListener(CalculationScreen calculationScreen) {
		this.calculationScreen = calculationScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse(calculationScreen.getString(R.string.ClientURL));
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        it.setData(uri);
        // startActivity throws ActivityNotFoundException when no activity can handle the URI, and
        // finish() below is then not reached.
        calculationScreen.startActivity(it);
        calculationScreen.finish();
	}
}
