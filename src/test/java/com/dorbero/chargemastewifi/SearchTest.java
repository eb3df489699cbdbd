package com.dorbero.chargemastewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends Screens {
	@Test
	public void noChargerEndsTheSearchWithNoDevice() throws Exception {
		ChargerCtrlActivity app = launch();
		waitFor("toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.nodevice), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, app.findViewById(R.id.progressbar).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.protext).getVisibility());
	}

	@Test
	public void searchFindsTwoChargersAndSwitches() throws Exception {
		chargers = chargers(2, B6AC, 2, 60);
		ChargerCtrlActivity app = started();
		assertEquals(2, Config.devs.size());
		TypeActivity type = tab(app, 0);
		assertEquals(Config.devs.get(Config.curDev).m_name, text(type, R.id.choosedev));
		// curDev is 0 or 1 here, so 1 - curDev picks the charger that is not current.
		int other = 1 - Config.curDev;
		click(type, R.id.choosedev);
		choose(other);
		assertEquals(other, Config.curDev);
		assertEquals(Config.devs.get(other).m_name, text(type, R.id.choosedev));
		click(type, R.id.btnstart);
		waitFor("real data of the other", () -> Config.devs.get(other).runTime1 > 0);
		assertEquals(0, Config.devs.get(1 - other).runTime1);
		String ip = Config.devs.get(other).m_ip;
		assertTrue(chargers.get(ip.charAt(ip.length() - 1) - '1').channel(0).running);
	}

	@Test
	public void twoTwoChannelChargersOpenOneSetOfTabs() throws Exception {
		chargers = chargers(2, D100, 2, 60);
		ChargerCtrlActivity app = started();
		run(2500);
		assertEquals(4, app.tabHost.getTabWidget().getTabCount());
		Handler send = Config.netThread.getHandler();
		// This is a one-element array so the anonymous handler below can increment it.
		int[] polls = { 0 };
		// Wraps the net thread's handler to count outgoing frames before passing each one on
		// unchanged.
		Config.netThread.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// Byte 3 of a sent frame is its command; 0x55 asks for real data.
				if (m.getData().getByteArray("msg")[3] == 0x55)
					polls[0]++;
				send.handleMessage(m);
			}
		});
		run(3000);
		// each second, one real-data request per charger and channel
		assertTrue(polls[0] + " requests", polls[0] > 0 && polls[0] <= 4 * 4);
	}
}
