/*
 * Entry activity that shows the calculation layout under the custom title. On each resume it
 * starts CalculationScreen and finishes itself, so it does not stay on the back stack behind it.
 */
package com.intel.inteltap.pre;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class ITAPV1ProductionActivity extends Activity
{
	
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
		    	super.onCreate(savedInstanceState);
		    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		        setContentView(R.layout.calculationscreen);
		        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		}
		
		@Override
		public void onResume()
		{
			super.onResume();
			Intent myIntent = new Intent(this, CalculationScreen.class); 
			startActivity(myIntent);
			finish();
		}
}
