/*
 * Checks the Parameter tab's step buttons: the range each charger family allows, the step size,
 * the SharedPreferences keys each change writes, long-press repeat, and that channels A and B of a
 * two-channel charger keep separate values. Taps go through Screens.taps, which clicks and idles
 * the main looper once per tap, so each value is settled when read. Currents show in amps but are
 * saved in milliamps under keys named after the battery type.
 */
package com.dorbero.chargemastewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

public class ParameterTest extends Screens {
	@Test
	public void valuesStayWithinTheFamilysLimitsAndAreSaved() throws Exception {
		chargers = chargers(1, ULTIMATE, 2, 60);
		ChargerCtrlActivity app = started();
		ParameterActivity par = tab(app, 1);
		SharedPreferences prefs = app.getSharedPreferences("parameter", Context.MODE_PRIVATE);
		click(par, R.id.chabtn2);
		// One tap adds 100 mA: 1.0 A becomes 1.1 A, saved as 1100.
		assertEquals("1.1 A  ", text(par, R.id.chargecurrent));
		assertEquals(1100, prefs.getInt("charge_current_LiPo", 0));
		// 400 taps of 0.1 A from 1.1 A would reach 41.1 A, so 40.0 A is this family's ceiling; 400
		// taps down likewise stop at 0.1 A.
		taps(par, R.id.chabtn2, 400);
		assertEquals("40.0 A  ", text(par, R.id.chargecurrent));
		taps(par, R.id.chabtn1, 400);
		assertEquals("0.1 A  ", text(par, R.id.chargecurrent));
		taps(par, R.id.disabtn2, 80);
		assertEquals("8.0 A  ", text(par, R.id.dischargecurrent));
		assertEquals(8000, prefs.getInt("discharge_current_LiPo", 0));
		// From the starting 2 cells, 10 taps would give 12, so 8 S is the ceiling; 10 taps down
		// stop at 1 S.
		taps(par, R.id.cellsbtn2, 10);
		assertEquals("8 S  ", text(par, R.id.cellview));
		assertEquals(8, prefs.getInt("cells_LiPo", 0));
		taps(par, R.id.cellsbtn1, 10);
		assertEquals("1 S  ", text(par, R.id.cellview));
		// Twenty taps each way end at 4.30 V and 4.18 V, the ends of the LiPo charge voltage here,
		// stored in millivolts.
		taps(par, R.id.chvol2, 20);
		assertEquals("4.30 V  ", text(par, R.id.volchargeoff));
		assertEquals(4300, prefs.getInt("charge_voltage_LiPo", 0));
		taps(par, R.id.chvol1, 20);
		assertEquals("4.18 V  ", text(par, R.id.volchargeoff));
		assertEquals(4180, prefs.getInt("charge_voltage_LiPo", 0));
		// The discharge cut-off stops at 3.30 V and 3.00 V the same way.
		taps(par, R.id.dchvol2, 50);
		assertEquals("3.30 V  ", text(par, R.id.volcutoff));
		taps(par, R.id.dchvol1, 50);
		assertEquals("3.00 V  ", text(par, R.id.volcutoff));
	}

	@Test
	public void microModesStepInMilliamps() throws Exception {
		chargers = chargers(1, ULTIMATE, 2, 60);
		ChargerCtrlActivity app = started();
		TypeActivity type = tab(app, 0);
		click(type, R.id.btnop);
		choose(5); // Micro Chg
		ParameterActivity par = tab(app, 1);
		assertEquals("100 mA  ", text(par, R.id.chargecurrent));
		click(par, R.id.chabtn2);
		// Micro modes step by 10 mA: 100 becomes 110.
		assertEquals("110 mA  ", text(par, R.id.chargecurrent));
		// 60 more taps would give 710 mA, so 500 mA is the ceiling; 60 taps down from 500 would
		// pass zero and stop at 10 mA.
		taps(par, R.id.chabtn2, 60);
		assertEquals("500 mA  ", text(par, R.id.chargecurrent));
		taps(par, R.id.chabtn1, 60);
		assertEquals("10 mA  ", text(par, R.id.chargecurrent));
	}

	@Test
	public void longPressRepeats() throws Exception {
		chargers = chargers(1, ULTIMATE, 2, 60);
		ParameterActivity par = tab(started(), 1);
		longPressButton up = (longPressButton) par.findViewById(R.id.chabtn2);
		// The press, the long click and 1 s of time stand in for holding the button; the ACTION_UP
		// event below ends the hold.
		up.setPressed(true);
		up.performLongClick();
		run(1000);
		up.setPressed(false);
		up.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Config.charge1[0] holds the current in mA; 1300 or more means at least three 100 mA
		// steps above the 1.0 A start.
		int mA = Config.charge1[0];
		assertTrue(mA + " mA", mA >= 1300);
		// The same format the view uses: 1700 mA gives 1 + "." + 7, shown as 1.7 A.
		assertEquals(mA / 1000 + "." + mA % 1000 / 100 + " A  ", text(par, R.id.chargecurrent));
		run(300);
		// Unchanged 300 ms after release, so the repeat ended with the ACTION_UP.
		assertEquals(mA, Config.charge1[0]);
	}

	@Test
	public void b6FamilyKeepsItsOwnCurrentsAndCellLimits() throws Exception {
		chargers = chargers(1, B6AC, 2, 60);
		ChargerCtrlActivity app = started();
		ParameterActivity par = tab(app, 1);
		SharedPreferences prefs = app.getSharedPreferences("parameter", Context.MODE_PRIVATE);
		// The B6 family also steps by 100 mA: three taps give 1.3 A, one down from 1.0 A gives 0.9
		// A.
		taps(par, R.id.chabtn2, 3);
		assertEquals("1.3 A  ", text(par, R.id.chargecurrent));
		assertEquals(1300, prefs.getInt("charge_current_LiPo", 0));
		click(par, R.id.disabtn1);
		assertEquals("0.9 A  ", text(par, R.id.dischargecurrent));
		assertEquals(900, prefs.getInt("discharge_current_LiPo", 0));
		click(tab(app, 0), R.id.btntype);
		choose(3); // LiHV
		par = tab(app, 1);
		// LiHV on this family stops at 6 cells after 20 taps.
		taps(par, R.id.cellsbtn2, 20);
		assertEquals("6 S  ", text(par, R.id.cellview));
	}

	@Test
	public void aNewLongPressEndsTheRepeatBeforeIt() throws Exception {
		chargers = chargers(1, ULTIMATE, 2, 60);
		ParameterActivity par = tab(started(), 1);
		View up = par.findViewById(R.id.cellsbtn2);
		// A second long press on the same button; together they reach the 8-cell ceiling within
		// 300 ms.
		up.performLongClick();
		up.performLongClick();
		run(300);
		click(par, R.id.cellsbtn2); // release: the repeat ends
		assertEquals("8 S  ", text(par, R.id.cellview));
		click(par, R.id.cellsbtn1);
		run(300);
		// Still 7 after 300 ms, so neither long press left a repeat raising the count.
		assertEquals("7 S  ", text(par, R.id.cellview));
	}

	@Test
	public void eachChannelShowsItsOwnValues() throws Exception {
		chargers = chargers(1, D100, 2, 60);
		ChargerCtrlActivity app = started();
		TypeActivity type = tab(app, 0);
		click(type, R.id.btntype);
		choose(4); // NiMH on channel A
		ParameterActivity par = tab(app, 1);
		assertEquals("Parameter NiMH", text(par, R.id.partitle));
		// The trickle row is shown for NiMH and hidden again for channel B's LiPo.
		assertEquals(View.VISIBLE, par.findViewById(R.id.tricklerl).getVisibility());
		assertEquals("0.01 A  ", text(par, R.id.trickleview));
		click(par, R.id.tricklebtn2);
		assertEquals("0.02 A  ", text(par, R.id.trickleview));
		SharedPreferences prefs = app.getSharedPreferences("parameter", Context.MODE_PRIVATE);
		// The trickle is saved in mA, 20 for 0.02 A, and this tap writes no cells key for NiMH.
		assertEquals(20, prefs.getInt("trickle_NiMH", 0));
		assertFalse(prefs.contains("cells_NiMH"));
		// Steps of 0.01 A: 40 taps from 0.02 would give 0.42, so 0.30 A is the ceiling; 40 taps
		// down stop at 0.05 A.
		taps(par, R.id.tricklebtn2, 40);
		assertEquals("0.30 A  ", text(par, R.id.trickleview));
		taps(par, R.id.tricklebtn1, 40);
		assertEquals("0.05 A  ", text(par, R.id.trickleview));
		click(par, R.id.chabtn2);
		assertEquals("1.1 A  ", text(par, R.id.chargecurrent));
		// Channel B shows its own LiPo values, untouched by channel A's 1.1 A.
		click(par, R.id.second_gallery);
		assertEquals("Parameter LiPo", text(par, R.id.partitle));
		assertEquals("1.0 A  ", text(par, R.id.chargecurrent));
		assertEquals(View.GONE, par.findViewById(R.id.tricklerl).getVisibility());
		// 100 taps from 1.0 A would give 11.0 A, so this family holds channel B to 10.0 A.
		taps(par, R.id.chabtn2, 100);
		assertEquals("10.0 A  ", text(par, R.id.chargecurrent));
		// Back on channel A, the NiMH current set earlier is still 1.1 A.
		click(par, R.id.first_gallery);
		assertEquals("Parameter NiMH", text(par, R.id.partitle));
		assertEquals("1.1 A  ", text(par, R.id.chargecurrent));
	}
}
