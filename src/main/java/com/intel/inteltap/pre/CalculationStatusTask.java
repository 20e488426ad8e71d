/*
 * Background task that fetches the account status and acts on it in onPostExecute. A value of -1
 * shows dialog 4. A value of 0 opens NEProfileScreen with the stored device ID and closes this
 * screen. A value of 1 sets pendingAction to 1 and requests an OTP for the selected account.
 */
package com.intel.inteltap.pre;

import android.content.Intent;
import android.os.AsyncTask;

class CalculationStatusTask extends AsyncTask<String, Integer, Integer> {

	final CalculationScreen calculationScreen;
	
	CalculationStatusTask(CalculationScreen calculationScreen) {
		this.calculationScreen = calculationScreen;
	}

	@Override
	protected Integer doInBackground(String... params) 
	{
		// -1 marks a failure and is returned unchanged if getAccountStatus throws.
		int registrationState = -1;
		try
		{
			registrationState = calculationScreen.saturnClient.getAccountStatus();
		}
		catch(Exception e)
		{
			calculationScreen.progressDialog.cancel();
		}
		return registrationState;
	}

	@Override
	protected void onPostExecute(Integer registrationState) 
	{
		calculationScreen.progressDialog.cancel();
		// These are separate ifs, but the three values are exclusive, so at most one branch runs.
		// Any other status value does nothing.
		if(registrationState == -1)
		{
			calculationScreen.showDialog(4);
		}
		if(registrationState == 0)
		{
			Intent intent = new Intent(calculationScreen, NEProfileScreen.class);
			intent.putExtra("DeviceID", calculationScreen.saturnClient.getStoredDeviceId());
	    	calculationScreen.startActivity(intent);
			calculationScreen.finish();				
		}
		if(registrationState == 1)
		{
			calculationScreen.pendingAction = 1;
			calculationScreen.otpManager.requestOtp(calculationScreen, calculationScreen.selectedAccount);
		}
	}
}
