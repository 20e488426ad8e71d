/*
 * Collects a six-character one-time code and a user name so the device can be activated against
 * the portal. onCreate builds the device info and the server client, then sizes the input, image,
 * spacer and button areas from the display dimensions. onResume sets the welcome text and attaches
 * the click listeners, so the buttons respond only after the first resume. The click listener
 * checks input through validateCredentials and keeps its progress dialog in progressDialog.
 * Failures are reported through numbered dialogs that onCreateDialog builds, each paired with its
 * own OK listener.
 */
package com.intel.inteltap.pre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.intel.saturn.DeviceInfo;
import com.intel.saturn.SaturnClient;

public class ActivationScreen extends Activity 
{		
		/**
		 * Created in onCreate; it supplies the device id and MAC address passed to the server
		 * client.
		 */
		DeviceInfo deviceInfo = null;
		SaturnClient saturnClient = null;
		/**
		 * Package-private so ActivationClickListener can set it and cancel it.
		 */
		ProgressDialog progressDialog = null;
		/**
		 * Pixel dimensions of the default display, read once in onCreate and used only for the
		 * layout sizing there.
		 */
		int screenWidth = 0;
		int screenHeight = 0;
		
		/**
		 * Accepts only a code of exactly 6 characters together with a user name of 1 to 19
		 * characters. For example, "123456" with "bob" passes, while "12345" or a 20-character
		 * name fails. A null argument throws inside the try and yields false.
		 */
		final boolean validateCredentials (String ota, String username)
		{
			boolean verificationResult = false;
			try
    		{
				if (ota.length() == 6 && username.length() > 0 && username.length() < 20)
				{
		    		verificationResult = true;
				}
				else
				{
					verificationResult = false;
				}
			}
			catch (Exception ex)
			{
				verificationResult = false;
			}
			return verificationResult;
		}
		
        /**
		 * Activity initialization: creates the server client and sizes the layouts to the screen.
		 */
		@Override
        public void onCreate(Bundle savedInstanceState) 
        {
	    	super.onCreate(savedInstanceState);
	    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.activationscreen);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
	        deviceInfo = new DeviceInfo(this.getApplicationContext());
			// The issuer and subject names passed here are the same strings
			// CertificateHostnameVerifier matches. The portal URL comes from the portal.url system
			// property when that property is set.
			saturnClient = new SaturnClient(this.getApplicationContext(),deviceInfo.getDeviceId(), deviceInfo.getMacAddress(), 
					 System.getProperty("portal.url", "https://tap-portal.example"), "CN=Example External Basic Issuing CA 3A,O=Example Corporation,C=US", "CN=tap-api.example");	        
	        Display display = getWindowManager().getDefaultDisplay();
	        screenWidth = display.getWidth();
	        screenHeight = display.getHeight();
	        
	        /*
	         * Set Buttons & input fields size, according to available screen size
	         */
	        LinearLayout layout = (LinearLayout)findViewById(R.id.InputLayout);
	        // The input area and both fields take 70% of the width and the button row takes 80%,
	        // so on a 480-pixel-wide display the fields become 336 pixels and the buttons 384.
	        layout.getLayoutParams().width = (int) (screenWidth * 0.7);
	        EditText userNameInput = (EditText)findViewById(R.id.username);
	        userNameInput.getLayoutParams().width = (int) (screenWidth * 0.7);
	        EditText otaInput = (EditText)findViewById(R.id.ota);
	        otaInput.getLayoutParams().width = (int) (screenWidth * 0.7);
	        RelativeLayout imageLayout = (RelativeLayout)findViewById(R.id.ImageLayout);
	        // The image takes half the height and the spacer row and button row a tenth each, so
	        // an 800-pixel-high display gives 400, 80 and 80 pixels.
	        imageLayout.getLayoutParams().height = (int) (screenHeight * 0.5);
	        imageLayout.getLayoutParams().width = screenWidth;
	        TableRow row = (TableRow)findViewById(R.id.space1);
	        row.getLayoutParams().height = (int) (screenHeight * 0.1);
	        layout = (LinearLayout)findViewById(R.id.ButtonsLayout);
	        layout.getLayoutParams().height = (int) (screenHeight * 0.1);
	        layout.getLayoutParams().width = (int) (screenWidth * 0.8);
        }
		
		/**
		 * Creates AlertDialog objects for errors and success messages.
		 */
		@Override
	    protected Dialog onCreateDialog(int id) 
		{
			AlertDialog myDialog = null;
			try
			{
				// Ids 1 to 8 each pair a message with the OK listener that decides what happens
				// next. Id 2 is the validation failure and id 5 is the generic error used by the
				// click listener and onResume.
				if (id == 1)
				{
		        	myDialog = new AlertDialog.Builder(this)
		            .setIcon(R.drawable.success)
		            .setTitle("Activation")
		            .setMessage(getString(R.string.Activation_Successful))
		            .setPositiveButton("OK", new ActivationDismissListener(this))
		            .create();
				}
				else if (id == 2)
				{
		        	myDialog = new AlertDialog.Builder(this)
		            .setIcon(R.drawable.alert)
		            .setTitle("Activation")
		            .setMessage(getString(R.string.Activation_OTAFailed))
		            .setPositiveButton("OK", new ActivationBackListener(this))
		            .create();
				}
				else if (id == 3)
				{
		        	myDialog = new AlertDialog.Builder(this)
		            .setIcon(R.drawable.alert)
		            .setTitle("Activation")
		            .setMessage(getString(R.string.Activation_InternetError))
		            .setPositiveButton("OK", new ActivationCancelFinishListener(this))
		            .create();
				}
				else if (id == 4)
				{
		        	myDialog = new AlertDialog.Builder(this)
		            .setIcon(R.drawable.alert)
		            .setTitle("Activation")
		            .setMessage(getString(R.string.Activation_OTA_Expired))
		            .setPositiveButton("OK", new ActivationCloseListener(this))
		            .create();
				}
				else if (id == 5)
				{
		        	myDialog = new AlertDialog.Builder(this)
		            .setIcon(R.drawable.alert)
		            .setTitle("Activation")
		            .setMessage(getString(R.string.Activation_GenericError))
		            .setPositiveButton("OK", new ActivationExitListener(this))
		            .create();
				}
				else if (id == 6)
				{
		        	myDialog = new AlertDialog.Builder(this)
		            .setIcon(R.drawable.alert)
		            .setTitle("Activation")
		            .setMessage(getString(R.string.Activation_Max_Tries))
		            .setPositiveButton("OK", new ActivationDialogExitListener(this))
		            .create();
				}
				else if (id == 7)
				{
		        	myDialog = new AlertDialog.Builder(this)
		            .setIcon(R.drawable.alert)
		            .setTitle("Activation")
		            .setMessage(getString(R.string.Activation_Device_Exists))
		            .setPositiveButton("OK", new ActivationOkListener(this))
		            .create();				
				}
				else if (id == 8)
				{
		        	myDialog = new AlertDialog.Builder(this)
		            .setIcon(R.drawable.alert)
		            .setTitle("Activation")
		            .setMessage(getString(R.string.Activation_User_NotExists))
		            .setPositiveButton("OK", new ActivationCancelListener(this))
		            .create();				
				}
				else
				{
					// Unknown ids, and any failure while building, return null after marking the
					// activity result as cancelled.
					setResult(RESULT_CANCELED);
				}
			}
			catch (Exception ex)
			{
				setResult(RESULT_CANCELED);
			}
        	return myDialog;
        }

		/**
		 * Sets the welcome text and the listeners of the OK and Cancel buttons.
		 */
        @SuppressWarnings("deprecation")
		@Override
	    public void onResume()
	    {
			try
			{
		    	super.onResume();
				Button OKButton = (Button) findViewById(R.id.activate);
		        Button CancelButton = (Button) findViewById(R.id.cancel);    
		        String s="Welcome to Acme Trusted Applications Portal.";
		    	TextView tv = (TextView)findViewById(R.id.textView1);
		    	tv.setText(s);
		    	
		    	// New listener instances replace the old ones on each resume, and both keep a
		    	// reference to this screen.
		    	OKButton.setOnClickListener(new ActivationClickListener(this));
		        CancelButton.setOnClickListener(new ActivationCancelClickListener(this));
			}
			catch (Exception ex)
			{
				showDialog(5);
			}

	    }
}
