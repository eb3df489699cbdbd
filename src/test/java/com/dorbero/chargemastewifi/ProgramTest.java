/*
 * Checks the Program tab: adding a stored program through setActivity, how it is listed and saved
 * to SharedPreferences and Config.program_item, the ten-per-port limit, starting a program by
 * tapping it, and deleting one. add opens the editor from the intent the tab records, runs the
 * test's setup, confirms with OK, then pauses and resumes the tab as after a return; rows renders
 * each adapter row as title | detail for comparison. Saved keys carry a suffix that differs by
 * family, such as 1000w or b6ac.
 */
package com.dorbero.chargemastewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ChargerStub;

public class ProgramTest extends Screens {
	/** Add on the Program tab, set up the program, then OK. */
	static void add(ChargerCtrlActivity app, Consumer<setActivity> setup) {
		programActivity prog = tab(app, 2);
		click(prog, R.id.addpbtn);
		// Robolectric only records the started intent, so setActivity is built and set up from it
		// here.
		Intent next = shadowOf(prog).getNextStartedActivity();
		setActivity set = Robolectric.buildActivity(setActivity.class, next).setup().get();
		setup.accept(set);
		// Some setups end the editor through their own dialog, so OK is pressed only while it is
		// still open.
		if (!set.isFinishing())
			press(set, "OK");
		// Pausing and resuming the shown tab lets the Program tab see the return as it would on a
		// device.
		back(app);
	}

	static List<String> rows(ChargerCtrlActivity app) {
		programActivity prog = tab(app, 2);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < prog.getListAdapter().getCount(); i++) {
			// Each row is inflated fresh with no recycled view, then its title and detail texts
			// are joined.
			View row = prog.getListAdapter().getView(i, null, prog.getListView());
			rows.add(((TextView) row.findViewById(R.id.listtitle)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.listview)).getText());
		}
		return rows;
	}

	@Test
	public void addedProgramIsStoredAndListed() throws Exception {
		chargers = chargers(1, ULTIMATE, 2, 60);
		ChargerCtrlActivity app = started();
		add(app, set -> {
			click(set, R.id.opview);
			choose(5); // Micro Chg
			// The Micro Chg current moves 60 taps down and 20 up, ending at 500 mA, which the list
			// shows as 0.5A.
			taps(set, R.id.procurdown, 60);
			assertEquals("400 mA", text(set, R.id.procurview));
			taps(set, R.id.procurup, 20);
			assertEquals("500 mA", text(set, R.id.procurview));
			click(set, R.id.procellup);
		});
		assertEquals(List.of("LiPo     Micro Chg | cells: 3 current: 0.5A"), rows(app));
		SharedPreferences prefs = app.getSharedPreferences("parameter", Context.MODE_PRIVATE);
		// One program is counted under this family's key, and row 0 is saved as a hex string whose
		// start the test fixes.
		assertEquals(1, prefs.getInt("Program-1000w", 0));
		assertTrue(prefs.getString("Program-1000w-0", "").startsWith("0f16050000030501f4"));
	}

	@Test
	public void rePeakAndCycleCountsAreStored() throws Exception {
		chargers = chargers(1, B6AC, 2, 60);
		ChargerCtrlActivity app = started();
		add(app, set -> {
			click(set, R.id.typeview);
			choose(4); // NiMH
			click(set, R.id.opview);
			choose(3); // Re-Peak
			press(set, "OK");
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cybtn2).performClick();
			((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cyedit)).setText(""); // no number: + counts
			button(DialogInterface.BUTTON_POSITIVE);
		});
		add(app, set -> {
			click(set, R.id.typeview);
			choose(5); // NiCd
			click(set, R.id.opview);
			choose(4); // Cycle
			press(set, "OK");
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cybtn2).performClick();
			button(DialogInterface.BUTTON_NEUTRAL);
		});
		assertEquals(List.of("NiMH     Re-Peak | cells: 2 current: 1.0A", "NiCd     Cycle | cells: 2 current: 1.0A"), rows(app));
		// Each program's byte array keeps the Re-Peak or Cycle counts from index 15 on, as set in
		// the dialogs above.
		assertEquals(2, Config.program_item[0][15]);
		assertEquals(List.of((byte) 1, (byte) 2), List.of(Config.program_item[1][15],
				Config.program_item[1][16]));
	}

	@Test
	public void operationAndTypeSetTheRowsAndTheSteps() throws Exception {
		chargers = chargers(1, ULTIMATE, 2, 60);
		add(started(), set -> {
			click(set, R.id.opview);
			choose(1); // Discharge
			// Discharge hides the charge-current row, and the type change below brings it back.
			assertEquals(View.GONE, set.findViewById(R.id.set_current_charge_rl).getVisibility());
			click(set, R.id.typeview);
			choose(1); // LiIo: Charge
			assertEquals(View.VISIBLE, set.findViewById(R.id.set_current_charge_rl).getVisibility());
			click(set, R.id.opview);
			choose(5); // Micro Chg
			// Micro Chg on LiIo starts at 1000 mA; after a type change the current shows in amps
			// again with 0.1 A steps.
			assertEquals("1000 mA", text(set, R.id.procurview));
			click(set, R.id.typeview);
			choose(2); // LiFe: Charge
			click(set, R.id.procurup);
			assertEquals("1.1 A", text(set, R.id.procurview));
		});
	}

	@Test
	public void listHoldsTenPerPort() throws Exception {
		chargers = chargers(1, D100, 2, 60);
		ChargerCtrlActivity app = started();
		// Ten programs with no changes fill port A, whose list is full at ten.
		for (int i = 0; i < 10; i++)
			add(app, set -> {
			});
		programActivity prog = tab(app, 2);
		assertEquals(10, prog.getListAdapter().getCount());
		click(prog, R.id.addpbtn);
		// The eleventh add opens no editor and only shows the limit message.
		assertNull(shadowOf(prog).getNextStartedActivity());
		assertEquals("Only support 10 groups memory", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Port B has its own empty list and takes a program; program_num counts both ports, 10 + 1
		// = 11.
		click(prog, R.id.second_gallery);
		assertEquals(0, prog.getListAdapter().getCount());
		add(app, set -> {
		});
		assertEquals(1, prog.getListAdapter().getCount());
		assertEquals(11, Config.program_num);
	}

	@Test
	public void tappedProgramStartsAndTheChargeTabShowsIt() throws Exception {
		chargers = chargers(1, B6AC, 2, 60);
		ChargerCtrlActivity app = started();
		// Five up taps raise the program current from 1.0 A to 1.5 A, which the charger then
		// receives as 1500 mA.
		add(app, set -> taps(set, R.id.procurup, 5));
		programActivity prog = tab(app, 2);
		// Tapping row 0 starts the program, and the app switches itself to the Charge tab.
		prog.getListView().performItemClick(null, 0, 0);
		ChargerStub.Channel ch = chargers.get(0).channel(0);
		waitFor("start", () -> ch.running);
		assertEquals(1500, ch.chargeMa);
		waitFor("Charge tab", () -> app.tabHost.getCurrentTab() == 0);
		TypeActivity type = tab(app, 0);
		waitFor("real data", () -> text(type, R.id.curview).equals("1.5  A"));
	}

	@Test
	public void deletedProgramClosesTheListAndTheSavedRows() throws Exception {
		chargers = chargers(1, B6AC, 2, 60);
		ChargerCtrlActivity app = started();
		for (int cells = 2; cells <= 4; cells++) {
			// Copied to a local the lambda can capture; 0, 1 and 2 taps give programs of 2, 3 and
			// 4 cells.
			int up = cells - 2;
			add(app, set -> taps(set, R.id.procellup, up));
		}
		programActivity prog = tab(app, 2);
		// A long press on row 1, the 3-cell program, opens the menu whose first item deletes.
		prog.getListView().getOnItemLongClickListener().onItemLongClick(prog.getListView(), null, 1, 1);
		choose(0); // Delete
		assertEquals(List.of("LiPo     Charge | cells: 2 current: 1.0A", "LiPo     Charge | cells: 4 current: 1.0A"), rows(app));
		SharedPreferences prefs = app.getSharedPreferences("parameter", Context.MODE_PRIVATE);
		// The saved count drops to 2 and the saved rows close up, so slot 1 now holds what was
		// slot 2, checked by its characters 10 to 12.
		assertEquals(2, prefs.getInt("Program-b6ac", 0));
		assertEquals("04", prefs.getString("Program-b6ac-1", "").substring(10, 12));
	}

	@Test
	public void savedProgramsComeBackAfterARestart() throws Exception {
		chargers = chargers(1, "313030303834", 2, 60); // B6 mini
		// The second started() restarts the app with Config reset, so the listed row must come
		// back from SharedPreferences under this family's key.
		add(started(), set -> click(set, R.id.procellup));
		assertEquals(List.of("LiPo     Charge | cells: 3 current: 1.0A"), rows(started()));
	}
}
