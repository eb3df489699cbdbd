/*
 * Drives the charger's start page and live data page for the selected device by swapping layouts
 * on this one activity with setContentView. onResume picks the start page (showMainView) or the
 * data page (loadDataPage) from the current channel's work mode. The type and operation dialogs
 * edit the shared Config device state, and OnStart builds a 26-byte start frame and hands it to
 * Config.appHandler. While the data or graph page is shown, a runnable on handler reposts itself
 * every second to refresh the labels or redraw the graph, and mHandler lets other code switch
 * pages when work starts, stops or fails. Most settings live in static Config fields, so
 * Config.channel and Config.curDev must index a valid channel and device before any of these
 * methods run.
 */
package com.dorbero.chargemastewifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;

/**
 * The view fields hold whichever layout was bound last. titleview, modelview, btncells and the
 * rest point into the current page only after showMainView, loadDataPage or loadGraphic has bound
 * them, and older references stay valid objects that are simply no longer shown.
 */
public class TypeActivity extends Activity {
	TextView titleview,devname;
	/**
	 * Static so code outside the activity can reach it. OnStart compares its text with NiMH and
	 * NiCd, so its label must match the chosen type for the re-peak and cycle dialogs to appear.
	 */
	public static Button btnType;
	public Button btncells,btnstart,btnOp,btncur;
	/**
	 * Channel selector of the current layout; showMainView and loadDataPage each bind it again
	 * after changing the content view.
	 */
	private RadioGroup gallery;  
    private RadioButton first_gallery,second_gallery;
    private LinearLayout galleryly;
	/**
	 * Content of the re-peak or cycle dialog, inflated from R.layout.cycle on each OnStart call
	 * that needs one; cyedit, cybtn1 and cybtn2 are found inside it.
	 */
	public View view;
	View realdata;
	public Button cybtn1,cybtn2;
	public EditText cyedit;
	public static final int WORK_ACK = 0x01;
	public static final int STOP_ACK = 0x02;
	public Button realdata_cancelbtn;
	/**
	 * Set true by OnType and OnOperation on channel 1, so the next showparm resets the stored
	 * 1000W current for the chosen type to a default. Only showparm's 1000W branch clears it
	 * again.
	 */
	boolean isClickMode;
	private String Operation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publish this activity's handler so other code can post START_WORK_COMPLETED,
		// STOP_WORK_COMPLETED and WORK_ERROR to it. No layout is set here; onResume chooses
		// between the start page and the data page.
		Config.typeHandler = mHandler;

	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the one-second refresh chain so the runnable no longer runs against the views of a
		// finished activity.
		handler.removeCallbacks(runnable);
	}
	/**
	 * Loads the start page, binds its controls and sets the type, operation, cells and current
	 * labels from the current channel's settings. For D100/D200 the start button becomes a Detail
	 * button that opens the data page when that channel is busy (work mode not 0), or a START
	 * button that calls OnStart when it is idle. For other chargers it calls OnStart and keeps the
	 * layout's own label. Ends with showparm, which writes the cells and current labels once more.
	 */
	public void showMainView(){
		setContentView(R.layout.activity_type);	
		btnType = (Button)findViewById(R.id.btntype);
		btnOp = (Button)findViewById(R.id.btnop);
		btncells = (Button) findViewById(R.id.btncells);
		btncur = (Button) findViewById(R.id.btncur);
		devname = (TextView)findViewById(R.id.choosedev);
		gallery = (RadioGroup)findViewById(R.id.gallery);
		first_gallery = (RadioButton)findViewById(R.id.first_gallery);
		second_gallery = (RadioButton)findViewById(R.id.second_gallery);
		galleryly = (LinearLayout)findViewById(R.id.galleryly);
		btnstart = (Button)findViewById(R.id.btnstart);
		// Only D100/D200 have two channels, so only they decide here what the start button does. A
		// non-zero work mode on the current channel means it is busy, so the data page is loaded
		// right away.
		if(Config.D100con || Config.D200con){
		if(Config.channel==2){
			
		    if(Config.devs.get(Config.curDev).workMode2!=0){
		    	loadDataPage();
		    	btnstart.setText(R.string.detail);
		    	Config.gallery2 = true;
				btnstart.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						loadDataPage();
						
					}
				});
		    }else{
		   
		    btnstart.setText(R.string.START);
		    btnstart.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					OnStart();
				
				}
			});
		    
		    }

		    
		}else if(Config.channel==1){
			if(Config.devs.get(Config.curDev).workMode1!=0){
		    	loadDataPage();
		    	btnstart.setText(R.string.detail);
		    	Config.gallery1 = true;
				btnstart.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						loadDataPage();
					}
				});
		    }else{
		    	
					   
		    btnstart.setText(R.string.START);
		    btnstart.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					OnStart();
				}
			});
		    }
		}
		}else{
		    btnstart.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					OnStart();
				}
			});
		}
		
		// The channel selector row is shown only for the two-channel D100/D200 and is hidden for
		// every other charger.
		if(Config.D100con || Config.D200con){
			galleryly.setVisibility(View.VISIBLE);
		}else{	
			galleryly.setVisibility(View.GONE);
		}
		   // Picking a channel stores it in Config.channel and opens the data page if that channel
		   // is busy. It sets the gallery flag (true when idle, false when busy) and tells
		   // ChargerCtrlActivity through yesClick or noClick, then refreshes the labels for that
		   // channel and rewires the start button. When loadDataPage has already replaced the
		   // layout, the labels are written to the start page's button objects, which keep their
		   // text for the next showMainView.
		   gallery.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){   
		        
		    public void onCheckedChanged(RadioGroup group, int checkedId) {     
		            if(checkedId == first_gallery.getId()){
		            	Config.channel = 1;
		            	if(Config.devs.get(Config.curDev).workMode1!=0){
		            		loadDataPage();
		            		Config.gallery1 = false;
		            	}else{
		            		Config.gallery1 = true;
		            	}		            	
		            	if(Config.gallery1){
							ChargerCtrlActivity.yesClick();
						}else{
							ChargerCtrlActivity.noClick();
						}
		           
		            	
		            	// Each label comes from the list of the connected family: D100/D200 lists
		            	// first, then the 1000W lists when w1000con is set, else the B6 lists.
		            	// Mode lists are indexed by battery type and then by mode position, so
		            	// modepos1 must be a valid index for CurBattery1's list.
		            	btnType.setText(Config.D100con||Config.D200con?Config.typeListD100[Config.devs.get(Config.curDev).CurBattery1]:
		            				(Config.w1000con?Config.typeList1000W[Config.devs.get(Config.curDev).CurBattery1]:
		            				Config.typeListB6[Config.devs.get(Config.curDev).CurBattery1]));
		            	btnOp.setText(Config.D100con||Config.D200con?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]:
		            		(Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]:
		            		Config.modeListB6[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]));
		            	// Cells show as the stored count for the chosen type followed by S; for
		            	// example a count of 4 gives "4 S".
		            	btncells.setText(Integer.toString(Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1])+" S");
		            	// For channel 1 the current table depends on the family: B6 uses chargeB6
		            	// and dischargeB6, while 1000W and D100/D200 share charge1 and discharge1.
		            	// In each case the discharge table is used only when the mode label is
		            	// exactly "Discharge".
		            	if(!Config.D100con&&!Config.D200con)
		            	{
		            		if(Config.w1000con)
		            		{
		            	if(Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Discharge")){
		            	// Currents are held in thousandths and shown with one decimal. 2500 gives
		            	// 2500/1000 = 2 and 2500%1000/100 = 5, so "2.5 A". The hundredths are
		            	// dropped, not rounded, so 2590 also shows "2.5 A".
		            	btncur.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
		            	Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
		            	}
		            	else
		            	{
		            		btncur.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
			            			Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
		            	}
		            		}
		            		else{
		            			if(Config.modeListB6[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Discharge")){
			            	btncur.setText(Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
			            	Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
			            	}
			            	else
			            	{
			            		btncur.setText(Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
				            			Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
			            	}
		            		}
		            	}
		            	else{
		            		if(Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Discharge")){
				            	btncur.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
				            	Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
				            	}
				            	else
				            	{
				            		btncur.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
					            			Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
				            	}
		            	}
		            	// The start button is rewired after every channel switch so that it acts
		            	// for the channel now selected. It shows Detail when this channel's work
		            	// mode is non-zero and START otherwise.
		            	if(Config.devs.get(Config.curDev).workMode1!=0){
				    		btnstart.setText(R.string.detail);
				    		btnstart.setOnClickListener(new View.OnClickListener() {
				    			public void onClick(View arg0) {
				    				loadDataPage();
				    			}
				    		});
				    }else{
				    	
							   
				    btnstart.setText(R.string.START);
				    btnstart.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							OnStart();
						
						}
					});
				    }
		            	
		            }  
		            else if(checkedId == second_gallery.getId()){
		            	// Channel 2 keeps its own type, mode, cells and current tables
		            	// (CurBattery2, modepos2, cells2, charge2, discharge2). Every family reads
		            	// charge2 and discharge2 here; there is no separate B6 table for this
		            	// channel.
		            	Config.channel = 2;
		            	if(Config.devs.get(Config.curDev).workMode2!=0){
		            		loadDataPage();
		            		Config.gallery2 = false;
		            	}else{
		            		Config.gallery2 = true;
		            	}	
		            	
		            	if(Config.gallery2){
							ChargerCtrlActivity.yesClick();
						}else{
							ChargerCtrlActivity.noClick();
						}
		            	
		            	 
		           		btnType.setText(Config.D100con||Config.D200con?Config.typeListD100[Config.devs.get(Config.curDev).CurBattery2]:
	            				(Config.w1000con?Config.typeList1000W[Config.devs.get(Config.curDev).CurBattery2]:
	            				Config.typeListB6[Config.devs.get(Config.curDev).CurBattery2]));
		            	btnOp.setText(Config.D100con||Config.D200con?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]:
		            		(Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]:
		    	            		Config.modeListB6[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]));
		            	btncells.setText(Integer.toString(Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2])+" S");
		            	// The ternary only picks which family's mode label to compare with
		            	// "Discharge". The current itself always comes from discharge2 or charge2.
		            	if((Config.D100con||Config.D200con)?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2].equals("Discharge"):
		            		(Config.w1000con?   			   Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2].equals("Discharge"):
		            		Config.modeListB6[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2].equals("Discharge")
		            		)){
		            	btncur.setText(Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2]/1000)+"."+
		            	Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2]%1000/100)+" A");
		            	}
		            	else
		            	{
		            		btncur.setText(Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2]/1000)+"."+
			            			Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2]%1000/100)+" A");
		            	}
		            	
		            	if(Config.devs.get(Config.curDev).workMode2!=0){
				    		btnstart.setText(R.string.detail);
				    		btnstart.setOnClickListener(new View.OnClickListener() {
				    			public void onClick(View arg0) {
				    				loadDataPage();
				    			}
				    		});
				    }else{
				    	
							   
				    btnstart.setText(R.string.START);
				    btnstart.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							OnStart();
						
						}
					});
				    }
		            	
		            }     
		        }  
		    });  
		           
		   
		// Setting the checked button before this code fills the buttons fires the change listener
		// registered above. That listener refreshes the labels, and may load the data page, for
		// the current channel. It reads D100/D200 work modes, where 0 is idle, so the other
		// chargers (idle is 2) do not check it.
		if(Config.D100con || Config.D200con){
		if(Config.channel == 1) first_gallery.setChecked(true);
		else second_gallery.setChecked(true);		
		}
		// The device name comes from the entry Config.curDev selects in Config.devs.
		devname.setText(Config.devs.get(Config.curDev).m_name);
		if(Config.channel == 1){
			btnType.setText(Config.D100con||Config.D200con?Config.typeListD100[Config.devs.get(Config.curDev).CurBattery1]:
				(Config.w1000con?Config.typeList1000W[Config.devs.get(Config.curDev).CurBattery1]:
				Config.typeListB6[Config.devs.get(Config.curDev).CurBattery1]));
			btnOp.setText(Config.D100con||Config.D200con?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]:
				(Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]:
	            	Config.modeListB6[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]));
			btncells.setText(Integer.toString(Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1])+" S");
			if(!Config.D100con&&!Config.D200con)
			{
				if(Config.w1000con){
					if(Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Discharge")){
						if(Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Micro Chg")||
                                Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Micro Store")){
                            btncur.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1])+" mA");
                        }else{
                            btncur.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
                            Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
                        }
					}
					else
					{
						// On 1000W, Micro Chg and Micro Store currents show as the raw value in
						// mA: 100 gives "100 mA". With the amp format, 50 would show as "0.0 A".
						if(Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Micro Chg")||
                                Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Micro Store")) {
                            btncur.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]) + " mA");
                        }else{
                            btncur.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
                            Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
                        }
					}
				}
				else{
					if(Config.modeListB6[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Discharge")){
						btncur.setText(Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
								Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
					}
					else
					{
						btncur.setText(Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
								Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
					}
				}
            	}else{
            		if(Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Discharge")){
                   	btncur.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
                    Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
                    	}
                    	else
                    	{
                    		btncur.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
                    				Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
                    	}
				
            	
            	// This start-button setup sits inside the D100/D200 branch, so only those chargers
            	// reach it for channel 1. Other chargers keep the OnStart listener set earlier in
            	// this method.
            	if(Config.devs.get(Config.curDev).workMode1!=0){
		    		btnstart.setText(R.string.detail);
		    		btnstart.setOnClickListener(new View.OnClickListener() {
		    			public void onClick(View arg0) {
		    				loadDataPage();
		    			}
		    		});
		    }else{
		    	
					   
		    btnstart.setText(R.string.START);
		    btnstart.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					OnStart();
				
				}
			});
		    }
            	}
		}else if(Config.channel == 2){
			Config.channel = 2;
        	// For channel 2 the busy check runs here as well. A non-zero workMode2 loads the data
        	// page and clears Config.gallery2, an idle channel sets it, and ChargerCtrlActivity is
        	// told the result through yesClick or noClick.
        	if(Config.devs.get(Config.curDev).workMode2!=0){
        		loadDataPage();
        		Config.gallery2 = false;
        	}else{
        		Config.gallery2 = true;
        	}	
        	
        	if(Config.gallery2){
				ChargerCtrlActivity.yesClick();
			}else{
				ChargerCtrlActivity.noClick();
			}
        	
        	 
       		// Here the 1000W type list is chosen when the device's sn equals 100069, not by
       		// w1000con. The mode label on the next line still goes by w1000con.
       		btnType.setText(Config.D100con||Config.D200con?Config.typeListD100[Config.devs.get(Config.curDev).CurBattery2]:
				(Config.devs.get(Config.curDev).sn == 100069?Config.typeList1000W[Config.devs.get(Config.curDev).CurBattery2]:
				Config.typeListB6[Config.devs.get(Config.curDev).CurBattery2]));
        	btnOp.setText(Config.D100con||Config.D200con?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]:
        		(Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]:
                Config.modeListB6[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]));
        	btncells.setText(Integer.toString(Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2])+" S");
        	if((Config.D100con||Config.D200con)?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2].equals("Discharge"):
        		(Config.w1000con?   			   Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2].equals("Discharge"):
        		Config.modeListB6[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2].equals("Discharge")
        		)){
        	btncur.setText(Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2]/1000)+"."+
        	Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2]%1000/100)+" A");
        	}
        	else
        	{
        		btncur.setText(Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2]/1000)+"."+
            			Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2]%1000/100)+" A");
        	}
        	
        	if(Config.devs.get(Config.curDev).workMode2!=0){
	    		btnstart.setText(R.string.detail);
	    		btnstart.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View arg0) {
	    				loadDataPage();
	    			}
	    		});
	    }else{
	    	
				   
	    btnstart.setText(R.string.START);
	    btnstart.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				OnStart();
			
			}
		});
	    }
		}
		// Writes the cells and current labels a second time from the same state. On channel 1 with
		// a 1000W charger it also applies and clears any pending isClickMode default.
		showparm();
	}
	/**
	 * Refreshes only the cells and current labels for the current channel. It runs at the end of
	 * showMainView and after every type or mode pick. On channel 1 with a 1000W charger, a set
	 * isClickMode first overwrites the stored current for the chosen type with a default, and only
	 * then is the value shown.
	 */
	public void showparm(){
		
		if(Config.channel==2){
			btncells.setText(Integer.toString(Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2])+" S");
        	if((Config.D100con||Config.D200con)?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2].equals("Discharge"):
        		(Config.w1000con?   			   Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2].equals("Discharge"):
        		Config.modeListB6[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2].equals("Discharge")
        		)){
        	// Channel 2 has no micro-current format, so its current always shows in amps, using
        	// the same one-decimal split as channel 1.
        	btncur.setText(Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2]/1000)+"."+
        	Integer.toString(Config.discharge2[Config.devs.get(Config.curDev).CurBattery2]%1000/100)+" A");
        	}
        	else
        	{
        		btncur.setText(Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2]/1000)+"."+
            			Integer.toString(Config.charge2[Config.devs.get(Config.curDev).CurBattery2]%1000/100)+" A");
        	}
		
		}else{
			btncells.setText(Integer.toString(Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1])+" S");
        	if(!Config.D100con&&!Config.D200con)
        	{
        		if(Config.w1000con){
        	if(Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Discharge")){
        		
        		if(Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Micro Chg")||
                        Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Micro Store")){
                    if(isClickMode){
                        Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] = 100;
                    }
                            btncur.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1])+" mA");

                }else{
                    if(isClickMode){
                        // After a fresh type or mode pick, a 1000W discharge current is reset to
                        // 1000 before display, which shows as "1.0 A".
                        Config.discharge1[Config.devs.get(Config.curDev).CurBattery1] = 1000;
                    }
                    btncur.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
                    Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
                }
        		// Cleared once the default has been applied, so later refreshes keep any value the
        		// user sets afterwards.
        		isClickMode=false;
        	}
        	else
        	{
        		if(Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Micro Chg")||
                        Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Micro Store")) {
                    if(isClickMode){
                        Config.charge1[Config.devs.get(Config.curDev).CurBattery1] = 100;
                    }
                            btncur.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1])+" mA");
                            
                }else{
                    // After a pick, the stored charge current for this type is reset before
                    // display: 100 for Micro Chg and Micro Store ("100 mA") and 1000 for other
                    // modes ("1.0 A"). The reset replaces whatever value was stored for that type
                    // before.
                    if(isClickMode){
                        Config.charge1[Config.devs.get(Config.curDev).CurBattery1] = 1000;
                    }
                    btncur.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
                	Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
                }
        		isClickMode=false;
        	}
        		}
        		else{
        			// B6 chargers take no isClickMode reset; their labels show chargeB6 or
        			// dischargeB6 as stored.
        			if(Config.modeListB6[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Discharge")){
        	    	btncur.setText(Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
        	    	Integer.toString(Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
        	    	}
        	    	else
        	    	{
        	    		btncur.setText(Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
            			Integer.toString(Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
        	    	}
        		}
        	}
        	else{
        		if(Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Discharge")){
                	btncur.setText(Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
                	Integer.toString(Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
                	}
                	else
                	{
                		btncur.setText(Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]/1000)+"."+
                			Integer.toString(Config.charge1[Config.devs.get(Config.curDev).CurBattery1]%1000/100)+" A");
                	}
			
        	}
		}
	}
	/**
	 * Starts the configured job. If btnType's label is exactly NiMH or NiCd and the channel's mode
	 * position is 3 or 4, a dialog first asks for the re-peak count or the cycle count and order,
	 * and the frame goes out only on confirm. In every other case it is sent at once. The frame
	 * builder depends on the family: statdata_D100 for D100/D200, statdata for 1000W, statdataB6
	 * otherwise.
	 */
	private void OnStart(){
		if(TextUtils.equals("NiMH", btnType.getText().toString())||
				TextUtils.equals("NiCd", btnType.getText().toString())){
			// The dialog content is inflated again on each call, so its field and buttons get
			// fresh listeners each time.
			LayoutInflater factory = LayoutInflater.from(getApplicationContext());
             view = (View) factory.inflate(R.layout.cycle, null);  
           
             cyedit = (EditText)view.findViewById(R.id.cyedit);
             cybtn1 = (Button)view.findViewById(R.id.cybtn1);
             cybtn2 = (Button)view.findViewById(R.id.cybtn2);
            // mod is the current channel's mode position. Positions 3 and 4 match the Re-Peak and
            // Cycle names that titlename uses for types 4 and 5.
            int mod =  Config.channel==2?Config.devs.get(Config.curDev).modepos2:Config.devs.get(Config.curDev).modepos1;
    	if(mod == 3){
             // The field starts at the stored count, so the value used last time is offered again.
             cyedit.setText(Integer.toString(Config.repeak));
             cybtn1.setOnClickListener(new Button.OnClickListener(){
            	 	@Override
            	 	public void onClick(View arg0){
            	 		// The minus and plus buttons keep the re-peak count within 1 to 3, and so
            	 		// does OK for a number typed into the field.
            	 		if(Config.repeak > 1) Config.repeak--;
            	 		cyedit.setText(Integer.toString(Config.repeak));
            	 	}          	
             });
    
             cybtn2.setOnClickListener(new Button.OnClickListener(){
            	 	@Override
            	 	public void onClick(View arg0){
            	 		if(Config.repeak < 3) Config.repeak++;
            	 		cyedit.setText(Integer.toString(Config.repeak));
            	 	}
             });
    		new AlertDialog.Builder(TypeActivity.this)
            .setTitle(getResources().getString(R.string.REPEAK))
            .setView(view)
            .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
            	   try {
            		   // A number typed here overrides the count set by the buttons, within their
            		   // range of 1 to 3. The send happens whether or not parsing succeeded.
            		   Config.repeak = Math.max(1, Math.min(3, Integer.parseInt(cyedit.getText().toString())));
            	   } catch (NumberFormatException e) {
            		   // keep the current re-peak count when the field holds no number
            	   }
            	   // The frame is sent only after OK. Cancel sends nothing, but any change made
            	   // with the minus and plus buttons has already been stored in Config.repeak.
            	   if(Config.D100con||Config.D200con)
	            	   	statdata_D100();
	           		else{
		            	if(Config.w1000con)
			            	statdata();
			            else
		                    statdataB6();
	           		}
                 dialog.dismiss();
               }
            })           
            .setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
             }).show();
    	}
    	else if(mod == 4){
             // The buttons keep the cycle count between 1 and 5. Unlike the re-peak dialog, text
             // typed into the field is never read back, so only button changes reach Config.cycle.
             cyedit.setText(Integer.toString(Config.cycle));
             cybtn1.setOnClickListener(new Button.OnClickListener(){
            	 	@Override
            	 	public void onClick(View arg0){
            	 		if(Config.cycle>1) Config.cycle--;
            	 		cyedit.setText(Integer.toString(Config.cycle));
            	 	}          	
             });
    
             cybtn2.setOnClickListener(new Button.OnClickListener(){
            	 	@Override
            	 	public void onClick(View arg0){
            	 		if(Config.cycle<5) Config.cycle++;
            	 		cyedit.setText(Integer.toString(Config.cycle));
            	 	}
             });
    		new AlertDialog.Builder(TypeActivity.this)
            .setTitle(getResources().getString(R.string.CYCLE))
            .setView(view)
            .setPositiveButton(getResources().getString(R.string.CHG_DCHG), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
            	   // cdc records which order button was pressed: 0 for CHG_DCHG and 1 for
            	   // DCHG_CHG. The frame builders copy Config.cdc into the frame, so it must be
            	   // set before they run.
            	   Config.cdc = 0;
            	   if(Config.D100con||Config.D200con)
	            	   		statdata_D100();
	            		else{
		            			if(Config.w1000con)
			            				statdata();
			            		else
				            			statdataB6();
	            		}
                 dialog.dismiss();
               }
            })
            .setNeutralButton(getResources().getString(R.string.DCHG_CHG), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
             	   Config.cdc = 1;
             	   if(Config.D100con||Config.D200con)
	            	   	statdata_D100();
		            	   else{
		            	   if(Config.w1000con)
		            		   	statdata();
		               	   else
			            		    statdataB6();
		            	   }
                     dialog.dismiss();
                }
             })
            .setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
             }).show();
    		
    	}else{
    		// NiMH or NiCd in any mode other than 3 or 4 needs no extra input and is sent at once.
    		if(Config.D100con||Config.D200con)
		       	   	statdata_D100();
			       	   		else{
			            		if(Config.w1000con)
			        					statdata();
			        			else
				            			statdataB6();
			       	   		}
			}	
		}else{
			// Any other battery type is sent immediately with the stored settings.
			if(Config.D100con||Config.D200con)
		       	   	statdata_D100();
			            		else{
			            			if(Config.w1000con)
			        					statdata();
			        			else
				            			statdataB6();
			            		}
			}
		
	}
	/**
	 * Created with the activity on the main thread and used only to schedule the refresh runnable,
	 * so removeCallbacks on it cancels the whole refresh chain.
	 */
	Handler handler = new Handler();
	private TextView modelview;
	private TextView capview;
	private TextView timeview;
	private TextView volview;
	private TextView curview;
	private TextView exttempview;
	private TextView inttempview;

	private graphicview gview;
	/**
	 * 0 while the data page is shown and 1 while the graph is shown. The runnable uses it to
	 * choose between updateData and a graph redraw.
	 */
	private int curPage = 0;
	ProgressBar progressBar;
	/**
	 * Refresh loop. Each run reposts itself after 1000 ms, then updates the title and either the
	 * data labels or the graph. It keeps running until removeCallbacks is called, which happens in
	 * loadDataPage before a new chain starts, in the back button handlers and in onDestroy.
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run() {		
			
			// For D100/D200, a work mode of 128 or more is an error decoded by AnalyErr_D100, and
			// 4 means complete. The other chargers use their own codes, shown in the else branch.
			if(Config.D100con||Config.D200con){
				if(Config.channel==2){
				if(Config.devs.get(Config.curDev).workMode2>=128){
			
					
					AnalyErr_D100();
				}
				else
				  
					if(Config.devs.get(Config.curDev).workMode2 == 4){
						titleview.setText(getResources().getString(R.string.complete));
						
					}else{
					titlename();
					}
				modelview.setText(Config.typeListD100[Config.devs.get(Config.curDev).CurBattery2]);
				}else if(Config.channel==1){
					if(Config.devs.get(Config.curDev).workMode1>=128){
						
						AnalyErr_D100();
					}else
						if(Config.devs.get(Config.curDev).workMode1 == 4){
							titleview.setText(getResources().getString(R.string.complete));
						
						}else if(Config.devs.get(Config.curDev).workMode1 == 1||Config.devs.get(Config.curDev).workMode1 == 2){
						titlename();
						}

						
					modelview.setText(Config.typeListD100[Config.devs.get(Config.curDev).CurBattery1]);
				}
				
				// When Config.channel is neither 1 nor 2, this repost is the only thing the
				// D100/D200 branch does.
				handler.postDelayed(this, 1000);
			}else{
				// Other chargers use work mode 4 for an error, decoded by AnalyErr, and 3 for
				// complete. Modes 1 and 2 refresh the mode title, and any other value leaves it
				// unchanged.
				if(Config.devs.get(Config.curDev).workMode1 == 4){
					AnalyErr();					
				}else if(Config.devs.get(Config.curDev).workMode1 == 3){
					titleview.setText(getResources().getString(R.string.complete));
					
				}else if(Config.devs.get(Config.curDev).workMode1 == 1||Config.devs.get(Config.curDev).workMode1 == 2){
				titlename();
				}

			handler.postDelayed(this, 1000);
			}
			// The graph is redrawn only when the current channel's volitem count is above 0.
			// Otherwise the graph page is left as it is.
			if(curPage == 0){
			    updateData();				
			}else{
			    if(Config.channel == 2 && Config.devs.get(Config.curDev).volitem2>0){
				gview.invalidate();
			    }else if(Config.channel == 1 && Config.devs.get(Config.curDev).volitem1>0){
				gview.invalidate();					
			    }
			}
		}		
	};
	/**
	 * Message codes: START_WORK_COMPLETED opens the data page, STOP_WORK_COMPLETED returns to the
	 * start page, and WORK_ERROR shows the current error text using the decoder for the connected
	 * family.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                // 根据不同消息类型刷新UI
                switch(msg.what) {
	                case Config.START_WORK_COMPLETED:{
	                		loadDataPage();
	                		break;
	                }
	                case Config.STOP_WORK_COMPLETED:{
	                	showMainView();
	                	break;
	                }
	                case Config.WORK_ERROR:{
				if(!Config.D100con && ! Config.D200con){
					
					AnalyErr();
				}
				else
				{
					
					AnalyErr_D100();
				}	
					break;
	                }
                }
        }
	};
	/**
	 * Fills the data page labels from the current device. Non-D100/D200 chargers show channel 1
	 * values. D100/D200 show the current channel and also set the title for an error (work mode
	 * 128 or more) or completion (4). Runtime is in seconds and becomes hh:mm:ss; for example 3725
	 * gives 01:02:05.
	 */
	private void updateData(){
		if(!Config.D100con && ! Config.D200con){
			modelview.setText(
					Config.D100con||Config.D200con?Config.typeListD100[Config.devs.get(Config.curDev).CurBattery1]:
					(Config.w1000con?Config.typeList1000W[Config.devs.get(Config.curDev).CurBattery1]:
				            				Config.typeListB6[Config.devs.get(Config.curDev).CurBattery1])
			);
			capview.setText(Integer.toString(Config.devs.get(Config.curDev).Capability1)+"mAh");
			String tmpStr = String.format("%02d:%02d:%02d",Config.devs.get(Config.curDev).runTime1/3600,
					(Config.devs.get(Config.curDev).runTime1%3600)/60, Config.devs.get(Config.curDev).runTime1%60);
			timeview.setText(tmpStr);
			// Voltage is held in thousandths and shown with two decimals. 12345 gives 12, then 3,
			// then 4, so "12.34  V"; the last digit is dropped, not rounded.
			volview.setText(Integer.toString(Config.devs.get(Config.curDev).Voltage1/1000)+"."+
					Integer.toString(Config.devs.get(Config.curDev).Voltage1%1000/100)+
					Integer.toString(Config.devs.get(Config.curDev).Voltage1%100/10)+"  V");
			if(Config.w1000con){
				// On 1000W the live current uses mA for Micro Chg and Micro Store and amps for
				// every other mode, the same format as the start page label.
				if(Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Micro Chg")||
                        Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1].equals("Micro Store")){
                    curview.setText(Config.devs.get(Config.curDev).Current1+"  mA");
                }else{
                    curview.setText(Integer.toString(Config.devs.get(Config.curDev).Current1/1000)+"."+
                	Integer.toString(Config.devs.get(Config.curDev).Current1%1000/100) + "  A");
                }
            	}else{
            		curview.setText(Integer.toString(Config.devs.get(Config.curDev).Current1/1000)+"."+
                    	Integer.toString(Config.devs.get(Config.curDev).Current1%1000/100) + "  A");
            		}
			// Both temperatures are shown as the stored integer followed by the degree Celsius
			// sign.
			exttempview.setText(Integer.toString(Config.devs.get(Config.curDev).ExtTem1)+"  \u2103");
			inttempview.setText(Integer.toString(Config.devs.get(Config.curDev).IntTem1)+"  \u2103");
			
		}else{
			if(Config.channel == 2){
				
				if(Config.devs.get(Config.curDev).workMode2>=128){
					
					AnalyErr_D100();}
				else
				  if(Config.devs.get(Config.curDev).workMode2 == 4){
					titleview.setText(getResources().getString(R.string.complete));
					
				}
				modelview.setText(Config.typeListD100[Config.devs.get(Config.curDev).CurBattery2]);
				capview.setText(Integer.toString(Config.devs.get(Config.curDev).Capability2)+"mAh");
				String tmpStr = String.format("%02d:%02d:%02d",Config.devs.get(Config.curDev).runTime2/3600,
						(Config.devs.get(Config.curDev).runTime2%3600)/60, Config.devs.get(Config.curDev).runTime2%60);
				timeview.setText(tmpStr);
				volview.setText(Integer.toString(Config.devs.get(Config.curDev).Voltage2/1000)+"."+
						Integer.toString(Config.devs.get(Config.curDev).Voltage2%1000/100)+
						Integer.toString(Config.devs.get(Config.curDev).Voltage2%100/10)+"  V");
				curview.setText(Integer.toString(Config.devs.get(Config.curDev).Current2/1000)+"."+
						Integer.toString(Config.devs.get(Config.curDev).Current2%1000/100)+"  A");
				exttempview.setText(Integer.toString(Config.devs.get(Config.curDev).ExtTem2)+"  \u2103");
				inttempview.setText(Integer.toString(Config.devs.get(Config.curDev).IntTem2)+"  \u2103");
			}else if(Config.channel == 1){
				
				if(Config.devs.get(Config.curDev).workMode1>=128){
					
					AnalyErr_D100();
				}else
				if(Config.devs.get(Config.curDev).workMode1 == 4){
					titleview.setText(getResources().getString(R.string.complete));
					
				}
				modelview.setText(Config.typeListD100[Config.devs.get(Config.curDev).CurBattery1]);
				capview.setText(Integer.toString(Config.devs.get(Config.curDev).Capability1)+"mAh");
				String tmpStr = String.format("%02d:%02d:%02d",Config.devs.get(Config.curDev).runTime1/3600,
						(Config.devs.get(Config.curDev).runTime1%3600)/60, Config.devs.get(Config.curDev).runTime1%60);
				timeview.setText(tmpStr);
				volview.setText(Integer.toString(Config.devs.get(Config.curDev).Voltage1/1000)+"."+
						Integer.toString(Config.devs.get(Config.curDev).Voltage1%1000/100)+
						Integer.toString(Config.devs.get(Config.curDev).Voltage1%100/10)+"  V");
				curview.setText(Integer.toString(Config.devs.get(Config.curDev).Current1/1000)+"."+
						Integer.toString(Config.devs.get(Config.curDev).Current1%1000/100)+"  A");
				exttempview.setText(Integer.toString(Config.devs.get(Config.curDev).ExtTem1)+"  \u2103");
				inttempview.setText(Integer.toString(Config.devs.get(Config.curDev).IntTem1)+"  \u2103");
			}
		}
	}
	/**
	 * Maps the two-byte errcode1 of non-D100/D200 chargers to a message in titleview. With byte 1
	 * zero, byte 0 selects codes 1 to 6; with byte 0 zero, byte 1 selects codes 11 to 18, so {0,
	 * 13} gives BALANCE_CONNECTER_ERROR. An unknown code in either switch gives CONNECTION_BREAK,
	 * including {0, 0}, which the first test matches. Only when both bytes are non-zero does the
	 * generic ERROR text stay.
	 */
	public void AnalyErr(){
		String error = getResources().getString(R.string.ERROR);
		
		if(Config.devs.get(Config.curDev).errcode1[1] == 0x00){
			switch(Config.devs.get(Config.curDev).errcode1[0]){
					case 0x01:
						error = getResources().getString(R.string.INT_TEMP_TOO_HIGH);
						break;
					case 0x02:
						error = getResources().getString(R.string.EXT_TEMP_TOO_HIGH);
						break;
					case 0x03:
						error = getResources().getString(R.string.DC_IN_TOO_LOW);
						break;
					case 0x04:
						error = getResources().getString(R.string.DC_IN_TOO_HIGH);
						break;
					case 0x05:
						error = getResources().getString(R.string.OVER_TIME_LIMIT);
						break;
					case 0x06:
						error = getResources().getString(R.string.OVER_CAPACITY_LIMIT);
						break;
					default:
						error = getResources().getString(R.string.CONNECTION_BREAK);
						break;
			}
		}else if(Config.devs.get(Config.curDev).errcode1[0] == 0x00){
				switch(Config.devs.get(Config.curDev).errcode1[1]){
					case 11:	
						error = getResources().getString(R.string.CONNECTION_BREAK);
						break;
					// Code 12 falls through to 15, so both show CELL_NUMBER_ERROR.
					case 12:
						
					case 15:
						error = getResources().getString(R.string.CELL_NUMBER_ERROR);
						break;
					case 13:
						error = getResources().getString(R.string.BALANCE_CONNECTER_ERROR);
						break;
					case 14:
						error = getResources().getString(R.string.NO_BATTERY);
						break;
					case 16:
						error = getResources().getString(R.string.CONNECTION_ERROR);
						break;
					case 17:
						error = getResources().getString(R.string.BATTERY_WAS_FULL);
						break;
					case 18:
						error = getResources().getString(R.string.NOT_NEED_CHARGE);
						break;
					default:
						error = getResources().getString(R.string.CONNECTION_BREAK);
						break;
				}
				
			}
		titleview.setText(error);
	
	}
	/**
	 * Writes the mode name for the current type into titleview. Non-D100/D200 chargers read
	 * channel 1 fields; D100/D200 read the current channel. Types 0 to 3, 4 to 5 and 6 each have
	 * their own names, and a type or mode outside these leaves the title unchanged. The orders
	 * differ by family: mode 1 on types 0 to 3 is Discharge for other chargers but Fast for
	 * D100/D200.
	 */
	public  void titlename(){
		if(!Config.D100con&&!Config.D200con){
			if(Config.devs.get(Config.curDev).CurBattery1 == 1||Config.devs.get(Config.curDev).CurBattery1 == 2||Config.devs.get(Config.curDev).CurBattery1 == 3||Config.devs.get(Config.curDev).CurBattery1 == 0){
				switch(Config.devs.get(Config.curDev).modepos1){
					case 0:
						titleview.setText("Charge");					
						break;
					case 1:
						titleview.setText("Discharge");
						break;
					case 2:
						titleview.setText("Storage");
						break;
					case 3:
						titleview.setText("Fase CHG");
						break;
					case 4:
						titleview.setText("Balance Charge");
						break;
					case 5:
                        titleview.setText("Micro Chg");
                        break;
                    case 6:
                        titleview.setText("Micro Store");
                        break;
					default:
						break;
				}
			}else if(Config.devs.get(Config.curDev).CurBattery1 == 4||Config.devs.get(Config.curDev).CurBattery1 == 5){
				switch(Config.devs.get(Config.curDev).modepos1){
				case 0:
					titleview.setText("Charge");
					break;
				case 1:
					titleview.setText("Auto Charge");
					break;
				case 2:
					titleview.setText("Discharge");
					break;
				case 3:
					titleview.setText("Re-Peak");
					break;
			
				case 4:
					titleview.setText("Cycle");
					break;
				default:
					break;
			}
			}else if(Config.devs.get(Config.curDev).CurBattery1 == 6){
				switch(Config.devs.get(Config.curDev).modepos1){
				case 0:
					titleview.setText("Charge");
					break;
				case 1:
					titleview.setText("Discharge");
					break;
				default:
					break;
			}
			}
		}	else{
			// With D100/D200 and a Config.channel other than 1 or 2, the title is not touched.
			if(Config.channel == 2){
				if(Config.devs.get(Config.curDev).CurBattery2 == 1||Config.devs.get(Config.curDev).CurBattery2 == 2||
						Config.devs.get(Config.curDev).CurBattery2 == 3||Config.devs.get(Config.curDev).CurBattery2 == 0){
				switch(Config.devs.get(Config.curDev).modepos2){
				case 0:
					titleview.setText("Charge");					
					break;
				
				case 1:
					titleview.setText("Fast");
					break;
				
				case 2:
					titleview.setText("Storage");
					break;
				case 3:
					titleview.setText("Discharge");
					break;
				case 4:
					titleview.setText("Balance Charge");
					break;
				default:
					break;
				}
			}else if(Config.devs.get(Config.curDev).CurBattery2 == 4||Config.devs.get(Config.curDev).CurBattery2 == 5){
				switch(Config.devs.get(Config.curDev).modepos2){
				case 0:
					titleview.setText("Charge");
					break;
				case 1:
					titleview.setText("AUTO");
					break;
				case 2:
					titleview.setText("Discharge");
					break;
				case 3:
					titleview.setText("Re-peak");
					break;
				
				
				case 4:
					titleview.setText("Cycle");
					break;				
				
				default:
					break;
			}
			}else if(Config.devs.get(Config.curDev).CurBattery2 == 6){
				switch(Config.devs.get(Config.curDev).modepos2){
				case 0:
					titleview.setText("Charge");
					break;
				case 1:
					titleview.setText("Discharge");
					break;
				default:
					break;
			}
			}
		}else if(Config.channel == 1){
			if(Config.devs.get(Config.curDev).CurBattery1 == 1||Config.devs.get(Config.curDev).CurBattery1 == 2||
					Config.devs.get(Config.curDev).CurBattery1 == 3||Config.devs.get(Config.curDev).CurBattery1 == 0){
			switch(Config.devs.get(Config.curDev).modepos1){
			case 0:
				titleview.setText("Charge");					
				break;
			
			case 1:
				titleview.setText("Fast");
				break;
			
			case 2:
				titleview.setText("Storage");
				break;
			case 3:
				titleview.setText("Discharge");
				break;
			case 4:
				titleview.setText("Balance Charge");
				break;
			default:
				break;
			}
		}else if(Config.devs.get(Config.curDev).CurBattery1 == 4||Config.devs.get(Config.curDev).CurBattery1 == 5){
			switch(Config.devs.get(Config.curDev).modepos1){
			case 0:
				titleview.setText("Charge");
				break;
			case 1:
				titleview.setText("AUTO");
				break;
			case 2:
				titleview.setText("Discharge");
				break;
			case 3:
				titleview.setText("Re-peak");
				break;
			
			
			case 4:
				titleview.setText("Cycle");
				break;				
			
			default:
				break;
		}
		}else if(Config.devs.get(Config.curDev).CurBattery1 == 6){
			switch(Config.devs.get(Config.curDev).modepos1){
			case 0:
				titleview.setText("Charge");
				break;
			case 1:
				titleview.setText("Discharge");
				break;
			default:
				break;
		}
		}
	}
		}
	}
	/**
	 * Shows the D100/D200 error for the current channel, read from byte 0 of errcode2 on channel 2
	 * and of errcode1 otherwise. Values 0x80 to 0x8D map in order to error1 to error14, so 0x83
	 * gives error4, and any other value keeps the generic ERROR text. Callers use it when the work
	 * mode is 128 or more.
	 */
	public void AnalyErr_D100(){
		String error = getResources().getString(R.string.ERROR);
		if(Config.channel==2){
			switch(Config.devs.get(Config.curDev).errcode2[0]){
			case 0x80:
				error = getResources().getString(R.string.error1);
				break;
			case 0x81:
				error = getResources().getString(R.string.error2);
				break;
			case 0x82:
				error = getResources().getString(R.string.error3);
				break;
			case 0x83:
				error = getResources().getString(R.string.error4);
				break;
			case 0x84:
				error = getResources().getString(R.string.error5);
				break;
			case 0x85:
				error = getResources().getString(R.string.error6);
				break;
			case 0x86:
				error = getResources().getString(R.string.error7);
				break;
			case 0x87:
				error = getResources().getString(R.string.error8);
				break;
			case 0x88:
				error = getResources().getString(R.string.error9);
				break;
			case 0x89:
				error = getResources().getString(R.string.error10);
				break;
			case 0x8A:
				error = getResources().getString(R.string.error11);
				break;
			case 0x8B:
				error = getResources().getString(R.string.error12);
				break;
			case 0x8C:
				error = getResources().getString(R.string.error13);
				break;
			case 0x8D:
				error = getResources().getString(R.string.error14);
				break;
			default:
				break;
			
			}
		}else{
			switch(Config.devs.get(Config.curDev).errcode1[0]){
			case 0x80:
				error = getResources().getString(R.string.error1);
				break;
			case 0x81:
				error = getResources().getString(R.string.error2);
				break;
			case 0x82:
				error = getResources().getString(R.string.error3);
				break;
			case 0x83:
				error = getResources().getString(R.string.error4);
				break;
			case 0x84:
				error = getResources().getString(R.string.error5);
				break;
			case 0x85:
				error = getResources().getString(R.string.error6);
				break;
			case 0x86:
				error = getResources().getString(R.string.error7);
				break;
			case 0x87:
				error = getResources().getString(R.string.error8);
				break;
			case 0x88:
				error = getResources().getString(R.string.error9);
				break;
			case 0x89:
				error = getResources().getString(R.string.error10);
				break;
			case 0x8A:
				error = getResources().getString(R.string.error11);
				break;
			case 0x8B:
				error = getResources().getString(R.string.error12);
				break;
			case 0x8C:
				error = getResources().getString(R.string.error13);
				break;
			case 0x8D:
				error = getResources().getString(R.string.error14);
				break;
			default:
				break;
			}
		}
		
		titleview.setText(error);
	}
	
	
	/**
	 * Switches to the live data page, binds its views, sets the title from the current state and
	 * starts the one-second refresh. It is reached from onResume, from the start page's Detail
	 * button, from a START_WORK_COMPLETED message and from the graph page's data button. Its back
	 * button sends CMD_STOP_WORK and returns to the start page.
	 */
	public void loadDataPage(){
		curPage = 0;
		setContentView(R.layout.realdata);
		TextView exclamation  = (TextView)findViewById(R.id.textView21);
		gallery = (RadioGroup)findViewById(R.id.gallery);
		first_gallery = (RadioButton)findViewById(R.id.first_gallery);
		second_gallery = (RadioButton)findViewById(R.id.second_gallery);
		galleryly = (LinearLayout)findViewById(R.id.galleryly);
		realdata = findViewById(R.layout.realdata);
		titleview  = (TextView)findViewById(R.id.titleview);
		Button btngraphic  = (Button)findViewById(R.id.btngraphic);
		// This local btncells hides the field of the same name, so the listener and checks below
		// enable or disable the data page's button, not the start page's.
		final Button btncells   = (Button)findViewById(R.id.btncells);
		Button btnback   = (Button)findViewById(R.id.btnback);
		modelview  = (TextView)findViewById(R.id.modelview);
		capview  = (TextView)findViewById(R.id.capview);
		timeview  = (TextView)findViewById(R.id.timeview);
		volview  = (TextView)findViewById(R.id.volview);
		curview  = (TextView)findViewById(R.id.curview);
		exttempview  = (TextView)findViewById(R.id.exttempview);
		inttempview  = (TextView)findViewById(R.id.inttempview);
		devname = (TextView)findViewById(R.id.choosedev);
		devname.setText(Config.devs.get(Config.curDev).m_name);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		if(Config.D100con || Config.D200con){
			galleryly.setVisibility(View.VISIBLE);
		}else{	
			galleryly.setVisibility(View.GONE);
		}
				// The checked button is set before the listener below is registered, so unlike in
				// showMainView this does not start a channel switch.
				if(Config.channel == 1) first_gallery.setChecked(true);
				else second_gallery.setChecked(true);
				
		   // Switching to a busy channel stays on the data page, clears the gallery flag and
		   // enables the cells button by type. Switching to an idle channel goes back to the start
		   // page through showMainView and sets the flag. Either way ChargerCtrlActivity is told
		   // through yesClick or noClick, and updateData runs last.
		   gallery.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){   
		       
		    public void onCheckedChanged(RadioGroup group, int checkedId) {     
		            if(checkedId == first_gallery.getId()){   
		            	Config.channel = 1;
		            	if(Config.devs.get(Config.curDev).workMode1!=0){
		            		Config.gallery1 = false;
		            		// The cells button, which opens graph type 2, is enabled only for
		            		// types 0 to 3.
		            		if(Config.devs.get(Config.curDev).CurBattery1 == 0||Config.devs.get(Config.curDev).CurBattery1 == 1||Config.devs.get(Config.curDev).CurBattery1 == 2||Config.devs.get(Config.curDev).CurBattery1 == 3){
		            			btncells.setEnabled(true);
		            		}else{
		            			btncells.setEnabled(false);
		            		}
		            	}else{
		            		showMainView();
		            		Config.gallery1 = true;
		            	}		            	
		            	if(Config.gallery1){
							ChargerCtrlActivity.yesClick();
						}else{
							ChargerCtrlActivity.noClick();
						}
		            	updateData();
		            }  
		            else if(checkedId == second_gallery.getId()){
		            	Config.channel = 2;		            	
		            	if(Config.devs.get(Config.curDev).workMode2!=0){
		            		Config.gallery2 = false;
		            		if(Config.devs.get(Config.curDev).CurBattery2 == 0||Config.devs.get(Config.curDev).CurBattery2 == 1||Config.devs.get(Config.curDev).CurBattery2 == 2||Config.devs.get(Config.curDev).CurBattery2 == 3){
		            			btncells.setEnabled(true);
		            		}else{
		            			btncells.setEnabled(false);
		            		}
		            	}else{
		            		showMainView();
		            		Config.gallery2 = true;
		            	}	
		            	if(Config.gallery2){
											ChargerCtrlActivity.yesClick();										
						}else{
							ChargerCtrlActivity.noClick();							
						}
		            	updateData();
		            }     
		        }  
		    });  
		if(Config.channel == 2){
			if(Config.devs.get(Config.curDev).CurBattery2 == 0||Config.devs.get(Config.curDev).CurBattery2 == 1||Config.devs.get(Config.curDev).CurBattery2 == 2||Config.devs.get(Config.curDev).CurBattery2 == 3){
				btncells.setEnabled(true);
				}else{
				btncells.setEnabled(false);
				}
			// On channel 2, an error (128 or more) or completion (4) replaces the mode title;
			// otherwise titlename sets it.
			if(Config.devs.get(Config.curDev).workMode2>=128)
			{
				
				AnalyErr_D100();
				}
			else  if(Config.devs.get(Config.curDev).workMode2 == 4){
				titleview.setText(getResources().getString(R.string.complete));
				
			}else{
			titlename();
			}
			
		}else if(Config.channel == 1){
			if(Config.devs.get(Config.curDev).CurBattery1 == 0||Config.devs.get(Config.curDev).CurBattery1 == 1||Config.devs.get(Config.curDev).CurBattery1 == 2||Config.devs.get(Config.curDev).CurBattery1 == 3){
				btncells.setEnabled(true);
			}else {
				btncells.setEnabled(false);
			}
			if(Config.devs.get(Config.curDev).workMode1>=128)
			{
				
				AnalyErr_D100();
				}
			else   if(Config.devs.get(Config.curDev).workMode1 == 4){
				titleview.setText(getResources().getString(R.string.complete));
				
			}else{
				if(titleview.getText().toString() == null){
					titleview.setText("");
				}else{
					titlename();
				}
			}
		}else{
			// For a channel other than 1 or 2, channel 1 fields are read with the non-D100 codes:
			// 4 is an error, 3 is complete, and otherwise the mode label comes from the 1000W or
			// B6 list.
			if(Config.devs.get(Config.curDev).CurBattery1 == 0||Config.devs.get(Config.curDev).CurBattery1 == 1||Config.devs.get(Config.curDev).CurBattery1 == 2||Config.devs.get(Config.curDev).CurBattery1 == 3){
				btncells.setEnabled(true);
			}else {
				btncells.setEnabled(false);
			}
			if(Config.devs.get(Config.curDev).workMode1 == 4){
				AnalyErr();					
			}else if(Config.devs.get(Config.curDev).workMode1 == 3){
				titleview.setText(getResources().getString(R.string.complete));
				
			}else
			
			titleview.setText(
					Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]:
					Config.modeListB6[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]);			
		}
		
		// The labels are filled once now so the page is complete before the first refresh a second
		// later.
		updateData();
		
		// Removing any pending run first keeps a single refresh chain. Without it, each
		// loadDataPage would add another chain and the labels would refresh several times a
		// second.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000);
		
		btngraphic.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loadGraphic(1);	
				
			}
		});	
		
		btncells.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loadGraphic(2);	
				
			}
		});	
		if(!Config.D100con && ! Config.D200con){
			btnback.setOnClickListener(new Button.OnClickListener() {
		
				@Override
				public void onClick(View arg0) {
					// CMD_STOP_WORK goes to the app handler with the device address under "url". The
					// refresh task is removed before the view is replaced.
					Message msg = new Message();
					Bundle b = new Bundle();
					msg.what = Config.CMD_STOP_WORK;
					b.putString("url", Config.devs.get(Config.curDev).m_ip);
					msg.setData(b);
					//发送消息
					Config.appHandler.sendMessage(msg);
					
					handler.removeCallbacks(runnable);
					showMainView();
				}
			});
		}else{
			btnback.setOnClickListener(new Button.OnClickListener() {
			
				@Override
				public void onClick(View arg0) {
					// The progress bar stays visible until showMainView replaces the layout two
					// seconds later.
					progressBar.setVisibility(View.VISIBLE);
					Message msg = new Message();
					Bundle b = new Bundle();
					msg.what = Config.CMD_STOP_WORK;
					b.putString("url", Config.devs.get(Config.curDev).m_ip);
					msg.setData(b);
					//发送消息
					Config.appHandler.sendMessage(msg);

					handler.removeCallbacks(runnable);
					// D100/D200 shows the progress bar and waits 2000 ms after sending CMD_STOP_WORK before
					// returning to the start page.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							showMainView();
						}
					}, 2000);
				}
			});
		}
	}
	
	/**
	 * Switches to the graph page and points titleview at that page's title, so the refresh loop
	 * keeps updating it. type goes to the graph view: 1 from the graph button, 2 from the cells
	 * button. curPage 1 makes the runnable redraw the graph instead of calling updateData, and the
	 * chain started by loadDataPage keeps running. The data button returns through loadDataPage.
	 */
	private void loadGraphic(int type){
		curPage = 1;
		setContentView(R.layout.graphview);
		gview = (graphicview)findViewById(R.id.graphicview1);
		Button btndata = (Button)findViewById(R.id.databtn);
		titleview = (TextView)findViewById(R.id.chargetitle);
		
		if(Config.channel == 2){
			
			if(Config.devs.get(Config.curDev).workMode2>=128){
				AnalyErr_D100();}
			else
			 if(Config.devs.get(Config.curDev).workMode2 == 4){
				titleview.setText(getResources().getString(R.string.complete));
				
			}
			else
			{
			titlename();
			}
			
		}else if(Config.channel == 1){
			if(Config.devs.get(Config.curDev).workMode1>=128){
				AnalyErr_D100();}
			else
			 if(Config.devs.get(Config.curDev).workMode1 == 4){
				titleview.setText(getResources().getString(R.string.complete));
				
			}
			else
			
			{
				
			titlename();
			}
		}else{			
			// For a channel other than 1 or 2 the title follows the non-D100 codes (4 error, 3
			// complete) or shows the mode label from the family's list.
			if(Config.devs.get(Config.curDev).workMode1 == 4){
				 AnalyErr();
				
			}else if(Config.devs.get(Config.curDev).workMode1 == 3){
				titleview.setText(getResources().getString(R.string.complete));
				
			}else
			titleview.setText(	Config.D100con||Config.D200con?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]:
				(Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]:
				Config.modeListB6[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]));
		}
		
		gview.setscreen(type);
		btndata.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loadDataPage();
			}
		});
		
	}
	/**
	 * Builds and sends the 1000W start frame for channel 1. Bytes 0 to 3 hold the start flag, 22,
	 * the control command and the device line; bytes 4 to 6 hold type, cells and mode. Bytes 7 to
	 * 14 hold the charge current, discharge current, cut voltage and charge voltage as high/low
	 * pairs. Byte 23 is the checksum and bytes 24 and 25 stay 0xFF. Each pair is value/256 then
	 * value%256, so 2500 gives 9 and 196; bits above 65535 are lost in the byte cast.
	 */
	private void statdata(){
		byte[] tempByte = new byte[]{(byte) Config.cmd_start_flag,22,(byte) Config.cmd_control_charge,(byte) Config.cmd_device_line,
				(byte) Config.devs.get(Config.curDev).CurBattery1,
				(byte) Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1],
				(byte) Config.devs.get(Config.curDev).modepos1,
				(byte) (Config.charge1[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.charge1[Config.devs.get(Config.curDev).CurBattery1]%256),
				(byte) (Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]%256),
				(byte) (Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1]%256),
				(byte) (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]%256),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
				(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
				(byte) 0xFF,(byte) 0xFF};
		// Only for NiMH and NiCd (types 4 and 5): byte 15 carries the re-peak count in mode 3,
		// and bytes 15 and 16 carry the cdc order and the cycle count in mode 4. Bytes 17 and 18
		// become 0x00, 0x64, which is 100 high/low.
		if(Config.devs.get(Config.curDev).CurBattery1==0x04||Config.devs.get(Config.curDev).CurBattery1==0x05){		
			if(Config.devs.get(Config.curDev).modepos1==3){
				tempByte[15]=((byte)Config.repeak);
			}
			else
			if(Config.devs.get(Config.curDev).modepos1==4){
				tempByte[15]=((byte)Config.cdc);
				tempByte[16]=((byte)Config.cycle);
			}
			tempByte[17]=(byte)0x0;
			tempByte[18]=(byte)0x64;
		}
		// checksum over bytes 2..22
		int sum = 0;
		for(int i = 2;i<23;i++) 
			sum += tempByte[i];
		// Java bytes are signed, but masking the int sum with 0xFF gives the same low byte as an
		// unsigned sum. For example, 0x90 (-112) plus 0x20 (32) is -80, and -80 & 0xFF is 0xB0,
		// which is 144 + 32.
		tempByte[23] = (byte)(sum & 0xFF) ;
		
		// CMD_START_WORK hands the frame to the app handler under "response", together with the target
		// address under "url".
		Message msg = new Message();
		Bundle b = new Bundle();
		msg.what = Config.CMD_START_WORK;
		b.putString("url", Config.devs.get(Config.curDev).m_ip);
		b.putByteArray("response", tempByte);
		msg.setData(b);
		//发送消息
		Config.appHandler.sendMessage(msg);
		
		
		// Logs the whole frame at error level; each builder uses its own numeric tag.
		Log.e("11111111",Arrays.toString(tempByte));
	}
	/**
	 * Builds the same 26-byte frame as statdata, but takes the currents from chargeB6 and
	 * dischargeB6 for channel 1.
	 */
	private void statdataB6(){
		byte[] tempByte = new byte[]{(byte) Config.cmd_start_flag,22,(byte) Config.cmd_control_charge,(byte) Config.cmd_device_line,
				(byte) Config.devs.get(Config.curDev).CurBattery1,
				(byte) Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1],
				(byte) Config.devs.get(Config.curDev).modepos1,
				(byte) (Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.chargeB6[Config.devs.get(Config.curDev).CurBattery1]%256),
				(byte) (Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.dischargeB6[Config.devs.get(Config.curDev).CurBattery1]%256),
				(byte) (Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.cutvoltage[Config.devs.get(Config.curDev).CurBattery1]%256),
				(byte) (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]%256),
				(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
				(byte) 0xFF,(byte) 0xFF};
		// Bytes 13 and 14 are written again with the charge voltage they already hold, except for
		// type 5, where both are cleared to 0.
		if(Config.devs.get(Config.curDev).CurBattery1 != 5){
			tempByte[13] = (byte) (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]/256);
            tempByte[14] = (byte) (Config.chargevoltage[Config.devs.get(Config.curDev).CurBattery1]%256);
		}else{
			tempByte[13] = (byte) 0;
            tempByte[14] = (byte) 0;
		}
		
		// Same re-peak and cycle placement as statdata. It applies only to types 4 and 5, and
		// leaves bytes 15 to 18 at zero for every other type.
		if(Config.devs.get(Config.curDev).CurBattery1==0x04||Config.devs.get(Config.curDev).CurBattery1==0x05){		
			if(Config.devs.get(Config.curDev).modepos1==3){
				tempByte[15]=((byte)Config.repeak);
			}
			else
			if(Config.devs.get(Config.curDev).modepos1==4){
				tempByte[15]=((byte)Config.cdc);
				tempByte[16]=((byte)Config.cycle);
			}
			tempByte[17]=(byte)0x0;
			tempByte[18]=(byte)0x64;
		}
		// checksum over bytes 2..22
		int sum = 0;
		for(int i = 2;i<23;i++) 
			sum += tempByte[i];
		tempByte[23] = (byte)(sum & 0xFF) ;
		
		Message msg = new Message();
		Bundle b = new Bundle();
		msg.what = Config.CMD_START_WORK;
		b.putString("url", Config.devs.get(Config.curDev).m_ip);
		b.putByteArray("response", tempByte);
		msg.setData(b);
		//发送消息
		Config.appHandler.sendMessage(msg);
		
		
		
		Log.e("11111112",Arrays.toString(tempByte));
	}
	/**
	 * Builds the D100/D200 frame. Byte 4 selects the channel (0 for channel 1, 1 otherwise). Bytes
	 * 5 to 11 hold type, cells, mode and the charge and discharge currents as pairs; byte 12 the
	 * cycle count, 13 the rest time, 14 cdc and 15 a fixed 4. Bytes 16 to 21 hold the cut voltage
	 * times cells, the charge voltage and the trickle value as pairs, and 22 the re-peak count.
	 * The array starts from channel 1 fields, and channel 2 overwrites them.
	 */
	private void statdata_D100(){
		// The cut voltage is multiplied by the cell count before the split: 3000 with 4 cells
		// gives 12000, sent as 46 and 224.
		byte[] tempByte = new byte[]{(byte) Config.cmd_start_flag,22,(byte) Config.cmd_control_charge,(byte) Config.cmd_device_line,
				(byte)(Config.channel==1?0x00:0x01),
				(byte) Config.devs.get(Config.curDev).CurBattery1,
				(byte) Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1],
				(byte) Config.devs.get(Config.curDev).modepos1,
				(byte) (Config.charge1[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.charge1[Config.devs.get(Config.curDev).CurBattery1]%256),
				(byte) (Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.discharge1[Config.devs.get(Config.curDev).CurBattery1]%256),
				(byte) (Config.cycle),
				(byte) (Config.devs.get(Config.curDev).restTime1),
				(byte) (Config.cdc),
				(byte) 0x04,
				(byte) (Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1]*Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.cutvoltage_D1001[Config.devs.get(Config.curDev).CurBattery1]*Config.devs.get(Config.curDev).cells1[Config.devs.get(Config.curDev).CurBattery1]%256),
				(byte) (Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1]%256),
				(byte) (Config.trickle1[Config.devs.get(Config.curDev).CurBattery1]/256),
				(byte) (Config.trickle1[Config.devs.get(Config.curDev).CurBattery1]%256),(byte)0x00,(byte)0x00,(byte) 0xFF,(byte) 0xFF};
		if(Config.channel ==2){
			
			tempByte[5] = (byte) Config.devs.get(Config.curDev).CurBattery2;
			tempByte[6] = (byte) Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2];
			tempByte[7] = (byte) Config.devs.get(Config.curDev).modepos2;
			tempByte[8] = (byte) (Config.charge2[Config.devs.get(Config.curDev).CurBattery2]/256);
			tempByte[9] = (byte) (Config.charge2[Config.devs.get(Config.curDev).CurBattery2]%256);
			tempByte[10] = (byte) (Config.discharge2[Config.devs.get(Config.curDev).CurBattery2]/256);
			tempByte[11] = (byte) (Config.discharge2[Config.devs.get(Config.curDev).CurBattery2]%256);
			tempByte[13] = (byte) (Config.devs.get(Config.curDev).restTime2);
			// For types 4 and 5, byte 15 takes the stored charge voltage as a single byte in place
			// of the fixed 4, and bytes 18 and 19 become 0x07, 0xD0, which is 2000 high/low. On
			// channel 1 other types keep the charge voltage pair from the initial array.
			if(Config.devs.get(Config.curDev).CurBattery2==4||Config.devs.get(Config.curDev).CurBattery2==5){
				tempByte[15]=(byte)Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2];
				tempByte[18] = (byte)0x07;
				tempByte[19] = (byte)0xD0;
			}else{
				tempByte[18] = (byte) (Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2]/256);
				tempByte[19] = (byte) (Config.chargevoltage_D1002[Config.devs.get(Config.curDev).CurBattery2]%256);
			}
			tempByte[16] = (byte) (Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2]*Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2]/256);
			tempByte[17] = (byte) (Config.cutvoltage_D1002[Config.devs.get(Config.curDev).CurBattery2]*Config.devs.get(Config.curDev).cells2[Config.devs.get(Config.curDev).CurBattery2]%256);
			tempByte[20] = (byte) (Config.trickle2[Config.devs.get(Config.curDev).CurBattery2]/256);
			tempByte[21] = (byte) (Config.trickle2[Config.devs.get(Config.curDev).CurBattery2]%256);	
			
			
		}else{
			if(Config.devs.get(Config.curDev).CurBattery1==4||Config.devs.get(Config.curDev).CurBattery1==5){
				tempByte[15]=(byte)Config.chargevoltage_D1001[Config.devs.get(Config.curDev).CurBattery1];
				tempByte[18] = (byte)0x07;
				tempByte[19] = (byte)0xD0;
			}
		}
		// Cycle, cdc and re-peak are written after the channel block, so both channels send the
		// same shared Config values.
		tempByte[12] = (byte) (Config.cycle);
		tempByte[14] = (byte) (Config.cdc);
		tempByte[22] = (byte) (Config.repeak);
		
		// checksum over bytes 2..22
		int sum = 0;
		for(int i = 2;i<23;i++) 
			sum += tempByte[i];
		tempByte[23] = (byte)(sum & 0xFF) ;
		
		Message msg = new Message();
		Bundle b = new Bundle();
		msg.what = Config.CMD_START_WORK;
		b.putString("url", Config.devs.get(Config.curDev).m_ip);
		b.putByteArray("response", tempByte);
		msg.setData(b);
		//发送消息
		Config.appHandler.sendMessage(msg);
		
		Log.e("11111113",Arrays.toString(tempByte));
	}
	/**
	 * Shows the family's type list with the current channel's type checked. A pick stores the type
	 * and resets the mode to position 0, so the mode index stays within the new type's list. It
	 * then updates both labels and calls showparm. Only channel 1 sets isClickMode, so only there
	 * can showparm reset the stored current.
	 */
	public void OnType(View v){
		if(Config.channel==2){
			new AlertDialog.Builder(TypeActivity.this)
	        .setTitle("Type")
	        .setSingleChoiceItems(
	        		Config.D100con||Config.D200con?Config.typeListD100:(Config.w1000con?Config.typeList1000W:Config.typeListB6), 
	        		Config.devs.get(Config.curDev).CurBattery2,
	        		new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	Config.devs.get(Config.curDev).CurBattery2 = which;
		        	Config.devs.get(Config.curDev).modepos2 = 0;
		            btnOp.setText(Config.D100con||Config.D200con?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]:
	        			(Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]:
	            		Config.modeListB6[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]));
		            btnType.setText(Config.D100con||Config.D200con?Config.typeListD100[which]:
		            			(Config.w1000con?Config.typeList1000W[which]:Config.typeListB6[which]));
		            dialog.dismiss();
		            showparm();
		        }
		        })
		     .setNegativeButton(getString(R.string.Cancel), null).show();
			}
		else{
			new AlertDialog.Builder(TypeActivity.this)
	        .setTitle("Type")
	        .setSingleChoiceItems(
	        		Config.D100con||Config.D200con?Config.typeListD100:(Config.w1000con?Config.typeList1000W:Config.typeListB6),
	        		Config.devs.get(Config.curDev).CurBattery1,
	        		new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	Config.devs.get(Config.curDev).CurBattery1 = which;
		        	Config.devs.get(Config.curDev).modepos1 = 0;           
		            btnOp.setText(Config.D100con||Config.D200con?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]:
		            	(Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]:
				            Config.modeListB6[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]));
		            btnType.setText(Config.D100con||Config.D200con?Config.typeListD100[which]:
		            	(Config.w1000con?Config.typeList1000W[which]:Config.typeListB6[which]));
		            dialog.dismiss();
		            isClickMode=true;
		            showparm();
		           
		        }
		    })
		     .setNegativeButton(getString(R.string.Cancel), null).show();
		}		
	}
	/**
	 * Shows the mode list of the current channel's type with the current mode checked. A pick
	 * stores the mode position, shows its label on btnOp and refreshes the cells and current
	 * labels. As in OnType, only channel 1 sets isClickMode.
	 */
	public void OnOperation(View v) {
		if(Config.channel==2){
			new AlertDialog.Builder(TypeActivity.this)
			.setTitle("Operation")
			.setSingleChoiceItems(Config.D100con||Config.D200con?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery2]:
				(Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery2]:
				Config.modeListB6[Config.devs.get(Config.curDev).CurBattery2]),
				Config.devs.get(Config.curDev).modepos2,
				 new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Config.devs.get(Config.curDev).modepos2 = which;
				    Operation = Config.D100con||Config.D200con?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]:
				    	(Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]:
				    		Config.modeListB6[Config.devs.get(Config.curDev).CurBattery2][Config.devs.get(Config.curDev).modepos2]);
					if(Config.channel == 1) btnOp.setText(Operation);
					else btnOp.setText(Operation);
					dialog.dismiss();
					showparm();
				}
			})
			.setNegativeButton("Cancel", null).show();
		}
		else{
			new AlertDialog.Builder(TypeActivity.this)
			.setTitle("Operation")
			.setSingleChoiceItems(Config.D100con||Config.D200con?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery1]:
				(Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1]:
				Config.modeListB6[Config.devs.get(Config.curDev).CurBattery1]),
				Config.devs.get(Config.curDev).modepos1,
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Config.devs.get(Config.curDev).modepos1 = which;	
				    Operation = Config.D100con||Config.D200con?Config.modeList_D100[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]:
				    	(Config.w1000con?Config.modeList1000W[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]:
				    		Config.modeListB6[Config.devs.get(Config.curDev).CurBattery1][Config.devs.get(Config.curDev).modepos1]);
					if(Config.channel == 1) btnOp.setText(Operation);
					else btnOp.setText(Operation);
					dialog.dismiss();
					isClickMode=true;
					showparm();
				}
			})
			.setNegativeButton("Cancel", null).show();
		}
	}
	/**
	 * Lists each device name from Config.devs with the current one checked. Picking a different
	 * device makes it current, opens the data page or the start page, sets whether tabs 1 to 3 of
	 * the app's tab host respond to clicks, and asks the app handler for fresh state with
	 * CMD_GET_STATE. Picking the current device only closes the dialog.
	 */
	public void OnSelDev(View v) {
		String names[] = new String[Config.devs.size()];
		for(int i = 0;i < Config.devs.size(); i++)
		{
			names[i] = Config.devs.get(i).m_name;
		}
			
		new AlertDialog.Builder(TypeActivity.this)
        .setTitle("Device")
        .setSingleChoiceItems(names, Config.curDev,
        new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
		       	if(Config.curDev != which)
		       	{
		       		Config.curDev = which;
		       		System.out.printf("cur=%d\n", Config.curDev);
		       		
		       		// Non-D100/D200 chargers whose work mode for the channel is not 2 open the
		       		// data page and lock tabs 1 to 3. D100/D200, or a work mode of 2, open the
		       		// start page and unlock them, which matches onResume, where 2 marks the idle
		       		// state for these chargers.
		       		if((!Config.D100con && ! Config.D200con)&&(Config.channel==2?Config.devs.get(Config.curDev).workMode2:Config.devs.get(Config.curDev).workMode1) != 2){
		       			loadDataPage();
		       			for(int i = 1; i < 4; i++)
		       				Config.theApp.tabHost.getTabWidget().getChildAt(i).setClickable(false);
		       		}
		       		else{
		       			showMainView();
		       			for(int i = 1; i < 4; i++)
		       				Config.theApp.tabHost.getTabWidget().getChildAt(i).setClickable(true);
		       		}
		       	
		       		Config.appHandler.sendEmptyMessage(Config.CMD_GET_STATE);
		        }
		        dialog.dismiss();
	        }})
        .setNegativeButton(getResources().getString(R.string.Cancel), null).show();
		
	}
	@Override
	protected void onResume() {		
		// Runs on every return to the activity. Other chargers show the start page only at work
		// mode 2; D100/D200 show it only when the current channel's work mode is 0. Any other
		// value opens the data page and restarts the refresh loop. With D100/D200 and a channel
		// other than 1 or 2, no page is loaded here.
		super.onResume();

		if(!Config.D100con && ! Config.D200con){
			if(Config.devs.get(Config.curDev).workMode1 == 2){
				showMainView();
			}else{
				loadDataPage();
			}
		}else{
			if(Config.channel==1){
				if(Config.devs.get(Config.curDev).workMode1!=0){
					loadDataPage();
				}else{
					showMainView();
				}
			}else if(Config.channel==2){
				if(Config.devs.get(Config.curDev).workMode2!=0){
					loadDataPage();
				}else{
					showMainView();
				}
			}
		}
		
	}	
	public void OnParam(View v){
		// Switches the app's tab host to tab 1.
		Config.theApp.tabHost.setCurrentTab(1);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	
		
		
	
    @Override
    protected void onStop() {
        super.onStop();
    }
    public void OnRealdataCancel(View v){
		
		// Returns to the start page without sending a stop command to the device.
		showMainView();
	}
}
