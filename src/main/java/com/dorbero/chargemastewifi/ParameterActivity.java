/*
 * Shows and edits a charger's settings for the selected battery type: charge and discharge
 * current, charge-end voltage or delta-peak, discharge cut-off voltage, cell count and trickle
 * current. Most values live in static arrays on Config and cell counts live on the current device
 * object; all are indexed by the device's CurBattery1 or CurBattery2, picked by Config.channel,
 * while model flags (D100con/D200con, w1000con and the B6 flags) pick the array and the limits.
 * LoadInit inflates the layout, wires every button and paints every field; onResume calls it, and
 * so does a channel change. A click steps one value, redraws its text and saves it through
 * Config.theApp.saveint. For cells, trickle and discharge-up, a long press also starts a 50 ms
 * Timer whose tasks step the value off the UI thread and post codes to myHandler, which redraws on
 * the UI thread until the next click stops the repeat.
 */
package com.dorbero.chargemastewifi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ParameterActivity extends Activity {
	/**
	 * Each of these refers to the same view as the Button field of the matching name. They are
	 * typed as longPressButton so that its own long-press listener interface can be attached in
	 * LoadInit.
	 */
	private longPressButton chabtn1_long, chabtn2_long, disabtn1_long, disabtn2_long, chvolbtn1_long, chvolbtn2_long,
			dchvolbtn1_long, dchvolbtn2_long;
	private Button chabtn1, chabtn2, disabtn1, disabtn2, dchvolbtn1, dchvolbtn2, chvolbtn1, chvolbtn2, cellsbtn1,
			cellsbtn2;
	/**
	 * View references are reassigned on every LoadInit because setContentView inflates new views.
	 * Code that holds an older reference would write into a screen that is no longer shown.
	 */
	private TextView volchargeoff, volcutoff, chargecurrent, dischargecurrent, cellview, title, cutoffview;
	/**
	 * type is the battery type name from the model's type list, and operation is the mode name
	 * chosen by modepos1. Both are set only in LoadInit. The step methods read them to choose
	 * NiMH/NiCd or "Micro" handling, so LoadInit must have run before any button can act.
	 */
	private String type, operation;
	private RadioGroup gallery;
	private RadioButton first_gallery, second_gallery;
	private LinearLayout galleryly;

	/**
	 * One Timer is shared by every repeating button, so at most one repeat can be referenced at a
	 * time. Each long press cancels the old Timer and stores a new one here.
	 */
	private Timer timer;
	/**
	 * True from the moment a long press starts a repeat until myHandler handles code 0. While it
	 * is true, the next click on a repeating button stops the repeat instead of taking a step.
	 */
	private boolean cyFlag;
	private Button tricklebtn1, tricklebtn2;
	private TextView trickle, trickleview;
	private RelativeLayout tricklerl;
	private RelativeLayout currentChargeRl;
	private RelativeLayout currentDischargeRl;
	private RelativeLayout voltageChargeRl;
	private RelativeLayout voltageDischargeRl;

	/**
	 * Created in onCreate on the main thread. Timer tasks post bare message codes to it, so all
	 * view updates happen on the UI thread.
	 */
	public Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A Handler built without a Looper argument binds to the Looper of the thread that creates
		// it, here the main thread. Codes: 0 ends a repeat, 5 and 6 redraw the cell count, 7 and 8
		// redraw the cut-off voltage, and 11 and 12 redraw the trickle current. Any other code
		// changes nothing.
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The model flags and the channel are read when each message is handled, not when
				// it was posted, so the arrays shown match whatever Config holds at that moment.
				if ((Config.D100con) || (Config.D200con)) {
					if (Config.channel == 2) {
						switch (msg.what) {
						case 0:
							cyFlag = false;
							// The click that follows a long press has cancelled the task already;
							// this clears the flag on the UI thread.
							timer.cancel();
							break;
						case 5:
						case 6:
							// Cell counts are whole numbers shown with an "S" suffix, for example
							// 4 gives "4 S  ".
							cellview.setText(Integer.toString(Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2]) + " S  ");
							break;
						case 11:
						case 12:
							// Trickle is held in mA and shown with two decimals. For 150: 150/1000
							// = 0, 150%1000/100 = 1 and 150%100/10 = 5, giving "0.15 A  ". The
							// last unit digit is dropped, so 155 also shows "0.15 A  ".
							trickleview.setText(Integer.toString(Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
									+ Integer.toString(Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100)
									+ Integer.toString(Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] % 100 / 10) + " A  ");
							break;
						case 7:
						case 8:
							// This redraw keeps one decimal, so 3300 mV shows "3.3 V  ", while
							// LoadInit prints the same value with two decimals as "3.30 V  ".
							volcutoff.setText(Integer.toString(Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
									+ Integer.toString(Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100) + " V  ");
							break;
						default:
							break;
						}
					} else if (Config.channel == 1) {
						// Channel 1 of a D100/D200 reads the *1 arrays and CurBattery1. A channel
						// value other than 1 or 2 matches neither branch and redraws nothing.
						switch (msg.what) {
						case 0:
							cyFlag = false;
							timer.cancel();
							break;
						case 5:
						case 6:
							cellview.setText(Integer.toString(Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]) + " S  ");
							break;
						case 11:
						case 12:
							trickleview.setText(Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
									+ Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
									+ Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " A  ");
							break;
						case 7:
						case 8:
							volcutoff.setText(Integer.toString(Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
									+ Integer.toString(Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " V  ");
							break;
						default:
							break;
						}
					}
				} else {
					// Both single-channel branches, w1000con and the rest, read the same cells1,
					// trickle1 and cutvoltage arrays through CurBattery1.
					if (Config.w1000con) {
						switch (msg.what) {
						case 0:
							cyFlag = false;
							timer.cancel();
							break;
						case 5:
						case 6:
							cellview.setText(Integer.toString(Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]) + " S  ");
							break;
						case 11:
						case 12:
							trickleview.setText(Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
									+ Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
									+ Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " A  ");
							break;
						case 7:
						case 8:
							volcutoff.setText(Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
									+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " V  ");
							break;
						}
					} else {
						switch (msg.what) {
						case 0:
							cyFlag = false;
							timer.cancel();
							break;
						case 5:
						case 6:
							cellview.setText(Integer.toString(Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]) + " S  ");
							break;
						case 11:
						case 12:
							trickleview.setText(Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
									+ Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
									+ Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " A  ");
							break;
						case 7:
						case 8:
							volcutoff.setText(Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
									+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " V  ");
							break;
						}
					}
				}
			}
		};
	}

	/**
	 * Builds the screen from scratch. It inflates the layout, finds every view, attaches every
	 * listener, sets up the channel selector and writes each field from Config. It runs from
	 * onResume and again on every channel change, so it has to stay safe to repeat: each call
	 * replaces all view references and listeners.
	 */
	public void LoadInit() {
		setContentView(R.layout.parameter);
		gallery = (RadioGroup) findViewById(R.id.gallery);
		first_gallery = (RadioButton) findViewById(R.id.first_gallery);
		second_gallery = (RadioButton) findViewById(R.id.second_gallery);
		galleryly = (LinearLayout) findViewById(R.id.galleryly);
		chargecurrent = (TextView) findViewById(R.id.chargecurrent);
		dischargecurrent = (TextView) findViewById(R.id.dischargecurrent);
		volcutoff = (TextView) findViewById(R.id.volcutoff);
		volchargeoff = (TextView) findViewById(R.id.volchargeoff);
		cellview = (TextView) findViewById(R.id.cellview);
		title = (TextView) findViewById(R.id.partitle);
		// The chained assignment stores one view in both fields. The cast to longPressButton
		// throws ClassCastException if the layout holds a plain Button at that id.
		chabtn1 = chabtn1_long = (longPressButton) findViewById(R.id.chabtn1);
		chabtn2 = chabtn2_long = (longPressButton) findViewById(R.id.chabtn2);
		// The same id is looked up twice, once for each field type. Both fields end up pointing at
		// the same view.
		disabtn1_long = (longPressButton) findViewById(R.id.disabtn1);
		disabtn1 = (Button) findViewById(R.id.disabtn1);
		disabtn2_long = (longPressButton) findViewById(R.id.disabtn2);
		disabtn2 = (Button) findViewById(R.id.disabtn2);
		cellsbtn1 = (Button) findViewById(R.id.cellsbtn1);
		cellsbtn2 = (Button) findViewById(R.id.cellsbtn2);
		chvolbtn1 = chvolbtn1_long = (longPressButton) findViewById(R.id.chvol1);
		chvolbtn2 = chvolbtn2_long = (longPressButton) findViewById(R.id.chvol2);
		dchvolbtn1 = dchvolbtn1_long = (longPressButton) findViewById(R.id.dchvol1);
		dchvolbtn2 = dchvolbtn2_long = (longPressButton) findViewById(R.id.dchvol2);
		cutoffview = (TextView) findViewById(R.id.cutoffview);
		trickleview = (TextView) findViewById(R.id.trickleview);
		tricklebtn1 = (Button) findViewById(R.id.tricklebtn1);
		tricklebtn2 = (Button) findViewById(R.id.tricklebtn2);
		trickle = (TextView) findViewById(R.id.trickle);
		tricklerl = (RelativeLayout) findViewById(R.id.tricklerl);
		currentChargeRl = (RelativeLayout) findViewById(R.id.current_charge_rl);
		currentDischargeRl = (RelativeLayout) findViewById(R.id.current_discharge_rl);
		voltageChargeRl = (RelativeLayout) findViewById(R.id.voltage_charge_rl);
		voltageDischargeRl = (RelativeLayout) findViewById(R.id.voltage_discharge_rl);

		// These use longPressButton's own listener interface. Each callback forwards to the same
		// step method that a plain click calls on that button, so both paths apply the same limits
		// and save the same way.
		chabtn2_long.setOnLongClickListener(new chabtn2Listener());
		chabtn1_long.setOnLongClickListener(new chabtn1Listener());
		disabtn1_long.setOnLongClickListener(new disabtn1Listener());
		disabtn2_long.setOnLongClickListener(new disabtn2Listener());
		chvolbtn1_long.setOnLongClickListener(new chvolbtn1Listener());
		chvolbtn2_long.setOnLongClickListener(new chvolbtn2Listener());
		dchvolbtn1_long.setOnLongClickListener(new dchvolbtn1Listener());
		dchvolbtn2_long.setOnLongClickListener(new dchvolbtn2Listener());
		// Plain clicks on the charge-current, discharge-down and voltage buttons take one step
		// through the shared step methods. No cyFlag check is made on these buttons.
		chabtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OnChabtn1();
			}
		});
		chabtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OnChabtn2();
			}
		});
		disabtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Ondisabtn1();
			}
		});
		// If a repeat is running, this click only ends it: cancelling the Timer stops further
		// ticks, and code 0 clears cyFlag on the UI thread. Otherwise Ondisabtn2 takes one step
		// and saves it.
		disabtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cyFlag) {
					timer.cancel();
					myHandler.sendEmptyMessage(0);
				} else
					Ondisabtn2();
			}
		});
		// A repeat Timer adds 100 mA every 50 ms until the following click stops it. That is
		// about 2 A per second.
		disabtn2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// An older repeat is stopped first so that two Timers never step values at the
				// same time.
				if (timer != null)
					timer.cancel();
				cyFlag = true;
				timer = new Timer();
				// schedule(task, 50, 50) first runs after 50 ms and then every 50 ms on the
				// Timer's own thread. The task therefore only changes Config arrays and posts a
				// code; it never touches views directly.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Discharge current is held in mA. D100/D200 stop at 5000 and other models
						// at 8000. For example, starting at 4800, two ticks reach 5000 and later
						// ticks leave it there.
						if ((Config.D100con) || (Config.D200con)) {
							if (Config.channel == 2) {
								if (Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] < 5000)
									Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] += 100;
							} else if (Config.channel == 1) {
								if (Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] < 5000)
									Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] += 100;
							}
						} else {
							if (Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] < 8000)
								Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] += 100;
						}
						myHandler.sendEmptyMessage(4);
					}
				}, 50, 50);
				// Returning false leaves the long press unconsumed, so Android still delivers a
				// click when the finger lifts. That click sees cyFlag set and stops the repeat,
				// which is how a hold ends.
				return false;
			}
		});
		cellsbtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A click right after a long press only ends the repeat, at once, so the value saved
				// below is the count that the repeat reached.
				if (cyFlag) {
					timer.cancel();
					myHandler.sendEmptyMessage(0);
				} else {
					// The cell count never drops below 1: at 2 one click gives 1, and further
					// clicks leave 1. Channel 2 steps the device's cells2 array and any other
					// channel value steps cells1.
					if (Config.channel == 2) {
						if (Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2] > 1)
							Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2]--;
					} else {
						if (Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1] > 1)
							Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]--;
					}
					// Code 5 tells myHandler to redraw cellview from the array just changed.
					myHandler.sendEmptyMessage(5);
				}
				// 保存
				if (Config.channel == 2)
					Config.theApp.saveint(Config.Cells_Name[Config.devs.get(Config.curDev).CurBattery2],
							Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2]);
				else
					Config.theApp.saveint(Config.Cells_Name[Config.devs.get(Config.curDev).CurBattery1],
							Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]);
			}
		});
		cellsbtn1.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// This runs on every long press. An older repeat is cancelled before the new Timer
				// replaces it in the field.
				if (timer != null)
					timer.cancel();
				// The flag is set before the Timer starts, so the click that follows the release
				// always finds it set.
				cyFlag = true;
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Each tick removes one cell down to 1. For example, starting at 6, five
						// ticks (about 250 ms) reach 1.
						if (Config.channel == 2) {
							if (Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2] > 1)
								Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2]--;
						} else {
							if (Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1] > 1)
								Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]--;
						}
						myHandler.sendEmptyMessage(5);
					}
				}, 50, 50);
				return false;
			}
		});
		cellsbtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cyFlag) {
					timer.cancel();
					myHandler.sendEmptyMessage(0);
				} else {
					// The upper limit comes from a per-type table chosen by model: cellsD100 for
					// D100/D200, cells1000W for w1000con, and CELLS_NUM_B6 otherwise. Each table
					// is indexed by the same battery-type index as the count.
					if ((Config.D100con) || (Config.D200con)) {
						if (Config.channel == 2) {
							if (Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2] < Config.cellsD100[Config.devs
									.get(Config.curDev).CurBattery2])
								Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2]++;
						} else if (Config.channel == 1) {
							if (Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1] < Config.cellsD100[Config.devs
									.get(Config.curDev).CurBattery1])
								Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]++;
						}
					} else {
						if (Config.w1000con) {
							if (Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1] < Config.cells1000W[Config.devs
									.get(Config.curDev).CurBattery1])
								Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]++;
						} else {
							if (Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1] < Config.CELLS_NUM_B6[Config.devs
									.get(Config.curDev).CurBattery1])
								Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]++;
						}
					}
					// Code 6 is handled like code 5 and redraws the cell count.
					myHandler.sendEmptyMessage(6);
				}
				// The save also runs on the stop path, so the count a repeat reached is written
				// under the battery type's Cells_Name key.
				if (Config.channel == 2)
					Config.theApp.saveint(Config.Cells_Name[Config.devs.get(Config.curDev).CurBattery2],
							Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2]);
				else
					Config.theApp.saveint(Config.Cells_Name[Config.devs.get(Config.curDev).CurBattery1],
							Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]);
			}
		});
		// This repeat mirrors cellsbtn1's, but each tick adds a cell up to the same model table
		// used by a click.
		cellsbtn2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (timer != null)
					timer.cancel();
				cyFlag = true;
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The tables are read on each tick, so the limit follows whatever model
						// flags are set while the button is held.
						if ((Config.D100con) || (Config.D200con)) {
							if (Config.channel == 2) {
								if (Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2] < Config.cellsD100[Config.devs.get(
										Config.curDev).CurBattery2])
									Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2]++;
							} else if (Config.channel == 1) {
								if (Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1] < Config.cellsD100[Config.devs.get(
										Config.curDev).CurBattery1])
									Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]++;
							}
						} else {
							if (Config.w1000con) {
								if (Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1] < Config.cells1000W[Config.devs.get(
										Config.curDev).CurBattery1])
									Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]++;
							} else {
								if (Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1] < Config.CELLS_NUM_B6[Config.devs.get(
										Config.curDev).CurBattery1])
									Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]++;
							}
						}
						// Each tick posts code 6 so the shown count follows the array as it
						// changes.
						myHandler.sendEmptyMessage(6);
					}
				}, 50, 50);
				return false;
			}
		});
		// The voltage buttons have no Timer repeat in this class. Their long press is handled only
		// by the longPressButton listeners attached above.
		dchvolbtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Ondchvolbtn1();
			}
		});
		dchvolbtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Ondchvolbtn2();
			}
		});
		chvolbtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OnChvolbtn1();
			}
		});
		chvolbtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OnChvolbtn2();
			}
		});
		tricklebtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A click that ends a repeat skips the step but still reaches the save below, so
				// the trickle value the repeat reached is written.
				if (cyFlag) {
					timer.cancel();
					myHandler.sendEmptyMessage(0);
				} else {
					if (Config.channel == 2) {
						// A click lowers trickle by 10 mA only while it is above 50. For example,
						// 70 goes to 60 and then to 50, and at 50 clicks leave it unchanged.
						if (Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] > 50)
							Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] -= 10;
					} else {
						if (Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] > 50)
							Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] -= 10;
					}
					// Code 11 makes myHandler redraw trickleview from the channel's trickle array.
					myHandler.sendEmptyMessage(11);
				}
				// 保存
				if (Config.channel == 2) {
					// Trickle values are saved under Trickle_Name for the battery type that is
					// shown, taking the value from the channel's trickle array.
					Config.theApp.saveint(Config.Trickle_Name[Config.devs.get(Config.curDev).CurBattery2],
							Config.trickle2[Config.devs.get(Config.curDev).CurBattery2]);
				} else {
					Config.theApp.saveint(Config.Trickle_Name[Config.devs.get(Config.curDev).CurBattery1],
							Config.trickle1[Config.devs.get(Config.curDev).CurBattery1]);
				}
			}
		});

		tricklebtn1.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (timer != null)
					timer.cancel();
				cyFlag = true;
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (Config.channel == 2) {
							// The repeat keeps stepping down by 10 while the value is above 10.
							// For example, 50 reaches 10 after four ticks and then stays at 10.
							if (Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] > 10)
								Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] -= 10;
						} else {
							if (Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] > 10)
								Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] -= 10;
						}
						myHandler.sendEmptyMessage(11);
					}
				}, 50, 50);
				return false;
			}
		});

		tricklebtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cyFlag) {
					timer.cancel();
					myHandler.sendEmptyMessage(0);
				} else {
					if (Config.channel == 2) {
						// The ceiling is the device's max_trickle1 or max_trickle2, so each
						// channel of one device can have its own limit. A click adds 10 mA while
						// the value is below that limit.
						if (Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] < Config.devs.get(Config.curDev).max_trickle2)
							Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] += 10;
					} else {
						if (Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] < Config.devs.get(Config.curDev).max_trickle1)
							Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] += 10;
					}
					myHandler.sendEmptyMessage(12);
				}
				// 保存
				if (Config.channel == 2)
					Config.theApp.saveint(Config.Trickle_Name[Config.devs.get(Config.curDev).CurBattery2],
							Config.trickle2[Config.devs.get(Config.curDev).CurBattery2]);
				else
					Config.theApp.saveint(Config.Trickle_Name[Config.devs.get(Config.curDev).CurBattery1],
							Config.trickle1[Config.devs.get(Config.curDev).CurBattery1]);
			}
		});

		tricklebtn2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (timer != null)
					timer.cancel();
				cyFlag = true;
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (Config.channel == 2) {
							// Repeat ticks use the same per-channel ceiling as a click, adding 10
							// mA each 50 ms.
							if (Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] < Config.devs.get(Config.curDev).max_trickle2)
								Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] += 10;
						} else {
							if (Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] < Config.devs.get(Config.curDev).max_trickle1)
								Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] += 10;
						}
						myHandler.sendEmptyMessage(12);
					}
				}, 50, 50);
				return false;
			}
		});

		// The channel selector and the trickle rows only appear for D100/D200. Single-channel
		// models hide them here, and the D100/D200 branch below decides trickle by battery type.
		if (!(Config.D100con || Config.D200con)) {
			galleryly.setVisibility(View.GONE);
			trickle.setVisibility(View.GONE);
			tricklerl.setVisibility(View.GONE);
		} else {
			galleryly.setVisibility(View.VISIBLE);
		}
		// setChecked runs before the checked-change listener is attached to this newly inflated
		// group, so it does not trigger another LoadInit.
		if (Config.channel == 1) {
			first_gallery.setChecked(true);
			// When the other channel's workMode is nonzero, its button is made unclickable, which
			// blocks switching to that channel. Otherwise it is enabled.
			if (Config.devs.get(Config.curDev).workMode2 != 0)
				second_gallery.setClickable(false);
			else
				second_gallery.setEnabled(true);
		} else {
			second_gallery.setChecked(true);
			if (Config.devs.get(Config.curDev).workMode1 != 0)
				first_gallery.setClickable(false);
			else
				first_gallery.setEnabled(true);
		}

		// Switching channel rebuilds the whole screen for the new channel. After LoadInit,
		// first_gallery and second_gallery refer to the new views, so the setEnabled calls below
		// act on the freshly shown buttons.
		gallery.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == first_gallery.getId()) {
					Config.channel = 1;
					LoadInit();
					// The button for the channel just chosen is disabled when that channel's own
					// workMode is nonzero.
					if (Config.devs.get(Config.curDev).workMode1 != 0)
						first_gallery.setEnabled(false);
					else
						first_gallery.setEnabled(true);
				} else if (checkedId == second_gallery.getId()) {
					Config.channel = 2;
					LoadInit();
					if (Config.devs.get(Config.curDev).workMode2 != 0)
						second_gallery.setEnabled(false);
					else
						second_gallery.setEnabled(true);
				}
			}

		});
		// The title, type and operation come from the model's lists. For D100/D200 they are
		// indexed by the chosen channel's CurBattery, while the mode position is always taken from
		// modepos1.
		if ((Config.D100con) || (Config.D200con)) {
			if (Config.channel == 2) {
				title.setText(this.getResources().getString(R.string.PARAMETER) + " " + Config.typeListD100[Config.devs.get(Config.curDev).CurBattery2]);
				type = Config.typeListD100[Config.devs.get(Config.curDev).CurBattery2];
				operation = Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos1];
				// Voltages are held in mV and shown with two decimals. For 3750: 3750/1000 = 3,
				// 3750%1000/100 = 7 and 3750%100/10 = 5, giving "3.75 V  ".
				volcutoff.setText(Integer.toString(Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
						+ Integer.toString(Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 100 / 10) + " V  ");
				// For NiMH and NiCd the charge voltage array holds a delta-peak figure, printed
				// raw with a "mV/C" suffix, for example 5 gives "5mV/C". Other types get the volt
				// format.
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					volchargeoff.setText(Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
							+ Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100)
							+ Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 100 / 10) + " V  ");
				} else {
					volchargeoff.setText(Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2]) + "mV/C");
				}
				// Currents are held in mA and shown with one decimal, truncated. For 2350:
				// 2350/1000 = 2 and 2350%1000/100 = 3, giving "2.3 A  ".
				chargecurrent.setText(Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
						+ Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100) + " A  ");
				dischargecurrent.setText(Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
						+ Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100) + " A  ");
				cellview.setText(Integer.toString(Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2]) + " S  ");
				if (Config.D100con || Config.D200con) {
					// Types other than NiMH/NiCd hide the trickle row and label the voltage row
					// CHARGE. NiMH and NiCd label it DPEAK and show the trickle row with its
					// current value.
					if (!(type.equals("NiMH") || type.equals("NiCd"))) {
						trickle.setVisibility(View.GONE);
						tricklerl.setVisibility(View.GONE);
						cutoffview.setText(this.getResources().getString(R.string.CHARGE));
					} else {
						cutoffview.setText(this.getResources().getString(R.string.DPEAK));
						trickleview.setText(Integer.toString(Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
										+ Integer.toString(Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100)
										+ Integer.toString(Config.trickle2[Config.devs.get(Config.curDev).CurBattery2] % 100 / 10) + " A  ");
						trickle.setVisibility(View.VISIBLE);
						tricklerl.setVisibility(View.VISIBLE);
					}
				}
			} else if (Config.channel == 1) {
				title.setText(this.getResources().getString(R.string.PARAMETER) + " " + Config.typeListD100[Config.devs.get(Config.curDev).CurBattery1]);
				type = Config.typeListD100[Config.devs.get(Config.curDev).CurBattery1];
				operation = Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1];
				volcutoff.setText(Integer.toString(Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					volchargeoff.setText(Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
							+ Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
							+ Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
				} else {
					volchargeoff.setText(Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1]) + "mV/C");
				}
				chargecurrent.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
				dischargecurrent.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
				cellview.setText(Integer.toString(Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]) + " S  ");
				// Channel 1 applies the same type rule: only NiMH and NiCd get the DPEAK label and
				// a visible trickle row.
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					cutoffview.setText(this.getResources().getString(R.string.CHARGE));
					trickle.setVisibility(View.GONE);
					tricklerl.setVisibility(View.GONE);
				} else {
					cutoffview.setText(this.getResources().getString(R.string.DPEAK));
					trickleview.setText(Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
									+ Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
									+ Integer.toString(Config.trickle1[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " A  ");
					trickle.setVisibility(View.VISIBLE);
					tricklerl.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (Config.w1000con) {
				title.setText(this.getResources().getString(R.string.PARAMETER) + " " + Config.typeList1000W[Config.devs.get(Config.curDev).CurBattery1]);
				type = Config.typeList1000W[Config.devs.get(Config.curDev).CurBattery1];
				operation = Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1];
				volcutoff.setText(Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
							+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
							+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
				} else {
					// For NiMH/NiCd on a w1000con, every load writes 3 into the stored delta-peak
					// before it is printed, so the screen opens at "3mV/C" whatever value was
					// there before.
					Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] = 3;
					volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]) + "mV/C");
				}
				// In the "Micro Chg" and "Micro Store" modes, currents are shown in whole mA
				// rather than in A.
				if (operation.equals("Micro Chg") || operation.equals("Micro Store")) {
					int chargeValue = Config.charge1[Config.devs.get(Config.curDev).CurBattery1];
					if (chargeValue > 500) {
						Config.charge1[Config.devs.get(Config.curDev).CurBattery1] = 100;
					}
					// The text uses the value read before the reset. For example, a stored 800 is
					// replaced by 100 and shown as "100 mA  ", while 300 is left as it is and
					// shown as "300 mA  ".
					chargecurrent.setText((chargeValue > 500 ? "100" : Integer.toString(chargeValue)) + " mA  ");
					int disChargeValue = Config.discharge1[Config.devs.get(Config.curDev).CurBattery1];
					if (disChargeValue > 500) {
						Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] = 100;
					}
					dischargecurrent.setText((disChargeValue > 500 ? "100" : Integer.toString(disChargeValue)) + " mA  ");
				} else {
					chargecurrent.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
							+ Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
					dischargecurrent.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
							+ Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
				}
			} else {
				// B6-family models keep their currents in chargeB6 and dischargeB6 but share
				// cutvoltage and chargevoltage with w1000con.
				title.setText(this.getResources().getString(R.string.PARAMETER) + " " + Config.typeListB6[Config.devs.get(Config.curDev).CurBattery1]);
				type = Config.typeListB6[Config.devs.get(Config.curDev).CurBattery1];
				operation = Config.modeListB6[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1];
				volcutoff.setText(Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
				// The same Micro rule applies to the B6 arrays: values above 500 are reset to 100
				// and printed in mA.
				if (operation.equals("Micro Chg") || operation.equals("Micro Store")) {
					int chargeValue = Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1];
					if (chargeValue > 500) {
						Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1] = 100;
					}
					chargecurrent.setText((chargeValue > 500 ? "100" : Integer.toString(chargeValue)) + " mA  ");
					int dischargeValue = Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1];
					if (dischargeValue > 500) {
						Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1] = 100;
					}
					dischargecurrent.setText((dischargeValue > 500 ? "100" : Integer.toString(dischargeValue)) + " mA  ");
				} else {
					chargecurrent.setText(Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
							+ Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
					dischargecurrent.setText(Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
							+ Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
				}
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
							+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
							+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
				} else {
					// As in the w1000con branch, NiMH/NiCd resets the stored delta-peak to 3 on
					// each load.
					Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] = 3;
					volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]) + "mV/C");
				}
			}
			// Both single-channel branches share this final step: the cell count comes from
			// cells1, and the label depends on the battery type.
			cellview.setText(Integer.toString(Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]) + " S  ");
			if (!(type.equals("NiMH") || type.equals("NiCd"))) {
				cutoffview.setText(this.getResources().getString(R.string.CHARGE));
			} else {
				cutoffview.setText(this.getResources().getString(R.string.DPEAK));
			}
		}

	}

	/**
	 * Takes View visibility constants such as View.VISIBLE or View.GONE. The first applies to the
	 * charge current and voltage rows, the second to the discharge rows. It relies on fields set
	 * by LoadInit, so it can only run after that.
	 */
	private void setVisibility(int isConnect, int isDisconnect) {
		currentChargeRl.setVisibility(isConnect);
		voltageChargeRl.setVisibility(isConnect);
		currentDischargeRl.setVisibility(isDisconnect);
		voltageDischargeRl.setVisibility(isDisconnect);
	}

	/**
	 * Raises the charge current by one step, redraws it and saves it. The upper limit depends on
	 * model and channel: D100 channel 2 stops at 10000 mA, channel 1 at 20000 on a D200 or 10000
	 * on a D100, the B6 family at 6000, Micro modes at 500 in steps of 10, and others at 40000 in
	 * steps of 100.
	 */
	private void OnChabtn2() {
		if ((Config.D100con) || (Config.D200con)) {
			if (Config.channel == 2) {
				if (Config.charge2[Config.devs.get(Config.curDev).CurBattery2] < 10000)
					Config.charge2[Config.devs.get(Config.curDev).CurBattery2] += 100;
				chargecurrent.setText(Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
						+ Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100) + " A  ");
			} else if (Config.channel == 1) {
				// On a D200, channel 1 can go as high as 20000 mA. For example, 19900 steps to
				// 20000, and further clicks leave it there.
				if (Config.charge1[Config.devs.get(Config.curDev).CurBattery1] < ((Config.D200con) ? 20000 : 10000))
					Config.charge1[Config.devs.get(Config.curDev).CurBattery1] += 100;
				chargecurrent.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
			}
		} else {
			// B6 models keep charge currents in chargeB6, and the save at the end writes it.
			if ((Config.b6minicon || Config.b6accon || Config.b6acAddcon)) {
				if (Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1] < 6000)
					Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1] += 100;
				chargecurrent.setText(Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
			} else {
				if (operation.equals("Micro Chg") || operation.equals("Micro Store")) {
					if (Config.charge1[Config.devs.get(Config.curDev).CurBattery1] < 500) {
						Config.charge1[Config.devs.get(Config.curDev).CurBattery1] += 10;
					}
					// In Micro modes the text shows whole mA, for example 120 gives "120 mA  ",
					// matching LoadInit's Micro format.
					chargecurrent.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]) + " mA  ");
				} else {
					if (Config.charge1[Config.devs.get(Config.curDev).CurBattery1] < 40000)
						Config.charge1[Config.devs.get(Config.curDev).CurBattery1] += 100;
					chargecurrent.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
							+ Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
				}
			}
		}
		// Channel 2 always saves charge2. Channel 1 saves chargeB6 when any B6 flag is set and
		// charge1 otherwise, which is the same test used above to choose the array that was
		// stepped.
		if (Config.channel == 2)
			Config.theApp.saveint(Config.Charge_Current_Name[Config.devs.get(Config.curDev).CurBattery2],
					Config.charge2[Config.devs.get(Config.curDev).CurBattery2]);
		else
			Config.theApp.saveint(Config.Charge_Current_Name[Config.devs.get(Config.curDev).CurBattery1],
					((Config.b6minicon || Config.b6accon || Config.b6acAddcon) ? Config.chargeB6 : Config.charge1)[Config.devs.get(Config.curDev).CurBattery1]);
	}

	/**
	 * Lowers the charge current and saves it. Outside Micro modes the step is 100 mA with a floor
	 * of 100; in Micro modes it is 10 mA with a floor of 10, so 30 goes to 20 and then 10, and
	 * stays there. Channel 2 is handled without checking the model flags.
	 */
	private void OnChabtn1() {
		if (Config.channel == 2) {
			if (Config.charge2[Config.devs.get(Config.curDev).CurBattery2] > 100)
				Config.charge2[Config.devs.get(Config.curDev).CurBattery2] -= 100;
			chargecurrent.setText(Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
					+ Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100) + " A  ");
		} else {
			if ((Config.b6acAddcon || Config.b6accon || Config.b6minicon)) {
				if (Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1] > 100)
					Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1] -= 100;
				chargecurrent.setText(Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
			} else {
				if (operation.equals("Micro Chg") || operation.equals("Micro Store")) {
					if (Config.charge1[Config.devs.get(Config.curDev).CurBattery1] > 10) {
						Config.charge1[Config.devs.get(Config.curDev).CurBattery1] -= 10;
					}
					chargecurrent.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]) + " mA  ");
				} else {
					if (Config.charge1[Config.devs.get(Config.curDev).CurBattery1] > 100)
						Config.charge1[Config.devs.get(Config.curDev).CurBattery1] -= 100;
					chargecurrent.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
							+ Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
				}
			}
		}
		if (Config.channel == 2)
			Config.theApp.saveint(Config.Charge_Current_Name[Config.devs.get(Config.curDev).CurBattery2],
					Config.charge2[Config.devs.get(Config.curDev).CurBattery2]);
		else
			Config.theApp.saveint(Config.Charge_Current_Name[Config.devs.get(Config.curDev).CurBattery1],
					((Config.b6minicon || Config.b6accon || Config.b6acAddcon) ? Config.chargeB6 : Config.charge1)[Config.devs.get(Config.curDev).CurBattery1]);
	}

	/**
	 * Lowers the discharge current using the same floors and steps as the charge-down method. It
	 * stores into discharge2, dischargeB6 or discharge1 and saves under DisCharge_Current_Name for
	 * the current battery type.
	 */
	private void Ondisabtn1() {
		if (Config.channel == 2) {
			if (Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] > 100)
				Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] -= 100;
			dischargecurrent.setText(Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
					+ Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100) + " A  ");
		} else {
			if ((Config.b6acAddcon || Config.b6accon || Config.b6minicon)) {
				if (Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1] > 100)
					Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1] -= 100;
				dischargecurrent.setText(Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
			} else {
				if (operation.equals("Micro Chg") || operation.equals("Micro Store")) {
					if (Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] > 10) {
						Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] -= 10;
					}
					dischargecurrent.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]) + " mA  ");
				} else {
					if (Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] > 100)
						Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] -= 100;
					dischargecurrent.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
							+ Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
				}
			}
		}
		if (Config.channel == 2)
			Config.theApp.saveint(Config.DisCharge_Current_Name[Config.devs.get(Config.curDev).CurBattery2],
					Config.discharge2[Config.devs.get(Config.curDev).CurBattery2]);
		else
			Config.theApp.saveint(Config.DisCharge_Current_Name[Config.devs.get(Config.curDev).CurBattery1],
					((Config.b6minicon || Config.b6accon || Config.b6acAddcon) ? Config.dischargeB6 : Config.discharge1)[Config.devs.get(Config.curDev).CurBattery1]);
	}

	/**
	 * Raises the discharge current. Limits: D100/D200 at 5000 mA on either channel, the B6 family
	 * at 2000, Micro modes at 500 in steps of 10, and others at 8000 in steps of 100.
	 */
	private void Ondisabtn2() {
		if ((Config.D100con) || (Config.D200con)) {
			if (Config.channel == 2) {
				if (Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] < 5000)
					Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] += 100;
				dischargecurrent.setText(Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
						+ Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100) + " A  ");
			} else if (Config.channel == 1) {
				if (Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] < 5000)
					Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] += 100;
				dischargecurrent.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
			}
		} else {
			if ((Config.b6acAddcon || Config.b6accon || Config.b6minicon)) {
				if (Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1] < 2000)
					Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1] += 100;
				dischargecurrent.setText(Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
			} else {
				if (operation.equals("Micro Chg") || operation.equals("Micro Store")) {
					if (Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] < 500) {
						Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] += 10;
					}
					dischargecurrent.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]) + " mA  ");
				} else {
					if (Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] < 8000)
						Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] += 100;
					dischargecurrent.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
							+ Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100) + " A  ");
				}
			}
		}
		// The save uses the same array choice as the discharge-down method, so a value stepped
		// here is written from the array it was stepped in.
		if (Config.channel == 2)
			Config.theApp.saveint(Config.DisCharge_Current_Name[Config.devs.get(Config.curDev).CurBattery2],
					Config.discharge2[Config.devs.get(Config.curDev).CurBattery2]);
		else
			Config.theApp.saveint(Config.DisCharge_Current_Name[Config.devs.get(Config.curDev).CurBattery1],
					((Config.b6minicon || Config.b6accon || Config.b6acAddcon) ? Config.dischargeB6 : Config.discharge1)[Config.devs.get(Config.curDev).CurBattery1]);
	}

	/**
	 * Raises the charge-end setting. Volt-type batteries step by 10 mV up to the per-type
	 * chargehigh limit, while NiMH/NiCd step the delta-peak by 1 up to 15. In the volt branches
	 * the text changes only when the value changes.
	 */
	private void OnChvolbtn2() {
		if ((Config.D100con) || (Config.D200con)) {
			if (Config.channel == 2) {
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					if (Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] < Config.chargehigh_D100[Config.devs.get(Config.curDev).CurBattery2]) {
						Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] += 10;
						volchargeoff.setText(Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
								+ Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100)
								+ Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 100 / 10) + " V  ");
					}
				} else {
					// The D100/D200 path also pulls any value of 15 or more back to exactly 15.
					// For example, 14 becomes 15 and 18 becomes 15; the text is redrawn in both
					// cases.
					if (Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] < 15) {
						Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2]++;
					} else {
						Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] = 15;
					}
					volchargeoff.setText(Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2]) + "mV/C");
				}
			} else if (Config.channel == 1) {
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					if (Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] < Config.chargehigh_D100[Config.devs.get(Config.curDev).CurBattery1]) {
						Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] += 10;
						volchargeoff.setText(Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
								+ Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
								+ Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
					}
				} else {
					if (Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] < 15) {
						Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1]++;
					} else {
						Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] = 15;
					}
					volchargeoff.setText(Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1]) + "mV/C");
				}
			}
		} else {
			if (Config.w1000con) {
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					if (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] < Config.chargehigh[Config.devs.get(Config.curDev).CurBattery1]) {
						Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] += 10;
						volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
								+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
								+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
					}
				} else {
					// The single-channel path only raises values below 15 and leaves a larger
					// value as it is. It redraws only after a change.
					if (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] < 15) {
						Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]++;
						volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]) + "mV/C");
					}
				}
			} else {
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					if (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] < Config.chargehigh[Config.devs.get(Config.curDev).CurBattery1]) {
						Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] += 10;
						volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
								+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
								+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
					}
				} else {
					if (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] < 15) {
						Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]++;
						volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]) + "mV/C");
					}
				}
			}
		}
		// saveVoltage picks which of the three arrays to save and the slot, using the same channel
		// and model test as the steps above.
		saveVoltage(Config.Charge_Voltage_Name, Config.chargevoltage_D1002, Config.chargevoltage_D1001, Config.chargevoltage);
	}

	/**
	 * Lowers the discharge cut-off by 10 mV, stopping at the per-type cutlow limit, and saves it.
	 */
	private void Ondchvolbtn1() {
		if ((Config.D100con) || (Config.D200con)) {
			if (Config.channel == 2) {
				if (Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] > Config.cutlow_D100[Config.devs.get(Config.curDev).CurBattery2])
					Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] -= 10;
				volcutoff.setText(Integer.toString(Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
						+ Integer.toString(Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 100 / 10) + " V  ");
			} else if (Config.channel == 1) {
				if (Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] > Config.cutlow_D100[Config.devs.get(Config.curDev).CurBattery1])
					Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] -= 10;
				volcutoff.setText(Integer.toString(Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
			}
		} else {
			if (Config.w1000con) {
				if (Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] > Config.cutlow[Config.devs.get(Config.curDev).CurBattery1])
					Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] -= 10;
				volcutoff.setText(Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
			} else {
				if (Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] > Config.cutlow[Config.devs.get(Config.curDev).CurBattery1])
					Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] -= 10;
				volcutoff.setText(Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
			}
		}
		saveVoltage(Config.Cut_Voltage_Name, Config.cutvoltage_D1002, Config.cutvoltage_D1001, Config.cutvoltage);
	}

	/**
	 * Raises the discharge cut-off by 10 mV, up to the per-type cuthigh limit, and saves it.
	 */
	private void Ondchvolbtn2() {
		if ((Config.D100con) || (Config.D200con)) {
			if (Config.channel == 2) {
				if (Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] < Config.cuthigh_D100[Config.devs.get(Config.curDev).CurBattery2])
					Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] += 10;
				volcutoff.setText(Integer.toString(Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
						+ Integer.toString(Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 100 / 10) + " V  ");
			} else if (Config.channel == 1) {
				if (Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] < Config.cuthigh_D100[Config.devs.get(Config.curDev).CurBattery1])
					Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] += 10;
				volcutoff.setText(Integer.toString(Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
			}
		} else {
			if (Config.w1000con) {
				if (Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] < Config.cuthigh[Config.devs.get(Config.curDev).CurBattery1])
					Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] += 10;
				volcutoff.setText(Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
			} else {
				if (Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] < Config.cuthigh[Config.devs.get(Config.curDev).CurBattery1])
					Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] += 10;
				volcutoff.setText(Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
						+ Integer.toString(Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
			}
		}
		saveVoltage(Config.Cut_Voltage_Name, Config.cutvoltage_D1002, Config.cutvoltage_D1001, Config.cutvoltage);
	}

	/**
	 * Lowers the charge-end setting. Volt-type batteries step down by 10 mV while above the
	 * per-type chargelow limit, while NiMH/NiCd step down by 1 while above 3. The text is
	 * rewritten only when the value changes.
	 */
	private void OnChvolbtn1() {
		if ((Config.D100con) || (Config.D200con)) {
			if (Config.channel == 2) {
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					if (Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] > Config.chargelow_D100[Config.devs.get(Config.curDev).CurBattery2]) {
						Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] -= 10;
						volchargeoff.setText(Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] / 1000) + "."
								+ Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 1000 / 100)
								+ Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] % 100 / 10) + " V  ");
					}
				} else {
					// The delta-peak never goes below 3. For example, 5 becomes 4 and then 3, and
					// further clicks leave 3 unchanged.
					if (Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2] > 3) {
						Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2]--;
						volchargeoff.setText(Integer.toString(Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2]) + "mV/C");
					}
				}
			} else if (Config.channel == 1) {
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					if (Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] > Config.chargelow_D100[Config.devs.get(Config.curDev).CurBattery1]) {
						Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] -= 10;
						volchargeoff.setText(Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
								+ Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
								+ Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
					}
				} else {
					if (Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1] > 3) {
						Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1]--;
						volchargeoff.setText(Integer.toString(Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1]) + "mV/C");
					}
				}
			}
		} else {
			if (Config.w1000con) {
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					if (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] > Config.chargelow[Config.devs.get(Config.curDev).CurBattery1]) {
						Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] -= 10;
						volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
								+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
								+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
					}
				} else {
					if (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] > 3) {
						Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]--;
						volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]) + "mV/C");
					}
				}
			} else {
				if (!(type.equals("NiMH") || type.equals("NiCd"))) {
					if (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] > Config.chargelow[Config.devs.get(Config.curDev).CurBattery1]) {
						Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] -= 10;
						volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] / 1000) + "."
								+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 1000 / 100)
								+ Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] % 100 / 10) + " V  ");
					}
				} else {
					if (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1] > 3) {
						Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]--;
						volchargeoff.setText(Integer.toString(Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]) + "mV/C");
					}
				}
			}
		}
		saveVoltage(Config.Charge_Voltage_Name, Config.chargevoltage_D1002, Config.chargevoltage_D1001, Config.chargevoltage);
	}

	/**
	 * Saves the voltage of the slot shown, from the D100/D200 channel's table or the one-channel
	 * table, under its battery type's key.
	 */
	private void saveVoltage(String[] names, int[] d1002, int[] d1001, int[] single) {
		// Channel 2 counts only on D100/D200. A single-channel model whose Config.channel is 2
		// takes the else branch and saves single[CurBattery1].
		if (((Config.D100con) || (Config.D200con)) && Config.channel == 2)
			Config.theApp.saveint(names[Config.devs.get(Config.curDev).CurBattery2], d1002[Config.devs.get(Config.curDev).CurBattery2]);
		else
			Config.theApp.saveint(names[Config.devs.get(Config.curDev).CurBattery1],
					((Config.D100con) || (Config.D200con) ? d1001 : single)[Config.devs.get(Config.curDev).CurBattery1]);
	}

	@Override
	protected void onResume() {
		// LoadInit runs on every resume, so values changed elsewhere in Config while this screen
		// was hidden are shown again. Its listeners are attached afresh each time.
		LoadInit();
		super.onResume();
	}

	/**
	 * Forwards longPressButton's long-press callback for the charge-up button to the same step
	 * method its click uses.
	 */
	class chabtn2Listener implements longPressButton.OnLongClickListener {

		@Override
		public void OnLongClick(View v) {
			OnChabtn2();
		}
	}

	/**
	 * Forwards the charge-down button's long-press callback to OnChabtn1, so limits and saving
	 * match a click.
	 */
	class chabtn1Listener implements longPressButton.OnLongClickListener {

		@Override
		public void OnLongClick(View v) {
			OnChabtn1();
		}
	}

	/**
	 * Forwards the discharge-up button's longPressButton callback to Ondisabtn2. The same view
	 * also has the Timer-based View.OnLongClickListener attached in LoadInit.
	 */
	class disabtn2Listener implements longPressButton.OnLongClickListener {

		@Override
		public void OnLongClick(View v) {
			Ondisabtn2();
		}
	}

	/**
	 * Forwards the charge-voltage-up long press to OnChvolbtn2, which steps, redraws and saves.
	 */
	class chvolbtn2Listener implements longPressButton.OnLongClickListener {

		@Override
		public void OnLongClick(View v) {
			OnChvolbtn2();
		}
	}

	/**
	 * Forwards the charge-voltage-down long press to OnChvolbtn1.
	 */
	class chvolbtn1Listener implements longPressButton.OnLongClickListener {

		@Override
		public void OnLongClick(View v) {
			OnChvolbtn1();
		}
	}

	/**
	 * Forwards the cut-off-up long press to Ondchvolbtn2.
	 */
	class dchvolbtn2Listener implements longPressButton.OnLongClickListener {

		@Override
		public void OnLongClick(View v) {
			Ondchvolbtn2();
		}
	}

	/**
	 * Forwards the cut-off-down long press to Ondchvolbtn1.
	 */
	class dchvolbtn1Listener implements longPressButton.OnLongClickListener {

		@Override
		public void OnLongClick(View v) {
			Ondchvolbtn1();
		}
	}

	/**
	 * Forwards the discharge-down long press to Ondisabtn1, which applies the same floors as a
	 * click.
	 */
	class disabtn1Listener implements longPressButton.OnLongClickListener {

		@Override
		public void OnLongClick(View v) {
			Ondisabtn1();
		}
	}
}
