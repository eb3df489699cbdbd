package com.dorbero.chargemastewifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * SYSTEM tab: the system settings of the current charger that GetSys reads, for the selected
 * channel, and the ways to the charger's Wi-Fi settings and to About.
 */
public class systemActivity extends Activity {
	TextView sysinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system);
		sysinfo = (TextView) findViewById(R.id.sysinfo);
	}

	/**
	 * Shown again on every resume, so values that arrived since the tab was last seen appear.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Needs a charger at Config.curDev in Config.devs.
		Config.device d = Config.devs.get(Config.curDev);
		// Channel 2 shows the second set of fields; any other channel value shows the first set.
		boolean b = Config.channel == 2;
		sysinfo.setText(String.format("Rest time: %d min\nTime limit: %s, %d min\nCapacity limit: %s, %d mAh\n"
				+ "Key sound: %s\nBuzzer: %s\nTemperature limit: %d \u2103",
				b ? d.restTime2 : d.restTime1,
				onoff(b ? d.isTimeProtected2 : d.isTimeProtected1), b ? d.timeProtected2 : d.timeProtected1,
				onoff(b ? d.isCapacity2 : d.isCapacity1), b ? d.capacity2 : d.capacity1,
				onoff(b ? d.isKey2 : d.isKey1), onoff(b ? d.isBuzzer2 : d.isBuzzer1),
				b ? d.temperature2 : d.temperature1));
	}

	private static String onoff(boolean on) {
		return on ? "on" : "off";
	}

	public void OnNet(View v) {
		startActivity(new Intent(this, netActivity.class));
	}

	public void OnAbout(View v) {
		startActivity(new Intent(this, aboutActivity.class));
	}
}
