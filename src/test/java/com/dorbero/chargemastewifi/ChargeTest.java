package com.dorbero.chargemastewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ChargerStub;

public class ChargeTest extends Screens {
	static Config.device dev() {
		// Looked up on each call, so a poll inside waitFor always reads the record currently
		// selected.
		return Config.devs.get(Config.curDev);
	}

	/** Starts the charge that the Charge tab shows and waits for the first real data. */
	static TypeActivity charge(ChargerCtrlActivity app) {
		TypeActivity type = tab(app, 0);
		click(type, R.id.btnstart);
		// Run time above zero on either channel counts, so the helper serves both channel A and
		// channel B starts; the extra 1.5 s lets more readings reach the views.
		waitFor("real data", () -> dev().runTime1 > 0 || dev().runTime2 > 0);
		run(1500);
		return type;
	}

	@Test
	public void oneChannelChargeShowsTheChargersData() throws Exception {
		chargers = chargers(1, B6AC, 2, 20);
		ChargerCtrlActivity app = started();
		TypeActivity type = charge(app);
		ChargerStub.Channel ch = chargers.get(0).channel(0);
		assertTrue(ch.running);
		// In order: type 0, 2 cells, mode 0 and 1000 mA, which is what the Charge tab starts with
		// when nothing is changed on this family.
		assertEquals(List.of(0, 2, 0, 1000), List.of(ch.type, ch.cells, ch.mode, ch.chargeMa));
		assertEquals("1.0  A", text(type, R.id.curview));
		assertEquals("25  \u2103", text(type, R.id.exttempview));
		assertEquals("30  \u2103", text(type, R.id.inttempview));
		assertTrue(text(type, R.id.volview).startsWith("7."));
		String cap = text(type, R.id.capview), time = text(type, R.id.timeview), vol = text(type, R.id.volview);
		// Capacity, time and voltage are read before and 2.5 s after, so each field must change
		// while the charge runs.
		run(2500);
		assertNotEquals(cap, text(type, R.id.capview));
		assertNotEquals(time, text(type, R.id.timeview));
		assertNotEquals(vol, text(type, R.id.volview));
		// Tab 1, the Parameter tab, stops taking clicks while a charge runs;
		// stopReturnsToTheSetupPage checks that it takes them again.
		assertFalse(app.tabHost.getTabWidget().getChildAt(1).isClickable());
	}

	@Test
	public void channelBOfATwoChannelCharger() throws Exception {
		chargers = chargers(1, D100, 2, 60);
		ChargerCtrlActivity app = started();
		TypeActivity type = tab(app, 0);
		// Channel B is picked before charge(), so the start that charge() presses goes to the
		// second channel.
		click(type, R.id.second_gallery);
		charge(app);
		assertTrue(chargers.get(0).channel(1).running);
		assertFalse(chargers.get(0).channel(0).running);
		assertEquals(1, chargers.get(0).started[5]);
		assertEquals("1.0  A", text(type, R.id.curview));
		assertTrue(text(type, R.id.volview).startsWith("7."));
		assertTrue(text(type, R.id.capview).matches("[1-9][0-9]*mAh"));
		click(type, R.id.btnback);
		// A one-element array because the lambda can only capture effectively final locals; it
		// records whether channel A's work mode was non-zero on any poll, not only the last.
		boolean[] touchedA = { false };
		waitFor("stop of B", () -> {
			touchedA[0] |= dev().workMode1 != 0;
			return !chargers.get(0).channel(1).running && dev().workMode2 == 0;
		});
		assertFalse(touchedA[0]);
	}

	@Test
	public void twoChannelStateReplyKeepsTheCellsOfItsType() throws Exception {
		chargers = chargers(1, D100, 3, 60);
		ChargerCtrlActivity app = started();
		click(tab(app, 0), R.id.btntype);
		choose(1); // LiFe
		// One step up on the Parameter tab, to the 3 cells the stub was built with.
		click(tab(app, 1), R.id.cellsbtn2);
		charge(app);
		// A restart puts Config's non-List statics back to their first values, so the LiFe title
		// and 3 S seen afterwards must be rebuilt by the new app instance while the charger still
		// runs.
		ParameterActivity par = tab(started(), 1);
		assertEquals("Parameter LiFe", text(par, R.id.partitle));
		assertEquals("3 S  ", text(par, R.id.cellview));
	}

	@Test
	public void microChargeSendsTheTypesOwnCurrent() throws Exception {
		chargers = chargers(1, ULTIMATE, 2, 60);
		ChargerCtrlActivity app = started();
		TypeActivity type = tab(app, 0);
		click(type, R.id.btntype);
		choose(1); // LiIo
		click(type, R.id.btnop);
		choose(5); // Micro Chg
		// Choosing Micro Chg changes the current button to 100 mA, and the assertion below checks
		// that this value, not the 1000 mA default, reaches the charger.
		assertEquals("100 mA", text(type, R.id.btncur));
		click(type, R.id.btnstart);
		waitFor("start", () -> chargers.get(0).channel(0).running);
		assertEquals(List.of(1, 5, 100), List.of(chargers.get(0).channel(0).type, chargers.get(0).channel(0).mode,
				chargers.get(0).channel(0).chargeMa));
	}

	@Test
	public void stateReplyOpensRunningChargerOnItsDataPage() throws Exception {
		chargers = chargers(1, B6AC, 3, 60);
		ChargerCtrlActivity app = started();
		TypeActivity type = tab(app, 0);
		click(type, R.id.btntype);
		choose(2); // LiFe
		click(type, R.id.btnop);
		choose(2); // Storage
		click(tab(app, 1), R.id.cellsbtn2);
		charge(app);
		// A second launch while the stub keeps charging: the restarted app must find the run, lock
		// tabs 1 and 3 and show LiFe Storage on the data page.
		ChargerCtrlActivity again = started();
		assertFalse(again.tabHost.getTabWidget().getChildAt(1).isClickable());
		assertFalse(again.tabHost.getTabWidget().getChildAt(3).isClickable());
		type = tab(again, 0);
		assertEquals("LiFe", text(type, R.id.modelview));
		assertEquals("Storage", text(type, R.id.titleview));
		ParameterActivity par = tab(again, 1);
		assertEquals("Parameter LiFe", text(par, R.id.partitle));
		assertEquals("3 S  ", text(par, R.id.cellview));
	}

	@Test
	public void stopReturnsToTheSetupPage() throws Exception {
		chargers = chargers(1, B6AC, 2, 60);
		ChargerCtrlActivity app = started();
		TypeActivity type = charge(app);
		click(type, R.id.btnback);
		// Waits until the stub has stopped and the device record's workMode1 reads 2; the 300 ms
		// afterwards lets the page switch back before the start button is checked.
		waitFor("stop", () -> !chargers.get(0).channel(0).running && dev().workMode1 == 2);
		run(300);
		assertEquals(View.VISIBLE, type.findViewById(R.id.btnstart).getVisibility());
		assertTrue(app.tabHost.getTabWidget().getChildAt(1).isClickable());
	}

	/** Starts what the Charge tab shows on this charger and waits for the data page's title. */
	void startShows(String family, int cells, double speed, int title) throws Exception {
		chargers = chargers(1, family, cells, speed);
		TypeActivity type = tab(started(), 0);
		click(type, R.id.btnstart);
		// The expected title is also the wait's label, so a failure names the screen that never
		// appeared.
		waitFor(type.getString(title), () -> text(type, R.id.titleview).equals(type.getString(title)));
	}

	@Test
	public void chargeThatEndsShowsComplete() throws Exception {
		// With 36000 as the final stub argument, against 60 or 20 elsewhere, the test expects the
		// end-of-charge title within waitFor's 15 s.
		startShows(B6AC, 2, 36000, R.string.complete);
	}

	@Test
	public void wrongCellCountShowsTheCellError() throws Exception {
		// The stub holds 3 cells while the Charge tab starts with 2, the count
		// oneChannelChargeShowsTheChargersData sees sent, so the charger answers with the cell
		// error.
		startShows(B6AC, 3, 60, R.string.CELL_NUMBER_ERROR);
	}

	@Test
	public void twoChannelCellErrorShowsItsCode() throws Exception {
		// The same mismatch on a two-channel family shows a coded error string instead of the
		// one-channel message.
		startShows(D100, 3, 60, R.string.error1);
	}

	@Test
	public void rePeakAndCycleCountsReachTheCharger() throws Exception {
		chargers = chargers(1, B6AC, 2, 60);
		ChargerCtrlActivity app = started();
		TypeActivity type = tab(app, 0);
		click(type, R.id.btntype);
		choose(5); // NiCd
		click(type, R.id.btnop);
		choose(3); // Re-Peak
		click(type, R.id.btnstart);
		// Re-Peak opens a count dialog on start; the field is filled after cybtn2 is pressed, so
		// the typed 7 is what gets confirmed.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cybtn2).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cyedit)).setText("7"); // more than 3
		button(DialogInterface.BUTTON_POSITIVE);
		waitFor("start", () -> chargers.get(0).started != null);
		// The charger receives 3 at index 16 though 7 was typed, so the count sent is held to 3.
		assertEquals(3, chargers.get(0).started[16]);
		click(type, R.id.btnback);
		waitFor("stop", () -> dev().workMode1 == 2);
		run(300);
		// Cleared so the next wait sees only the Cycle start, not the Re-Peak one still stored.
		chargers.get(0).started = null;
		click(type, R.id.btnop);
		choose(4); // Cycle
		click(type, R.id.btnstart);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cybtn2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cybtn2).performClick();
		// The Cycle dialog is confirmed with its neutral button, and indices 16 and 17 of the
		// start request are both checked.
		button(DialogInterface.BUTTON_NEUTRAL);
		waitFor("start", () -> chargers.get(0).started != null);
		assertEquals(List.of(1, 3), List.of((int) chargers.get(0).started[16], (int) chargers.get(0).started[17]));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void graphAndCellButtonsDraw() throws Exception {
		chargers = chargers(1, B6AC, 2, 60);
		TypeActivity type = charge(started());
		// More than three samples must exist before the graph has a line worth counting.
		waitFor("samples", () -> dev().volitem1 > 3);
		click(type, R.id.btngraphic);
		assertTrue(plotted(type, Color.GREEN) > 5);
		click(type, R.id.databtn);
		click(type, R.id.btncells);
		// After databtn and btncells the view draws the cell plot, which must show far more blue
		// pixels than the green count above.
		assertTrue(plotted(type, Color.BLUE) > 1000);
	}

	/** Pixels near the colour inside the plot's axes. */
	static int plotted(TypeActivity type, int color) {
		graphicview g = (graphicview) type.findViewById(R.id.graphicview1);
		// A 480 by 800 black bitmap; the scan below reads Config's plot bounds, which this size is
		// taken to cover.
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		g.draw(new Canvas(b));
		int n = 0;
		for (int x = (int) Config.start_x + 1; x < Config.end_x; x++)
			for (int y = (int) Config.start_y; y < Config.end_y; y++) {
				int p = b.getPixel(x, y);
				// The summed channel difference must be under 200: against GREEN (0,255,0), a
				// pixel (40,220,30) gives 40+35+30 = 105 and counts, while (100,200,50) gives 205
				// and does not.
				if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
						+ Math.abs(Color.blue(p) - Color.blue(color)) < 200)
					n++;
			}
		return n;
	}

	@Test
	public void systemInfoReachesTheSystemTab() throws Exception {
		chargers = chargers(2, B6AC, 2, 60);
		ChargerCtrlActivity app = started();
		// Both chargers must report rest time 5 before anything is checked; the asserts then read
		// only the selected charger.
		waitFor("system info of each charger", () -> Config.devs.size() == 2 && Config.devs.stream().allMatch(d -> d.restTime1 == 5));
		assertEquals(90, dev().timeProtected1);
		assertEquals(4000, dev().capacity1);
		assertEquals(50, dev().temperature1);
		// Opening tab 3 resumes systemActivity, whose onResume formats the text from the selected
		// channel's fields.
		systemActivity sys = tab(app, 3);
		String info = text(sys, R.id.sysinfo);
		assertTrue(info, info.contains("Rest time: 5 min") && info.contains("90 min") && info.contains("4000 mAh")
				&& info.contains("Buzzer: off") && info.contains("50 \u2103"));
	}
}
