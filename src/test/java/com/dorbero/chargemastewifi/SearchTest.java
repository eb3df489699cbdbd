package com.dorbero.chargemastewifi;

import static com.dorbero.chargemastewifi.Screens.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.ChargerStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Screens.Host.class, Screens.Spec.class, Screens.Tabs.class, Screens.Manager.class })
public class SearchTest {
	List<ChargerStub> chargers = List.of();

	@After
	public void stop() {
		chargers.forEach(ChargerStub::close);
	}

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
		chargers = chargers(2, B6AC, 3, 60);
		ChargerCtrlActivity app = started();
		assertEquals(2, com.dorbero.chargemastewifi.Config.devs.size());
		TypeActivity type = tab(app, 0);
		assertEquals("Charger", text(type, R.id.choosedev));
		click(type, R.id.choosedev);
		choose(1);
		assertEquals("Charger 2", text(type, R.id.choosedev));
		assertEquals("127.0.0.2", com.dorbero.chargemastewifi.Config.devs.get(com.dorbero.chargemastewifi.Config.curDev).m_ip);
	}
}
