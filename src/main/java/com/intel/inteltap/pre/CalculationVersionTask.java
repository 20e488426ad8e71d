/*
 * Queries the server with the app name and the installed version name, then picks a dialog from
 * the response status. Dialog 1 is for a server error and dialog 2 for a blocked device. Dialog 3
 * covers a missing response and generic, device-ID-not-found or input errors. Only a response
 * whose message is exactly "Successfull" is passed to handleCalculationResponse.
 */
package com.intel.inteltap.pre;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import com.intel.saturn.ClientError;
import com.intel.saturn.SaturnResponse;

class CalculationVersionTask extends AsyncTask<String, Integer, SaturnResponse> {

	final CalculationScreen calculationScreen;
	
	CalculationVersionTask(CalculationScreen calculationScreen) {
		this.calculationScreen = calculationScreen;
	}

	@Override
	protected SaturnResponse doInBackground(String... params) 
	{
		// Stays null if the lookup throws; onPostExecute then shows the generic error dialog.
		SaturnResponse response = null;
		try
		{
			// Flags of 0 request no extra package data; only versionName is read here.
			PackageInfo pinfo = calculationScreen.getPackageManager().getPackageInfo(calculationScreen.getPackageName(), 0); 
			response = calculationScreen.saturnClient.queryOtpStatus(calculationScreen.appName,pinfo.versionName);
		}
		catch(Exception e)
		{
			calculationScreen.progressDialog.cancel();
		}
		
		return response;
	}

	@Override
	protected void onPostExecute(SaturnResponse response) 
	{
		calculationScreen.progressDialog.cancel();
		// Null is checked first, so the getStatus() calls below never run on a null response.
		if(response == null)
			calculationScreen.showDialog(3);
		else if(response.getStatus() == ClientError.ServerError)
			calculationScreen.showDialog(1);
		else if(response.getStatus() == ClientError.DeviceIsBlocked) {
			calculationScreen.showDialog(2);
		}
		else if(response.getStatus() == ClientError.GenericError || response.getStatus() == ClientError.DeviceIDNotFound || 
				response.getStatus() == ClientError.InputError)
		{
			calculationScreen.showDialog(3);
		}
		else if("Successfull".equals(response.getMessage()))
		{
			calculationScreen.handleCalculationResponse(response);
		}
	}
}
