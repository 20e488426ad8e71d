/*
 * Obtains a one-time-password profile for this device from the portal and hands it to the Pledge
 * client. onCreate builds the Pledge client and the server client, then starts a ProfileFetchTask,
 * which calls requestProfile off the UI thread. On success the task sets profileId, pin and
 * profileState, updates the screen through showActivationResult and asks otpManager to download
 * the profile. The activity result tells CalculationScreen what happened: 3 after the download
 * callback, and 2 when the screen resumes while a fetched profile is still waiting for that
 * callback.
 */
package com.intel.inteltap.pre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import com.intel.saturn.DeviceInfo;
import com.intel.saturn.SaturnClient;

import pledge.otp.client.PledgeCallback;
import pledge.otp.client.PledgeClient;

public class NEProfileScreen extends Activity implements PledgeCallback
{
	/**
	 * Holds "0" until ProfileFetchTask stores a fetched id; "0" is also the no-profile value that
	 * the task rejects.
	 */
	String profileId = "0"; 
	ProgressDialog progressDialog = null;
	PledgeClient otpManager = null;
	/**
	 * Set to 1 between a successful fetch and the profile download callback, and 0 otherwise;
	 * onResume reads it to decide whether to finish.
	 */
	int profileState = 0;
	/**
	 * Set by ProfileFetchTask from the server response; "0" means no PIN and selects the shorter
	 * message in showActivationResult.
	 */
	String pin = "0";
	private DeviceInfo deviceInfo = null;
	private SaturnClient saturnClient = null;
	
	/**
	 * Sends a GET with the stored device id to the portal's NE endpoint, joins the response lines
	 * without separators and parses them as JSON. It returns null on any failure, which
	 * ProfileFetchTask reports as -8.
	 */
	final JSONObject requestProfile()
	{
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		JSONObject jsonObject = null;
		try 
		{
			String deviceId = saturnClient.getStoredDeviceId();
			String serverUrl = System.getProperty("portal.url", "https://tap-portal.example") + "/Broker/SaturnService.svc/Rest/NE?val0=YOUR_APP_ID&val1=" + deviceId;
			URL url = new URL(serverUrl);
			connection = (HttpsURLConnection) url.openConnection();
			// Accepts the connection only from a server certificate that the custom verifier
			// matches against the expected issuer and host.
			connection.setHostnameVerifier(new CertificateHostnameVerifier(this));
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.setReadTimeout(120000);
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			InputStreamReader inputReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputReader);
			String line = "";
			String jsonResponse = "";
			while ((line = reader.readLine()) != null) 
			{
				jsonResponse = jsonResponse + line;
			}
			jsonObject = new JSONObject(jsonResponse);
		} 
		catch (Exception e) 
		{
		} 
		finally 
		{
			if (connection != null)
			{
				connection.disconnect();
			}
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception ex)
				{
					showDialog(-1);
				}
			}
		}
		return jsonObject;
	}
	
	void showActivationResult(boolean addPinInfo)
	{
		try
		{
			TextView successTv = (TextView)findViewById(R.id.neheader);
			successTv.setText("Acme TAP has activated your McAfee Pledge successfully!");
			TextView explanationTv = (TextView)findViewById(R.id.firstline);
			if (addPinInfo == true)
			{
				explanationTv.setText("An email with a McAfee Pledge's PIN has been sent to you.\n " +
						"Please click on 'Start' for start using Acme TAP  or 'Cancel' to close the Acme TAP");
			}
			else
			{
				explanationTv.setText("Please click on 'Start' for start using Acme TAP" + "  or 'Cancel' to close the Acme TAP");
			}
			Button cancelButton =(Button)findViewById(R.id.cancel);
			cancelButton.setVisibility(View.VISIBLE);
			Button startButton =(Button)findViewById(R.id.start);
			startButton.setVisibility(View.VISIBLE);
			startButton.setOnClickListener(new NEProfileStartListener(this));
            cancelButton.setOnClickListener(new NEProfileCloseListener(this));
        }
        catch (Exception ex)
        {
        	showDialog(-1);
        }	
	}
	
	@Override
	public void onOtpReceived(String result) {
	}

	@Override
	public void onProfilesReceived(Vector profiles) {
	}

	@Override
	public void onProfileDownloaded(String profileId) 
	{
		try
		{
			// Resetting the state before setting result 3 keeps onResume from overwriting it with
			// result 2. CalculationScreen answers result 3 by showing a progress dialog and
			// running CalculationVersionTask.
			profileState = 0;
			setResult(3);
			
		}
		catch (Exception ex)
		{
			progressDialog.cancel();
			showDialog(-1);
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.neprofileid);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        try
        {
			otpManager = new PledgeClient("Intel TAP", "itap.otp.profileID", this);
			deviceInfo = new DeviceInfo();
			// The device id and MAC address are passed as null here; this client is used only to
			// read the stored device id in requestProfile.
			saturnClient = new SaturnClient(this.getApplicationContext(),null, null, 
				System.getProperty("portal.url", "https://tap-portal.example"), "CN=Example External Basic Issuing CA 3A,O=Example Corporation,C=US", "CN=tap-api.example");
	        // A new instance always starts with profileId "0", so the fetch starts on every
	        // create.
	        if (profileId.equals("0"))
	        {
	        	progressDialog = ProgressDialog.show(this, "", getString(R.string.ProfileGenerationProgressBarText),true);
				new ProfileFetchTask(this).execute(new String[0]);
	        }
        }
        catch (Exception ex)
        {
        	showDialog(-1);
        }
    }
	   
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	AlertDialog myDialog = null;
        
    	try
    	{
    		if (id == 0)
        	{
            	myDialog = new AlertDialog.Builder(this)
            	.setIcon(R.drawable.alert)
            	.setTitle("McAfee OTP Installation")
            	.setMessage(getString(R.string.Profile_3PledgesError))
            	.setPositiveButton("OK", new ProfileMissingListener(this))
            	.create();
			}
	        else if (id == -1)
	        {	            
            	myDialog = new AlertDialog.Builder(this)
    			.setIcon(R.drawable.alert)
    			.setTitle("McAfee OTP Installation")
    			.setMessage(getString(R.string.Profile_ProfileError))
    			.setPositiveButton("OK", new ProfileErrorListener(this))
    			.create();
			}
     	}
    	catch (Exception ex)
    	{
    		
    	}
    	return myDialog;
	}
    
    @Override
    public void onResume()
    {
    	try
    	{
	        super.onResume();
	        if (profileState == 1)
	        {
	        	setResult(2);
	        	finish();
	        }
	    }
	    catch (Exception ex)
	    {
	    	showDialog(-1);
	    }
    }
}
