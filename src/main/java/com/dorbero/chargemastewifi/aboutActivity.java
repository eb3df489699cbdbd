/*
 * Shows the about screen, writing the app name followed by the package versionName into textver,
 * and closes the screen when OnBack is called. OnBack's View parameter matches the signature
 * Android uses for onClick handlers declared in layouts.
 */
package com.dorbero.chargemastewifi;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class aboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
		try {
			// If the package lookup fails, the version text is left as the layout defines it.
			packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
			TextView textver = (TextView)findViewById(R.id.textver);
			textver.setText(getString(R.string.app_name)+" "+packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void OnBack(View v)
	{
		finish();
	}
}
