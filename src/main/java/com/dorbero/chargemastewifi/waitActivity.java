/*
 * Shows the prodlg layout as a plain screen, with no other behavior.
 */
package com.dorbero.chargemastewifi;

import android.app.Activity;
import android.os.Bundle;

public class waitActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.prodlg);
	}

}
