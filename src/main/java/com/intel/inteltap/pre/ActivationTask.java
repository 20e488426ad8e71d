package com.intel.inteltap.pre;

import android.os.AsyncTask;
import android.widget.EditText;
import com.intel.saturn.ActivationResult;

/**
 * Checks the OTA and username on a background thread, then shows the dialog whose id matches the
 * mapped result code.
 */
class ActivationTask extends AsyncTask<String, Integer, Integer> {

	final ActivationScreen activationScreen;
	
	ActivationTask(ActivationScreen activationScreen) {
		this.activationScreen = activationScreen;
	}

	@Override
	protected Integer doInBackground(String... params) 
	{
		// Set to 3 if validation throws; onPostExecute then shows the server error dialog.
		int activationResult = 0;
		try
		{
			ActivationResult result = ActivationResult.GenericError;
			// Reads the input fields from the worker thread; this only reads text and does not
			// change the views.
			EditText ota = (EditText)activationScreen.findViewById(R.id.ota);
			EditText uname = (EditText)activationScreen.findViewById(R.id.username);
			result = activationScreen.saturnClient.requestActivation(uname.getText().toString(), ota.getText().toString());
			
			// Maps each ActivationResult to a dialog id from 1 to 8; 5 covers GenericError and any
			// unlisted result.
			if(result == ActivationResult.ActivationSucceeded)
				activationResult = 1;
			else if(result == ActivationResult.OTANotExist)
				activationResult = 2;
			else if(result == ActivationResult.ServerError)
				activationResult = 3;
			else if(result == ActivationResult.OTAExpired)
				activationResult = 4;
			else if(result == ActivationResult.OTAWasRemoved)
				activationResult = 6;
			else if(result == ActivationResult.DeviceAlreadyExists)
				activationResult = 7;
			else if(result == ActivationResult.NeedToRegister)
				activationResult = 8;
			else
				activationResult = 5;
		}
		catch(Exception e)
		{
			// This runs on the worker thread; the dialog is left to onPostExecute.
			activationScreen.progressDialog.cancel();
	    	activationResult = 3;
		}
		return activationResult;
	}

	@Override
	protected void onPostExecute(Integer result) 
	{
		activationScreen.progressDialog.cancel();
		switch(result)
		{
		case 1:
			activationScreen.showDialog(1); //Activation succeeded
			break;
		case 2:
			activationScreen.showDialog(2); //OTA does not exist
			break;
		case 3:
			activationScreen.showDialog(3); //Server error
			break;		
		case 4:
			activationScreen.showDialog(4); //OTA Expired
			break;
		case 5:
			activationScreen.showDialog(5); //Generic Error
			break;
		case 6:
			activationScreen.showDialog(6); //OTA was removed
			break;
		case 7:
			activationScreen.showDialog(7); //Device already exists
			break;
		case 8:
			activationScreen.showDialog(8); //Need to register
			break;
		default:
			activationScreen.showDialog(5); //Generic Error
			break;
		}
	}
}
