/*
 * Handles the activate button of ActivationScreen: it shows a progress dialog, checks the one-time
 * code and user name read from the screen's two fields, then either shows the failure dialog or
 * starts an ActivationTask. Any exception shows the generic error dialog.
 */
package com.intel.inteltap.pre;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

class ActivationClickListener implements View.OnClickListener 
{
	final ActivationScreen screen;

	ActivationClickListener(ActivationScreen screenPointer)
	{
		screen = screenPointer;
	}		
	
	@Override
	public void onClick (View v)
	{
		try
		{
	        //Get the user credentials from the 2 fields.
			screen.progressDialog = ProgressDialog.show(screen, "", screen.getString(R.string.ActivationProgressBarText),true);
			EditText otaField = (EditText)screen.findViewById(R.id.ota);
			EditText userField = (EditText)screen.findViewById(R.id.username);
       		// The progress dialog is already showing at this point, so the failure branch must
       		// cancel it before showing dialog 2.
       		if (!screen.validateCredentials(otaField.getText().toString(), userField.getText().toString()))
        	{
    				screen.progressDialog.cancel();
    	       		screen.showDialog(2);
        	}
  			else
  			{
  				new ActivationTask(screen).execute(new String[0]);
  			}
		}
		catch (Exception ex)
		{
       		screen.showDialog(5);
		}
	}
}
