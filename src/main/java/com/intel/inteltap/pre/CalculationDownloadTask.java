/*
 * Background task that downloads an APK through the calculation screen. Back on the UI thread, it
 * either stores the returned path and installs it, or shows dialog 9.
 */
package com.intel.inteltap.pre;

import android.os.AsyncTask;

class CalculationDownloadTask extends AsyncTask<String, Integer, String> {

	final CalculationScreen calculationScreen;
	
	CalculationDownloadTask(CalculationScreen calculationScreen) {
		this.calculationScreen = calculationScreen;
	}

	@Override
	protected String doInBackground(String... params) 
	{
		// The value stays null if the download throws, and a null return from downloadPledgeApk is
		// treated the same way; either one makes onPostExecute show dialog 9.
		String response = null;
		try
		{
			response = calculationScreen.downloadPledgeApk();
		}
		catch(Exception e)
		{
			calculationScreen.progressDialog.cancel();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String response) 
	{
		calculationScreen.progressDialog.cancel();
		if(response != null)
		{
			// The path is stored on the screen before installApk() is called.
			calculationScreen.apkPath = response;
			calculationScreen.installApk();
		}
		else
		{
			calculationScreen.showDialog(9);
		}
	}
}
