package com.intel.inteltap.pre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import com.intel.saturn.DeviceInfo;
import com.intel.saturn.SaturnClient;
import com.intel.saturn.SaturnResponse;

import pledge.otp.client.PledgeCallback;
import pledge.otp.client.PledgeClient;
import pledge.otp.client.PledgeProfile;

/**
 * This is the actual main Trusted Application Portal screen. 
 * Responsible of handling most of the Activity business logic.
 * When this application is started, has two options:
 *  1. Display an activation page for entering user information to verify
 *  2. Send HTTP request to the server requesting Trust Level calculation
 *  
 *  This page is also responsible of controlling if an application update is required
 *  when the user tries to get its Trust Level, and of fetching a valid One Time Password
 *  token from McAfee Pledge application.
 */
public class CalculationScreen extends Activity implements PledgeCallback
{
		private String deviceId = null;
		private DeviceInfo deviceInfo = null;
		SaturnClient saturnClient = null;
		/**
		 * Request codes passed to startActivityForResult and matched again in onActivityResult.
		 */
		private int 				activationRequest = 1;
		private int 				profileRequest = 2;
		ProgressDialog 				progressDialog = null;
		private String 				urlSuffix = "";
		private String 				serverUrl = "";
		/**
		 * Drives onResume. 0 starts the version check, 1 shows dialog 6, and 2 opens the Trust
		 * Level page with the OTP suffix. 3 is set after NEProfileScreen is launched and has no
		 * case, so a resume in that state does nothing.
		 */
		int							pendingAction = 0;
		PledgeClient 				otpManager = null;
		/**
		 * Stays "-1" when the launching intent carries no AppName query parameter.
		 */
		String						appName = "-1";
		String 						apkPath = null;
		PledgeProfile 				selectedAccount;
		
		/**
		 * Opens the Trust Level webpage built from serverUrl and urlSuffix, then closes this screen
		 */
		private void openTrustLevelPage()
		{
			try
			{
		   		// With no OTP, urlSuffix is empty and the bare server URL is opened.
		   		Uri cloud = Uri.parse(serverUrl + urlSuffix);
		   		Intent myIntent = new Intent(Intent.ACTION_VIEW, cloud);
	   			myIntent.setData(cloud);
	   			startActivity(myIntent); 
	   			// finish runs only after startActivity succeeded. On failure, dialog 3 is shown
	   			// and this screen stays open.
	   			finish();
			}
			catch (Exception ex)
			{
				showDialog(3);
			}
		}

		/**
		 * Handles the server response, after contacting the server to calculate the Trust Level
		 * Shows the update dialog when the server does not accept this application version
		 * Checks if server response requires a OTP installation
		 * If so, requests the stored OTP profiles, or downloads the Pledge package when its service is missing
		 * Without OTP, opens the Trust Level webpage
		 */
		void handleCalculationResponse(SaturnResponse serverResponse)
		{
			try
			{
				// An update requirement takes precedence, so neither the URL nor the OTP flag is
				// read.
				if (serverResponse.isAppUpdateRequired())
				{
					showDialog(8);
				}
				else
				{							
					serverUrl = serverResponse.getUrl();
					if (serverResponse.isOtp() == true)
					{
						// When the OTP service is missing, CalculationDownloadTask fetches the
						// package while a progress dialog is shown.
						if (PledgeClient.isServiceAvailable(this) == false)
						{
							progressDialog = ProgressDialog.show(this, "", getString(R.string.DowloadPledgeAPK),true);
							new CalculationDownloadTask(this).execute(new String[0]);
						}
						else
						{
							// requestProfiles answers through onProfilesReceived on this activity.
							// urlSuffix is reset so no earlier OTP result is carried over.
							otpManager = new PledgeClient("Intel TAP", "itap.otp", this);
							urlSuffix = "";
							otpManager.requestProfiles(this);
						}
					}
					else
					{
						openTrustLevelPage();
					}
				}
			}
			catch (Exception ex)
			{
				showDialog(3);
			}
		}
		
		/**
		 * Launches the Package Installer with the desired PackageArchive.
		 */
		final void installApk() 
		{
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			// Reads the apkPath field. A null path makes new File throw NullPointerException.
			intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
			startActivity(intent);
		}
		
		/**
		 * Downloads the McAfee Pledge PackageArchive to the external storage.
		 * This function returns NULL to indicate that
		 * something has failed with the download
		 */
		final String downloadPledgeApk()
		{
			// The local apkPath shadows the field, so callers must store the returned value
			// themselves. It is set only after the whole body has been written and both streams
			// closed; any exception leaves it null.
			HttpURLConnection c = null;
			String apkPath = null;
			try 
			{
				// The source URL can be overridden with the "pledge.apk.url" system property.
				URL url = new URL(System.getProperty("pledge.apk.url", "http://203.0.113.10/itappreprod/Android/pledge.apk"));
				c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				// Allows 120000 ms, which is 2 minutes, per blocking read. No connect timeout is
				// set.
				c.setReadTimeout(120000);
				c.connect();
				// Writes download/pledge.apk under external storage and overwrites any earlier
				// file. mkdirs returns false for an existing directory, and that result is not
				// checked.
				String PATH = Environment.getExternalStorageDirectory() + "/download/";
				File file = new File(PATH);
				file.mkdirs();
				File outputFile = new File(file, "pledge.apk");
				FileOutputStream fos = new FileOutputStream(outputFile);            
				InputStream is = c.getInputStream();                         
				byte[] buffer = new byte[1024];
				int len1 = 0;
				// Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
				// stream.
				while ((len1 = is.read(buffer)) != -1) 
				{
					fos.write(buffer, 0, len1);
				}
				fos.close();
				is.close();
				apkPath = PATH + "pledge.apk";
			} 
			catch (Exception e) 
			{
			} 
			finally 
			{
				if (c != null)
				{
					c.disconnect();
				}
			}
			return apkPath;
		}
		
		/**
		 * Called when a result from the OTP library is received. This can happen
		 * when the proper OTP PledgeService is installed (a valid profile is locally stored)
		 * The result from OTP process is stored in the urlSuffix string, to be used and concatenated
		 * with the Trust Level hosting URL
		 */
		@Override
		public void onOtpReceived(String result) 
		{
			try
			{
				// A null or empty result shows dialog 6 and leaves pendingAction unchanged.
				if (result ==  null || result.equals(""))
				{
					showDialog(6);
				}
				else
				{
					urlSuffix = result;
					// The page is not opened here. Setting pendingAction to 2 makes the next
					// onResume close the OTP client and open it.
					pendingAction = 2;
				}
			}
			catch (Exception ex)
			{
				showDialog(3);
			}
		}

		/**
		 * Called when a list of stored OTP profiles has been received from the OTP library
		 */
		@Override
		public void onProfilesReceived(Vector profiles) 
		{
			// Only the first profile with the matching name is used. The return stops a second
			// CalculationStatusTask from being started.
			for(int index = 0;index < profiles.size();index++)
			{
				if (((PledgeProfile)profiles.get(index)).name.equals("Intel"))
				{
					progressDialog = ProgressDialog.show(this, "", getString(R.string.McAfeeAccountCheckingProgressBarText),true);
					selectedAccount = (PledgeProfile)profiles.get(index);					
					new CalculationStatusTask(this).execute(new String[0]);
					return;
				}
			}
			// No matching profile exists, so NEProfileScreen receives the stored device id. Its
			// result comes back in onActivityResult under profileRequest.
			Intent mcafeeActivation = new Intent(this, NEProfileScreen.class);
			mcafeeActivation.putExtra("DeviceID", saturnClient.getStoredDeviceId()); 
			startActivityForResult(mcafeeActivation,profileRequest);
			// pendingAction 3 has no case in onResume, so only onActivityResult continues the
			// flow.
			pendingAction = 3;
		}

		/**
		 * Called when a profile has been downloaded; not used by this screen
		 */
		@Override
		public void onProfileDownloaded(String profileId) 
		{
			
		}
		
		/**
		 * Called when a screen is turned to foreground after finishing. 
		 * Handles the results of the Activation screen and of the NE Profile screen
		 */
		@Override
		public void onActivityResult (int requestCode, int resultCode, Intent data)
		{
			try
			{
				// Activation result 2 keeps this screen open. Any other result, including
				// RESULT_CANCELED from the back key, finishes it.
				if (requestCode == activationRequest && resultCode != 2)
				{
					finish();
				}
				if (requestCode == profileRequest)
				{
					switch (resultCode)
					{
						// Codes from NEProfileScreen. 3, set by onProfileDownloaded, restarts the
						// version check. 2, set in its onResume after a fetched profile, shows
						// dialog 7. Anything else finishes this screen.
						case 3:
							progressDialog = ProgressDialog.show(this, "", getString(R.string.CalculationProgressBarText),true);
							new CalculationVersionTask(this).execute(new String[0]);
						break;
						case 2:
							showDialog(7);
						break;
						case 1:
							finish();
						break;
						default:
							finish();
					}
				}
			}
			catch (Exception ex)
			{
				showDialog(3);
			}			
		}

		/**
		 * Activity initialization: creates the server client and reads the optional AppName parameter.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			try
			{
			    	super.onCreate(savedInstanceState);
			    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
				setContentView(R.layout.calculationscreen);
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		        deviceInfo = new DeviceInfo(this.getApplicationContext());
		        saturnClient = new SaturnClient(this.getApplicationContext(),deviceInfo.getDeviceId(), deviceInfo.getMacAddress(), 
					 System.getProperty("portal.url", "https://tap-portal.example"), "CN=Example External Basic Issuing CA 3A,O=Example Corporation,C=US", "CN=tap-api.example");
		        String appNameinUrl = null;
		        try
		        {
		        	// getData is null when the screen is launched without a URI, so the
		        	// NullPointerException is caught and appName keeps "-1". An opaque URI makes
		        	// getQueryParameter throw UnsupportedOperationException, which the outer catch
		        	// turns into dialog 3.
		        	appNameinUrl  = getIntent().getData().getQueryParameter("AppName"); 
		        }
		        catch (NullPointerException ex)
		        {
		        }
		        if (appNameinUrl != null)
		        {
		        	appName = appNameinUrl;
		        }				
			}
			catch (Exception ex)
			{
				showDialog(3);
			}
	    }

		/**
		 * Creates AlertDialog objects for errors and success messages.
		 */
		protected Dialog onCreateDialog(int id) 
		{
			// Valid ids are 1 to 9. An unknown id or an exception returns null.
			AlertDialog myDialog = null;
		    	try
		    	{
		    		if (id == 1)
		        	{
		            	myDialog = new AlertDialog.Builder(this)
			            	.setIcon(R.drawable.alert)
			            	.setTitle("Trust Level")
			            	.setMessage(getString(R.string.Calculation_InternetError))
			            	.setPositiveButton("OK", new CalculationExitListener(this))
			            	.create();
		        	}
		    		else if (id == 2)
		        	{
		            	myDialog = new AlertDialog.Builder(this)
			            	.setIcon(R.drawable.alert)
			            	.setTitle("Trust Level")
			            	.setMessage(getString(R.string.Calculation_Blocked))
			            	.setPositiveButton("OK", new CalculationDismissListener(this))
			            	.create();
		        	}
	        		else if (id == 3)
		        	{
		            	myDialog = new AlertDialog.Builder(this)
			            	.setIcon(R.drawable.alert)
			            	.setTitle("Trust Level")
			            	.setMessage(getString(R.string.Calculation_GenericError))
			            	.setPositiveButton("OK", new CalculationCloseListener(this))
			            	.create();
		     		}
		    		else if (id == 4)
		        	{
		            	myDialog = new AlertDialog.Builder(this)
			            	.setIcon(R.drawable.alert)
			            	.setTitle("McAfee Pledge Account")
			            	.setMessage(getString(R.string.Calculation_McAfeeAccountError))
			            	.setPositiveButton("OK", new CalculationEndListener(this))
			            	.create();
		        	}
		    		else if (id == 5)
		        	{
		            	myDialog = new AlertDialog.Builder(this)
			            	.setIcon(R.drawable.success)
			            	.setTitle("McAfee OTP Installation")
			            	.setMessage(getString(R.string.Calculation_ForwardDownloadMcAfee))
			            	.setPositiveButton("OK", new CalculationResetListener(this))
			            	.create();
		        	}
		    		else if (id == 6)
		        	{
		            	myDialog = new AlertDialog.Builder(this)
	            			.setIcon(R.drawable.alert)
	            			.setTitle("McAfee Pledge")
	            			.setMessage(getString(R.string.Calculation_OTP_Failure))
	            			.setPositiveButton("OK", new CalculationFinishListener(this))
	            			.create();
		        	}
		    		else if (id == 7)
		        	{
		            	myDialog = new AlertDialog.Builder(this)
	            			.setIcon(R.drawable.alert)
	            			.setTitle("McAfee OTP Installation")
	            			.setMessage(getString(R.string.Calculation_OTP_DidNotAllow))
	            			.setPositiveButton("OK", new CalculationDoneListener(this))
	            			.create();
		        	}
		    		else if (id == 8)
		    		{
		    			// Dialog 8 is shown by handleCalculationResponse when the server requires
		    			// an application update.
		    			myDialog = new AlertDialog.Builder(this)
		            		.setIcon(R.drawable.alert)
		            		.setTitle("Acme TAP Update")
		            		.setMessage(getString(R.string.Calculation_UpdateRequired))
		            		.setPositiveButton("OK", new ClientUrlListener(this))
		            		.create();
		    		}
		    		else if (id == 9)
		    		{
		    			myDialog = new AlertDialog.Builder(this)
		            		.setIcon(R.drawable.alert)
		            		.setTitle("Acme TAP Update")
		            		.setMessage(getString(R.string.Calculation_DownloadPledgeFailed))
		            		.setPositiveButton("OK", new CalculationQuitListener(this))
		            		.create();		    			
		    		}
	        	}
	    		catch (Exception ex)
	    		{
	    			
	    		}
        	
        	return myDialog;
	    }
	    
		/**
		 * Main execution point of the Calculation screen. Starts the activation when no
		 * device id is stored, otherwise runs the pending action
		 */
	    @Override
	    public void onResume()
	    {
	    	try
	    	{
		    	super.onResume();
    	        // No stored device id means the device is not activated. ActivationScreen is
    	        // opened instead of the pending action.
    	        deviceId = saturnClient.getStoredDeviceId();
		        if (deviceId == null)
		        {
		        	Intent activation = new Intent(this, ActivationScreen.class);
		    		startActivityForResult(activation,activationRequest);
		        }
		        else
		        {
		        	switch (pendingAction)
		        	{
		        		case 0:
		        			progressDialog = ProgressDialog.show(this, "", getString(R.string.CalculationProgressBarText),true);
		    				new CalculationVersionTask(this).execute(new String[0]);
		        		break;
		        		case 1:
		    				showDialog(6);
		        		break;
		        		case 2:
		        			if (otpManager != null)
		        			{
		        				// The OTP client is closed before leaving for the web page, once
		        				// its result has been received.
		        				otpManager.close(this);
		        			}
		        			openTrustLevelPage();
		        			// Cleared after the page is opened so the OTP result is not reused if
		        			// this screen resumes again.
		        			urlSuffix = "";
		        			pendingAction = 0;
		        		break;
		        	}
		        }
    		}
		    catch (Exception ex)
		    {
		    		showDialog(3);
		    }
	    }
}
