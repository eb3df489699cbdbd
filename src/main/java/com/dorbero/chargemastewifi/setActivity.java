/*
 * Lets the user build one charge program (battery type, operation, cell count, charge, discharge
 * and trickle currents, and a re-peak or cycle setting) and store it as a 26-byte record. Click
 * and long-press listeners call shared step methods that change the cur* fields within
 * device-dependent limits and rewrite their labels. The Config device flags choose the type and
 * mode tables, the limits and the record layout. The operation text read back from opview sets the
 * current units and which rows are shown. OnConfirm may first ask for a re-peak or cycle choice,
 * then calls savedata or savedata_D100, which store the record under a numbered key and close the
 * activity.
 */
package com.dorbero.chargemastewifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbero.chargemastewifi.longPressButton.OnLongClickListener;

import java.util.Timer;

/**
 * Each cur* field is the value being edited. curBattery and curMode index the type and mode
 * tables, and the currents are held in mA, as the "mA" and "/1000 ... A" labels show.
 */
public class setActivity extends Activity {
	private Button procelldown;
	private Button procellup;
	private Button procurup;
	private Button procurdown;
	TextView typeview;
	TextView opview;
	private TextView prodcurview;
	private TextView procellview;
	private TextView procurview;
	private TextView trickleview;
	private TextView trickle;
	private RelativeLayout currentChargeRl;
	private RelativeLayout currentDischargeRl;
	private Button prodcurup;
	private Button prodcurdown;
	private Button trickleup;
	private Button trickledown;
	private RelativeLayout trickly;
	private longPressButton procelldown_long;
	private longPressButton procellup_long;
	private longPressButton procurup_long;
	private longPressButton procurdown_long;
	private longPressButton prodcurup_long;
	private longPressButton prodcurdown_long;
	private longPressButton trickleup_long;
	private longPressButton trickledown_long;
	/**
	 * Index into the device's type list; it also selects the per-type cell limit and the voltage
	 * entries written by both save methods.
	 */
	private int curBattery = 0;
	/**
	 * Index into the mode list of the current type; OnConfirm treats index 3 as the re-peak case
	 * and 4 as the cycle case for NiMH and NiCd.
	 */
	private int curMode = 0;
	private int curCell = 2;
	private int curcCur = 1000;
	private int curdCur = 1000;
	/**
	 * Re-peak count, kept between 1 and 3 by the dialog buttons and the clamp on OK.
	 */
	private int currepeak = 1;
	/**
	 * Cycle count, kept between 1 and 5 by the dialog buttons.
	 */
	private int curcycle = 1;
	/**
	 * Cycle direction: the "C > D" button sets 0 and "D > C" sets 1.
	 */
	private int curcdc = 0;
	/**
	 * Trickle current in mA, changed in steps of 10 and shown with two decimals, so 100 shows as
	 * "0.10 A".
	 */
	private int curtrickle = 100;
	/**
	 * Copy of the operation label; its text picks between mA and A display, the 10 mA or 100 mA
	 * step and the visible current rows.
	 */
	private String operation;
	private Timer timer = null;
	/**
	 * Each of these listeners forwards a long press to the same step method as the matching
	 * button's click, so holding a button steps the value the same way as tapping it.
	 */
	class procellupListener implements OnLongClickListener{
		@Override
		public void OnLongClick(View v) {
			OnCellUp();
		}
	}	
	
	class procelldownListener implements OnLongClickListener{
		@Override
		public void OnLongClick(View v) {
			OnCellDown();
		}
	}
	
	class procurupListener implements OnLongClickListener{
		@Override
		public void OnLongClick(View v) {
			OnProcurUp();
		}
	}
	
	class procurdownListener implements OnLongClickListener{
		@Override
		public void OnLongClick(View v) {
			OnProcurDown();
		}
	}
	
	class prodcurupListener implements OnLongClickListener{
		@Override
		public void OnLongClick(View v) {
			OnProdcurUp();
		}
	}
	
	class prodcurdownListener implements OnLongClickListener{
		@Override
		public void OnLongClick(View v) {
			OnProdcurDown();
		}
	}
	
	class trickleupListener implements OnLongClickListener{
		@Override
		public void OnLongClick(View v) {
			Ontrickup();
		}
	}
	
	class trickledownListener implements OnLongClickListener{
		@Override
		public void OnLongClick(View v) {
			Ontrickdown();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setdlg);
		
		typeview = (TextView)findViewById(R.id.typeview);
		opview = (TextView)findViewById(R.id.opview);
		procellview = (TextView)findViewById(R.id.procellview);
		procurview = (TextView)findViewById(R.id.procurview);
		// The view is stored both as a Button for click handling and as a longPressButton for
		// long-press handling, which compiles only because longPressButton is a Button subclass.
		procellup = procellup_long = (longPressButton)findViewById(R.id.procellup);
		procelldown = procelldown_long = (longPressButton)findViewById(R.id.procelldown);
		procurup = procurup_long = (longPressButton)findViewById(R.id.procurup);
		procurdown = procurdown_long = (longPressButton)findViewById(R.id.procurdown);
		prodcurup = prodcurup_long = (longPressButton)findViewById(R.id.prodcurup);
		prodcurdown = prodcurdown_long = (longPressButton)findViewById(R.id.prodcurdown);
		prodcurview = (TextView)findViewById(R.id.prodcurview);
		
		trickle = (TextView)findViewById(R.id.trickle);
		trickleview = (TextView)findViewById(R.id.trickleview);
		trickly = (RelativeLayout)findViewById(R.id.trickly);
		trickledown = trickledown_long = (longPressButton)findViewById(R.id.trickledown);
		trickleup = trickleup_long = (longPressButton)findViewById(R.id.trickleup);
		
		currentChargeRl = (RelativeLayout) findViewById(R.id.set_current_charge_rl);
		currentDischargeRl = (RelativeLayout) findViewById(R.id.set_current_discharge_rl);
		
		procellup_long.setOnLongClickListener(new procellupListener());
		procelldown_long.setOnLongClickListener(new procelldownListener());
		
		procurup_long.setOnLongClickListener(new procurupListener());
		procurdown_long.setOnLongClickListener(new procurdownListener());
		
		prodcurup_long.setOnLongClickListener(new prodcurupListener());
		prodcurdown_long.setOnLongClickListener(new prodcurdownListener());
		
		trickleup_long.setOnLongClickListener(new trickleupListener());
		trickledown_long.setOnLongClickListener(new trickledownListener());
		
		// D100con or D200con takes precedence over w1000con, and the B6 tables are the fallback.
		// OnType, OnOp and OnCellUp use the same order, so labels and limits come from the same
		// table family.
		if(Config.D100con || Config.D200con){
			typeview.setText(Config.typeListD100[curBattery]);
			opview.setText(Config.modeList_D100[curBattery][curMode]);
		}else if(Config.w1000con){
			typeview.setText(Config.typeList1000W[curBattery]);
			opview.setText(Config.modeList1000W[curBattery][curMode]);
		}else{
			typeview.setText(Config.typeListB6[curBattery]);
			opview.setText(Config.modeListB6[curBattery][curMode]);
		}
		// Later code compares this text with names such as "Micro Chg", so it must be read after
		// opview has been set.
		operation = opview.getText().toString();
		
		procellview.setText(Integer.toString(curCell)+" S");
		if(operation.equals("Micro Chg") || operation.equals("Micro Store"))	{
			procurview.setText(Integer.toString(curcCur)+ " mA");
		}else{
			// Whole amps, then one truncated tenth digit: 1250 mA gives 1250/1000 = 1 and 250/100
			// = 2, shown as "1.2 A". 1050 shows as "1.0 A".
			procurview.setText(Integer.toString(curcCur/1000)+ "."+Integer.toString(curcCur%1000/100)+ " A");
		}
		
		prodcurview.setText(Integer.toString(curdCur/1000)+ "."+Integer.toString(curdCur%1000/100)+ " A");
		// Two decimals from the hundreds and tens digits: 250 mA gives 0, then 250/100 = 2, then
		// 50/10 = 5, shown as "0.25 A".
		trickleview.setText(Integer.toString(curtrickle/1000)+ "."+Integer.toString(curtrickle%1000/100)+Integer.toString(curtrickle%100/10)+ " A");
		
		// The trickle row is shown only when D100con or D200con is set and the type text is NiMH
		// or NiCd; all other cases hide it.
		if(Config.D100con || Config.D200con){
			
			trickle.setVisibility(View.GONE);
			trickly.setVisibility(View.GONE);
			
			if(TextUtils.equals("NiMH", typeview.getText().toString()) || TextUtils.equals("NiCd", typeview.getText().toString())){
				trickle.setVisibility(View.VISIBLE);
				trickly.setVisibility(View.VISIBLE);
			}
		}else{
			trickle.setVisibility(View.GONE);
			trickly.setVisibility(View.GONE);
		}
		
		setVisibility(operation);
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);				
				switch(msg.what){
					case 0:
						timer.cancel();
						break;
					case 1:
					case 2:
						procellview.setText(Integer.toString(curCell)+" S");
						break;
					case 3:
					case 4:
						if(operation.equals("Micro Chg") || operation.equals("Micro Store"))	{
							procurview.setText(Integer.toString(curcCur)+ " mA");
						}else	{
							procurview.setText(Integer.toString(curcCur/1000)+ "."+Integer.toString(curcCur%1000/100)+ " A");	
						}
						break;
					case 5:
					case 6:
						prodcurview.setText(Integer.toString(curdCur/1000)+ "."+Integer.toString(curdCur%1000/100)+ " A");		
						break;	
					case 7:
					case 8:
						trickleview.setText(Integer.toString(curtrickle/1000)+ "."+Integer.toString(curtrickle%1000/100)+Integer.toString(curtrickle%100/10)+ " A");
						break;
				}
			}
		};
		
		
		procelldown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				OnCellDown();	
			}
		});
		
		procellup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				OnCellUp();	
			}
		});
		
		procurdown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				OnProcurDown();
			}
		});
		
		procurup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				OnProcurUp();
			}
		});
		
		prodcurdown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				OnProdcurDown();			
			}
		});
		
		prodcurup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				OnProdcurUp();			
			}
		});
		
		trickledown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				Ontrickdown();			
			}
		});
		
		trickleup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				Ontrickup();			
			}
		});	
	}
	
	/**
	 * The cap depends on the device. On D200 channel 1 it is 20000 mA, on other D100con or D200con
	 * setups 10000, and on the B6 variants 6000. Otherwise it is 500 in steps of 10 for micro
	 * operations, or 40000 in steps of 100. The step is added only while the value is below the
	 * cap.
	 */
	private void OnProcurUp(){
		if(Config.D100con || Config.D200con){
			if(Config.D200con && Config.channel == 1){
				if(curcCur < 20000) curcCur+=100;
			}else if(curcCur < 10000) curcCur+=100;
		}else if(Config.b6minicon || Config.b6accon || Config.b6acAddcon){
			if(curcCur < 6000) curcCur+=100;
		}else {
			// With the default 1000 mA, a micro operation on this branch cannot step up until the
			// value has been lowered below 500, because 1000 is already past the cap.
			if(operation.equals("Micro Chg") || operation.equals("Micro Store")){
				if(curcCur < 500) curcCur+=10;
			}else{
				if(curcCur< 40000) curcCur+=100;
			}
		}
		
		if(operation.equals("Micro Chg") || operation.equals("Micro Store")){
			procurview.setText(Integer.toString(curcCur)+ " mA");
		}else{
			procurview.setText(Integer.toString(curcCur/1000)+ "."+Integer.toString(curcCur%1000/100)+ " A");
		}
	}
	
	/**
	 * The floor does not depend on the device. Micro operations stop at 10 mA and others at 100
	 * mA, because the step is taken only while the value is above it: 20 goes to 10, then stays.
	 */
	private void OnProcurDown(){			
		if(operation.equals("Micro Chg") || operation.equals("Micro Store"))	{
			if(curcCur > 10) curcCur-=10;
		}else{
			if(curcCur > 100) curcCur-=100;		
		}			
			
		if(operation.equals("Micro Chg") || operation.equals("Micro Store"))	{
			procurview.setText(Integer.toString(curcCur)+ " mA");
		}else{
			procurview.setText(Integer.toString(curcCur/1000)+ "."+Integer.toString(curcCur%1000/100)+ " A");
		}
	}
	
	/**
	 * Same floors as the charge current: 10 mA for micro operations, 100 mA for others.
	 */
	private void OnProdcurDown(){			
		
		if(operation.equals("Micro Chg") || operation.equals("Micro Store"))	{
			if(curdCur > 10) curdCur-=10;
		}else{
			if(curdCur > 100) curdCur-=100;		
		}		
			
		if(operation.equals("Micro Chg") || operation.equals("Micro Store"))	{
			prodcurview.setText(Integer.toString(curdCur)+ " mA");
		}else{
			prodcurview.setText(Integer.toString(curdCur/1000)+ "."+Integer.toString(curdCur%1000/100)+ " A");
		}
	}
	
	/**
	 * D100con or D200con caps at 5000 mA in steps of 100 for every operation. The B6 variants use
	 * 500 in steps of 10 for micro operations or 2000 otherwise. Other devices use the connected
	 * device's max_dischcurrent1 from Config.devs, looked up at Config.curDev.
	 */
	private void OnProdcurUp(){
		if(Config.D100con || Config.D200con){
			if(curdCur < 5000) curdCur+=100;
		}
		else if(Config.b6minicon || Config.b6accon || Config.b6acAddcon){
			if(operation.equals("Micro Chg") || operation.equals("Micro Store")){
				if(curdCur < 500) curdCur+=10;
			}else{
				if(curdCur < 2000) curdCur+=100;
			}
		}else {
			if(operation.equals("Micro Chg") || operation.equals("Micro Store")){
				if(curdCur < 500) curdCur+=10;
			}else{
				if(curdCur < Config.devs.get(Config.curDev).max_dischcurrent1) curdCur+=100;
			}				
		}
		
		if(operation.equals("Micro Chg") || operation.equals("Micro Store"))	{
			prodcurview.setText(Integer.toString(curdCur)+ " mA");
		}else{
			prodcurview.setText(Integer.toString(curdCur/1000)+ "."+Integer.toString(curdCur%1000/100)+ " A");
		}
	}
	
	/**
	 * The cell count never drops below 1 through this method.
	 */
	private void OnCellDown(){
		if(curCell>1) curCell-=1;
		procellview.setText(Integer.toString(curCell)+" S");
	}
	/**
	 * The upper cell limit comes from the per-type table of the active device family, indexed by
	 * curBattery.
	 */
	private void OnCellUp(){
		if(Config.D100con || Config.D200con){
			if(curCell<Config.cellsD100[(curBattery)]) curCell++;
		}else if(Config.w1000con){
			if(curCell<Config.cells1000W[(curBattery)]) curCell++;			
		}else{
			if(curCell<Config.CELLS_NUM_B6[(curBattery)]) curCell++;
		}
		procellview.setText(Integer.toString(curCell)+" S");
	}
	
	/**
	 * Trickle never steps below 10 mA, and rises in 10 mA steps up to the device's max_trickle1.
	 */
	private void Ontrickdown(){
		if(curtrickle>10) curtrickle-=10;
		
		trickleview.setText(Integer.toString(curtrickle/1000)+ "."+Integer.toString(curtrickle%1000/100)+Integer.toString(curtrickle%100/10)+ " A");
	}
	
	private void Ontrickup(){
		if(curtrickle < Config.devs.get(Config.curDev).max_trickle1) curtrickle+=10;
		
		trickleview.setText(Integer.toString(curtrickle/1000)+ "."+Integer.toString(curtrickle%1000/100)+Integer.toString(curtrickle%100/10)+ " A");
	}
	
	/**
	 * Picking a battery type resets the operation to the first entry for that type and the cell
	 * count to 2. It also re-evaluates the current rows, and the trickle row, which is shown only
	 * on D100/D200 for NiMH or NiCd.
	 */
	public void OnType(View view){
		new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.TYPE))
				.setSingleChoiceItems((Config.D100con || Config.D200con)?Config.typeListD100:
					(Config.w1000con?Config.typeList1000W:Config.typeListB6), curBattery, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogll, int which){
						// The type is set before the labels are rewritten, and curMode is reset to
						// 0 so the mode label and OnOp's checked item both point to the first mode
						// of the new type. The charge and discharge currents are left unchanged.
						curBattery = which;
						curMode = 0;
						typeview.setText((Config.D100con || Config.D200con)?Config.typeListD100[curBattery]:
							(Config.w1000con?Config.typeList1000W[curBattery]:Config.typeListB6[curBattery]));
						opview.setText((Config.D100con || Config.D200con)?Config.modeList_D100[curBattery][0]:
							(Config.w1000con?Config.modeList1000W[curBattery][0]:Config.modeListB6[curBattery][0]));
						operation = opview.getText().toString();
						setVisibility(operation);
						dialogll.dismiss();
						
						curCell = 2;
						procellview.setText(Integer.toString(curCell)+" S");
						
						if(Config.D100con || Config.D200con){
							trickle.setVisibility(View.GONE);
							trickly.setVisibility(View.GONE);
							
							if(TextUtils.equals("NiMH", typeview.getText().toString()) || TextUtils.equals("NiCd", typeview.getText().toString())){
								trickle.setVisibility(View.VISIBLE);
								trickly.setVisibility(View.VISIBLE);
							}
						}else{
							trickle.setVisibility(View.GONE);
							trickly.setVisibility(View.GONE);
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.Cancel), null).show();
		}
		
	/**
	 * Takes View visibility constants for the charge-current row and the discharge-current row.
	 */
	private void setVisibility(int charge,int discharge){
		currentChargeRl.setVisibility(charge);
		currentDischargeRl.setVisibility(discharge);
	}
	
	/**
	 * Offers the mode list of the current type with curMode pre-checked. Only picking a different
	 * mode resets the cell count to 2 and both currents to 1000 mA. Picking the same mode keeps
	 * the edited values.
	 */
	public void OnOp(View view){
		new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.OPERATION))
				.setSingleChoiceItems((Config.D100con || Config.D200con)?Config.modeList_D100[(curBattery)]:(Config.w1000con?Config.modeList1000W[(curBattery)]:Config.modeListB6[(curBattery)]), curMode, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogll, int which){
						if(curMode != which){
							curCell = 2;
							procellview.setText(Integer.toString(curCell)+" S");
							
							curcCur = 1000;
							if(Config.modeList1000W[curBattery][which].equals("Micro Chg") || operation.equals("Micro Store")){
								procurview.setText(Integer.toString(curcCur)+ " mA");
							}else{
								procurview.setText(Integer.toString(curcCur/1000)+ "."+Integer.toString(curcCur%1000/100)+ " A");
							}
							
							curdCur = 1000;
							prodcurview.setText(Integer.toString(curdCur/1000)+ "."+Integer.toString(curdCur%1000/100)+ " A");
						}
						
						curMode = which;
						opview.setText((Config.D100con || Config.D200con)?Config.modeList_D100[curBattery][curMode]:(Config.w1000con?Config.modeList1000W[curBattery][curMode]:Config.modeListB6[curBattery][curMode]));
						// The operation text must be refreshed here, because the step and display
						// logic in the other handlers and the shown rows follow it.
						operation = opview.getText().toString();
						setVisibility(operation);
						// The charge current is rewritten after the operation changes, so
						// switching into or out of a micro operation changes its label between mA
						// and A without changing the stored number.
						if(operation.equals("Micro Chg") || operation.equals("Micro Store")){
							procurview.setText(Integer.toString(curcCur)+ " mA");
						}else{
							procurview.setText(Integer.toString(curcCur/1000)+ "."+Integer.toString(curcCur%1000/100)+ " A");
						}
						dialogll.dismiss();
						
					}
				})
				.setNegativeButton(getResources().getString(R.string.Cancel), null).show();		
	}
	
	/**
	 * Closes the screen without saving anything, so Config.program_num and the stored programs are
	 * unchanged.
	 */
	public void OnCancel(View view){
		this.finish();
	}
	
	/**
	 * Pure charge operations show only the charge-current row, and "Discharge" shows only the
	 * discharge row. Any other name, including ones not listed here, shows both rows.
	 */
	private void setVisibility(String operation) {
		if(operation.equals("Charge")||operation.equals("Fast CHG")||
				operation.equals("Balance Charge") || operation.equals("Micro Chg") ||
					operation.equals("Auto Charge")||operation.equals("AUTO")){
			setVisibility(View.VISIBLE, View.GONE);
		}else if(operation.equals("Discharge")){
			setVisibility(View.GONE, View.VISIBLE);
		}else{
			setVisibility(View.VISIBLE, View.VISIBLE);
		}
	}
	
	/**
	 * For a NiMH or NiCd type, mode 3 asks for a re-peak count and mode 4 asks for a cycle count
	 * and direction before saving. Any other case saves at once. Each save path also closes the
	 * activity, while the dialogs' Cancel only closes the dialog and leaves the user on this
	 * screen.
	 */
	public void OnConfirm(View view){
		if(TextUtils.equals("NiMH", typeview.getText().toString()) || TextUtils.equals("NiCd", typeview.getText().toString())){
			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.cycle,null);
			EditText cyedit = (EditText)layout.findViewById(R.id.cyedit);
			Button btnmin = (Button)layout.findViewById(R.id.cybtn1);
			Button btnplu = (Button)layout.findViewById(R.id.cybtn2);
			
			// The edit field starts at the stored count, and the minus and plus buttons change the
			// field directly, so the dialog always opens on the last value chosen.
			if(curMode == 3){
				cyedit.setText(Integer.toString(currepeak));
				btnmin.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v){
						if(currepeak>1) currepeak-=1;
						cyedit.setText(Integer.toString(currepeak));
					}					
				});
				
				btnplu.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v){
						if(currepeak<3) currepeak+=1;
						cyedit.setText(Integer.toString(currepeak));
					}					
				});
				
				new AlertDialog.Builder(setActivity.this).setTitle("Re-Peak").setIcon(android.R.drawable.ic_dialog_info).setView(layout).setPositiveButton("OK",new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int which){
						// The count is read back from the edit field, so a number typed there by
						// hand replaces the value set with the buttons, within their range of 1 to 3.
						try {
							currepeak = Math.max(1, Math.min(3, Integer.parseInt(cyedit.getText().toString())));
						} catch (NumberFormatException e) {
							// keep the count set with the buttons when the field holds no number
						}
						
						if(Config.D100con|| Config.D200con){
							savedata_D100();
						}else{
							savedata();
						}
						
						dialog. dismiss();
						setActivity.this.finish();
					}								
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog. dismiss();
					}												
				}).show();
			}else if(curMode == 4){
				cyedit.setText(Integer.toString(curcycle));
				btnmin.setOnClickListener(new OnClickListener(){	
					@Override
					public void onClick(View v){
						if(curcycle>1) curcycle-=1;
						cyedit.setText(Integer.toString(curcycle));
					}					
				});
				
				btnplu.setOnClickListener(new OnClickListener(){	
					@Override
					public void onClick(View v){
						if(curcycle<5) curcycle+=1;
						cyedit.setText(Integer.toString(curcycle));
					}					
				});
				// The positive and neutral buttons both save with the chosen cycle count; they
				// differ only in the curcdc value written into the record.
				new AlertDialog.Builder(setActivity.this).setTitle("Cycle").setIcon(android.R.drawable.ic_dialog_info).setView(layout).setPositiveButton("C > D",new DialogInterface.OnClickListener(){ 
					@Override			
					public void onClick(DialogInterface dialog,int which){
						curcdc = 0;
						if(Config.D100con|| Config.D200con){
							savedata_D100();
						}else{
							savedata();
						}
						dialog. dismiss();
						setActivity.this.finish();
					}					
				}).setNeutralButton("D > C", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						curcdc = 1;
						if(Config.D100con|| Config.D200con){
							savedata_D100();
						}else{
							savedata();
						}
						dialog. dismiss();
						setActivity.this.finish();
					}					
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog. dismiss();
					}												
				}).show();
			}else{
				if(Config.D100con|| Config.D200con){
					savedata_D100();
				}else{
					savedata();
				}
				this.finish();
			} 
		}else{
			if(Config.D100con|| Config.D200con){
				savedata_D100();
			}else{
				savedata();
			}
			this.finish();
		}
	}
	
	/**
	 * Builds the 26-byte record: start flag, length 22, command and device-line bytes, payload in
	 * bytes 4 to 22, a checksum in byte 23, and the two trailing 0xff bytes kept from the
	 * initializer. It is stored in Config.program_item and persisted as hex.
	 */
	private void savedata(){
		String logstr = "";
		int chksum = 0;
		
		byte val[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
				 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					(byte)0xff, (byte)0xff};
		
		val[0] = (byte)Config.cmd_start_flag;	
		val[1] = 22;
		val[2] = (byte)Config.cmd_control_charge;				
		val[3] = (byte)Config.cmd_device_line;
		
		// Single-byte fields, so each value must stay below 256 to survive the cast.
		val[4] = (byte)curBattery;
		val[5] = (byte)curCell;
		val[6] = (byte)curMode;
		
		// Big-endian split into a high and low byte: 1500 mA gives 1500/256 = 5 and 1500%256 =
		// 220. The 40000 mA cap gives a high byte of 156, so the value still fits in two bytes.
		val[7] = (byte)(curcCur/256);
		val[8] = (byte)(curcCur%256);
		
		val[9] = (byte)(curdCur/256);
		val[10] = (byte)(curdCur%256);
		
		// The cut-off and charge voltages come from per-type Config tables, not from user input.
		val[11] = (byte)(Config.cutvoltage[(curBattery)]/256);
		val[12] = (byte)(Config.cutvoltage[(curBattery)]%256);
		
		val[13] = (byte)(Config.chargevoltage[(curBattery)]/256);
		val[14] = (byte)(Config.chargevoltage[(curBattery)]%256);
		
		// Bytes 15 to 18 are filled only for NiMH or NiCd. Mode 3 writes the re-peak count, mode 4
		// writes the direction and the cycle count, and every such program gets the fixed pair in
		// 17 and 18. Other types leave these bytes zero.
		if(TextUtils.equals("NiMH", typeview.getText().toString()) || TextUtils.equals("NiCd", typeview.getText().toString())){
			if(curMode == 3){
				val[15] = (byte)currepeak;
			}else if(curMode == 4){
				val[15] = (byte)curcdc;
				val[16] = (byte)curcycle;
			}
			val[17] = 0x00;
			val[18] = 0x64;
		}
		// checksum over bytes 2..22
		for(int i = 2;i < 23;i++){
			// The bytes are signed, but masking keeps the same low byte as an unsigned sum. For
			// example, 200 and 100 add to 300, which is 0x2C after masking; as signed bytes -56 +
			// 100 gives 44, also 0x2C.
			chksum += val[i];
		}		
		val[23] = (byte)(chksum & 0x000ff);
		
        logstr = "";
		
		for(int i = 0;i < 26;i++){
			Config.program_item[Config.program_num][i] = val[i];
			// With %x, a negative byte is printed as its unsigned value, so every byte adds
			// exactly two hex digits and the string is 52 characters long.
			logstr += String.format("%02x", val[i]);
		}
		
		// The key prefix depends on the device flag, with "Program-1000w" as the fallback for any
		// device not listed.
		String str = "";
		if(Config.b6minicon){
			str = "Program-b6mini";
		}else if(Config.b6accon){
			str = "Program-b6ac";
		}else if(Config.b6acAddcon){
			str = "Program-b6ac+";
		}else{
			str = "Program-1000w";
		}
		
		// With program_num 3 on b6mini, the key is "Program-b6mini-3"; the record has already been
		// placed in program_item row 3.
		String cmd = String.format(str+"-%d", Config.program_num);
		
		System.out.println(cmd);

		Config.theApp.savestring(cmd, logstr);
		// The counter is increased only after the record is saved, then persisted under the prefix
		// itself. After storing slot 3 the saved count is 4, which is also the next free slot.
		// program_item must have a row at the current program_num.
		Config.program_num++;
		
		Config.theApp.saveint(str, Config.program_num);
	}
	
	/**
	 * Builds the D100con or D200con form of the record. The frame, checksum and storage steps
	 * match savedata, but the payload starts with a channel byte, so the battery, cell, mode and
	 * current fields shift up by one. Cycle, direction, trickle and re-peak are written for every
	 * type.
	 */
	private void savedata_D100(){
		
		byte val[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
				 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					(byte)0xff, (byte)0xff};
		int chksum = 0;
		String logstr = "";
	
		val[0] = (byte)Config.cmd_start_flag;	
		val[1] = 22;
		val[2] = (byte)Config.cmd_control_charge;				
		val[3] = (byte)Config.cmd_device_line;
		
		// Channel 1 is encoded as 0 and any other channel as 1. The rest time in byte 13 is taken
		// from the matching restTime1 or restTime2 of the current device.
		val[4] = (byte)((Config.channel == 1)?0:1);
		val[5] = (byte)curBattery;
		val[6] = (byte)curCell;
		val[7] = (byte)curMode;
		
		val[8] = (byte)(curcCur/256);
		val[9] = (byte)(curcCur%256);
		
		val[10] = (byte)(curdCur/256);
		val[11] = (byte)(curdCur%256);
		
		val[12] = (byte)curcycle;
		val[13] = (byte)((Config.channel == 1)?Config.devs.get(Config.curDev).restTime1:Config.devs.get(Config.curDev).restTime2);
		
		val[14] = (byte)curcdc;
		
		// Only battery indices 4 and 5 put their chargevoltage_D1001 entry in byte 15 and use the
		// fixed pair in bytes 18 and 19. The other indices put their table entry in bytes 18 and
		// 19 and leave byte 15 zero.
		if(curBattery == 4 || curBattery == 5){
			val[15] = (byte)Config.chargevoltage_D1001[curBattery];
		}else	{
			val[15] = 0x00;
		}
		
		// The cut-off voltage is scaled by the cell count before splitting. An entry of 3000 with
		// 2 cells gives 6000, written as 6000/256 = 23 and 6000%256 = 112.
		val[16] = (byte)(Config.cutvoltage_D1001[curBattery]*curCell/256);
		val[17] = (byte)(Config.cutvoltage_D1001[curBattery]*curCell%256);
		
		if(curBattery == 4 || curBattery == 5){
			val[18] = 0x07;
			val[19] = (byte)0xd0;
		}else{
			val[18] = (byte)(Config.chargevoltage_D1001[curBattery]/256);
			val[19] = (byte)(Config.chargevoltage_D1001[curBattery]%256);
		}
		
		val[20] = (byte)(curtrickle/256);
		val[21] = (byte)(curtrickle%256);
		val[22] = (byte)currepeak;
		
		// checksum over bytes 2..22
		for(int i = 2;i < 23;i++){
			chksum += val[i];
		}		
		val[23] = (byte)(chksum & 0x000ff);
		
		logstr = "";
		String str = "";
		
		for(int i = 0;i < 26;i++){
			Config.program_item[Config.program_num][i] = val[i];
			logstr += String.format("%02x", val[i]);
		}
		
		// Callers run this method only when D100con or D200con is set, so one of the two prefixes
		// is always chosen before the key is built.
		if(Config.D100con){
			str = "Program-d100";
		}else if(Config.D200con){
			str = "Program-d200";
		}
		
		String cmd = String.format(str+"-%d", Config.program_num);
		
		System.out.println(cmd);

		Config.theApp.savestring(cmd, logstr);
		Config.program_num++;

		Config.theApp.saveint(str, Config.program_num);
	}
}
