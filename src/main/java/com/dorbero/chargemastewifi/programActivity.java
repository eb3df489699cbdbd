/*
 * Lists the stored charging programs of the current device and lets the user start one by tapping
 * it, delete one by long-pressing it, or add one through setActivity. On each resume the screen is
 * rebuilt: getData turns each raw 26-byte record in Config.program_item into a title/detail map,
 * and MyAdapter.setPort narrows those maps to the selected channel when a D100 or D200 is
 * connected. Taps and deletes map the shown row back to a record index by rescanning mData, so
 * mData and the adapter rows must be rebuilt together after any change to Config.program_item.
 */
package com.dorbero.chargemastewifi;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class programActivity extends ListActivity implements AdapterView.OnItemLongClickListener{
	ViewHolder[] holder = new ViewHolder[11];
	/**
	 * Scratch strings that getData overwrites for each record's title and detail text.
	 */
	String t;
	String v;
	ChargerCtrlActivity theApp = new ChargerCtrlActivity();
	/**
	 * One map per stored program, in Config.program_item order, with keys title and listview, plus
	 * aorb only when a D100/D200 is connected.
	 */
	private List<Map<String, Object>> mData;
	private MyAdapter adapter;
	private RadioButton first_gallery;
	private RadioButton second_gallery;
	private RadioGroup gallery;
	private LinearLayout galleryly;
	Button addpbtn;
    private ProgressDialog progressDialog;
    Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	/**
	 * Builds the whole screen and is called from onResume, so every return to this activity
	 * re-reads Config.program_item and picks up programs added in setActivity.
	 */
	private void list()
	{
		setContentView(R.layout.program);
		
		handler = new Handler();
        progressDialog = new ProgressDialog(this);
		
		this.getListView().setOnItemLongClickListener(this);
		
		addpbtn = (Button)findViewById(R.id.addpbtn);
		gallery = (RadioGroup)findViewById(R.id.gallery);
		first_gallery = (RadioButton)findViewById(R.id.first_gallery);
		second_gallery = (RadioButton)findViewById(R.id.second_gallery);
		galleryly = (LinearLayout)findViewById(R.id.galleryly);
		
		 // mData must be filled before the adapter is built, because the MyAdapter constructor
		 // filters it through setPort.
		 mData = getData();
		 adapter = new MyAdapter(this);
	     setListAdapter(adapter);
	     
	     if(Config.D100con || Config.D200con)
	    	 galleryly.setVisibility(View.VISIBLE);
	     else
	    	 galleryly.setVisibility(View.GONE);
	     
	     addpbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Refuses to open the editor once the current group already holds 10 programs:
					// the counter reaches 10 on the tenth matching record, so adding is allowed
					// only with 9 or fewer.
					if(Config.D100con || Config.D200con)
					{
						int g1num = 0;
						int g2num = 0;
						int i;
						for(i=0;i<mData.size();i++)
						{
							if(Config.channel == 1)
							{
								if(mData.get(i).get("aorb").equals("A"))
								{
									if(++g1num >= 10)
									{
										alertnum();
										return;
									}
								}
							}
							else if(Config.channel == 2)
							{
								if(mData.get(i).get("aorb").equals("B"))
								{
									if(++g2num >= 10)
									{
										alertnum();
										return;
									}
								}
							}
						}
					}
					else
					{
						// Without a D100/D200 no map has an aorb key, so get returns null for
						// every record and all programs count toward the limit of 10.
						int i;
						int g1num = 0;
						for(i=0;i<mData.size();i++)
						{
							if(mData.get(i).get("aorb")==null)
							{
								if(++g1num >= 10)
								{
									alertnum();
									return;
								}
							}
						}
					}							

					Intent itn = new Intent();
					itn.setClass(programActivity.this, setActivity.class);
					programActivity.this.startActivity(itn);
				}
			});
	     
	     // Checks the radio button for the current channel; when the other channel's work mode is
	     // nonzero, that other button is made unclickable.
	     if(Config.channel == 1)
	     {
	    	 first_gallery.setChecked(true);
	    	 if(Config.devs.get(Config.curDev).workMode2 != 0)
	    	 {
	    		 second_gallery.setClickable(false);
	    		 adapter.setPort();
	    	 }
	    	 else
	    		 second_gallery.setEnabled(true);
	     }
	     else
	     {
	    	 second_gallery.setChecked(true);
	    	 if(Config.devs.get(Config.curDev).workMode1 != 0)
	    	 {
	    		 first_gallery.setClickable(false);
	    		 adapter.setPort();
	    	 }
	    	 else
	    		 first_gallery.setEnabled(true);
	     }
	     
	     gallery.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){   
		       
			@Override   
			public void onCheckedChanged(RadioGroup group, int checkedId) {   
				if(checkedId == first_gallery.getId()){   
					Config.channel = 1;  
				}else if(checkedId == second_gallery.getId()){   
					Config.channel = 2;  
				}   
				// Re-filters the rows after Config.channel changes, so only that channel's
				// programs are shown.
				adapter.setPort();
			}   
			});	     
	}
	
	public void alertnum()
	{
		new AlertDialog.Builder(programActivity.this)
		.setTitle("Alert").setMessage("Only support 10 groups memory").setPositiveButton("OK", null).show();
	}
	
	@Override
	protected void onResume() {
		list();
		super.onResume();
	}
	
	/**
	 * Titles pair a type name and a mode name, looked up by record bytes 5 and 7 for D100/D200 or
	 * bytes 4 and 6 otherwise, in the name tables of the connected device.
	 */
	private List<Map<String, Object>> getData() {
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();		
		
		for (int i = 0; i < Config.program_num; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String modelist;
			
			if(Config.D100con || Config.D200con)
			{
				modelist = Config.modeList_D100[Config.program_item[i][5]][Config.program_item[i][7]];
			}
			else
			{
				if(Config.w1000con)
					modelist = Config.modeList1000W[Config.program_item[i][4]][Config.program_item[i][6]];
				else				
					modelist = Config.modeListB6[Config.program_item[i][4]][Config.program_item[i][6]];
			}
			
			t = String.format("%s     %s", Config.D100con||Config.D200con?Config.typeListD100[Config.program_item[i][5]]:(Config.w1000con?Config.typeList1000W[Config.program_item[i][4]]:Config.typeListB6[Config.program_item[i][4]]),modelist);
			map.put("title", t); 
			
			if(!Config.D100con && !Config.D200con)
			{
				if(modelist.equals("Discharge"))
				{
					// Current is a big-endian 16-bit value from bytes 9 and 10, shown as amps with
					// one decimal: bytes 0x05 and 0xDC give 1500, which is printed as 1.5A.
					short Cur = (short) (Config.program_item[i][10] & 0xff);			
					Cur += (short)((Config.program_item[i][9] & 0xff) * 256);
					v = String.format("cells: %d disCurrent: %d.%dA", Config.program_item[i][5], Cur/1000, ((Cur%1000)/100));
				}else{				
					short Cur = (short) (Config.program_item[i][8] & 0xff);			
					Cur += (short)((Config.program_item[i][7] & 0xff) * 256);
					v = String.format("cells: %d current: %d.%dA", Config.program_item[i][5], Cur/1000,  (((Cur%1000)/100)));
				}
			}
			else
			{
				// D100/D200 records hold each field one byte later: the cell count is at byte 6,
				// the discharge current at bytes 10 and 11, and any other current at bytes 8 and
				// 9.
				if(modelist.equals("Discharge"))
				{
					short Cur = (short) (Config.program_item[i][11] & 0xff);			
					Cur += (short)((Config.program_item[i][10] & 0xff) * 256);					
					v = String.format("cells: %d disCurrent: %d.%dA", Config.program_item[i][6], Cur/1000,  (((Cur%1000)/100)));
				}else{				
					short Cur = (short) (Config.program_item[i][9] & 0xff);			
					Cur += (short)((Config.program_item[i][8] & 0xff) * 256);					
					v = String.format("cells: %d current: %d.%dA", Config.program_item[i][6], Cur/1000,  (((Cur%1000)/100)));
				}
			}
			
			map.put("listview", v);		
			
			if(Config.D100con || Config.D200con )
			{
				if(Config.program_item[i][4] == 0)
				{
					// Byte 4 tags the record for channel A when it is 0 and for channel B when it
					// is 1.
					map.put("aorb", "A");
				}
				else if(Config.program_item[i][4] == 1)
				{
					map.put("aorb", "B");
				}
			}
			
			list.add(map);
		}
		
		return list;
	}
	
	/**
	 * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView listview;
		public TextView aorb;
		public RelativeLayout item;

	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Rows actually shown: the same map objects as mData, filtered by channel when a D100/D200
		 * is connected and otherwise all of them.
		 */
		private List<Map<String, Object>> temData = new ArrayList<Map<String, Object>>();
		
		private ViewHolder holder;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			setPort();
		}
		
		/**
		 * Rebuilds temData from mData for the current Config.channel and tells the list to redraw;
		 * it runs on construction, on a radio change and from list().
		 */
		public void setPort(){
			temData.clear();
			int i;
			if(Config.D100con || Config.D200con)
			{
				for (i = 0; i < mData.size(); i++) {
					if(Config.channel == 1)
					{
						if (mData.get(i).get("aorb").equals("A")) {
							temData.add(mData.get(i));							
						}
					}
					else if(Config.channel == 2)
					{
						if (mData.get(i).get("aorb").equals("B")) {
							temData.add(mData.get(i));
						}
					}
				}
			}
			else {
				for (i = 0; i < mData.size(); i++) {
					temData.add(mData.get(i));
				}
			}
			
			notifyDataSetChanged();
		}

		public int getCount() {			
			return temData.size();
		}

		public Object getItem(int position) {
			return temData.get(position);
		}

		/**
		 * The id equals the filtered position, and onListItemClick relies on that to find the
		 * record.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listlayout, null);
				holder = new ViewHolder();
				
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				holder.title = (TextView) convertView.findViewById(R.id.listtitle);
				holder.listview = (TextView) convertView.findViewById(R.id.listview);
				holder.aorb = (TextView) convertView.findViewById(R.id.aorb);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText((String) temData.get(position).get("title"));
			holder.listview.setText((String) temData.get(position).get("listview"));
			holder.aorb.setText((String) temData.get(position).get("aorb"));
									
			return convertView;
		}
	}

	
	/**
	 * Offers Delete or Cancel; Delete removes the record behind the pressed row and calls onResume
	 * to rebuild the screen from the shortened Config.program_item. Returning true keeps the press
	 * from also counting as a plain click.
	 */
	public boolean onItemLongClick(AdapterView arg0, View arg1, int pos, long id) 
	{
		System.out.printf("pos = %d  size=%d \r\n", pos, mData.size());
    	
    	new AlertDialog.Builder(programActivity.this)
		.setTitle(getResources().getString(R.string.OPERATION))
		.setItems(new String[] {getResources().getString(R.string.DELETE),getResources().getString(R.string.Cancel) }, 
		new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				if(which == 0)
				{
					delitem(pos);					
					programActivity.this.onResume();
				}					
				dialog.dismiss();
			}
		}).show();
		
    	return true;
	}

	/**
	 * Starts the tapped program. The scan below turns the shown row index into the index i of its
	 * record by counting only rows of the current channel: row 1 on channel B, with tags A, B, A,
	 * B, stops at i=3.
	 */
	protected void onListItemClick(ListView list, View view, int pos, long id) 
	{
		int i;
		int max = 0;
		if(Config.D100con || Config.D200con )
		{
			for (i = 0; i < mData.size(); i++) {
				if(Config.channel == 1)
				{
					if (mData.get(i).get("aorb").equals("A")) {
						if(max == id)
						{
							break;							
						}
						max ++;
					}
				}
				else if(Config.channel == 2)
				{
					if (mData.get(i).get("aorb").equals("B")) {
						if(max == id)
						{
							break;
						}
						max ++;						
					}
				}
			}
		}
		else 
		{
			for (i = 0; i < mData.size(); i++) {
				if(max == pos)
				{
					break;
				}
				max ++;						
			}
			// Without a D100/D200 the row index equals the record index, and the record's bytes 4
			// and 6 are copied into the device's CurBattery1 and modepos1.
			Config.devs.get(Config.curDev).CurBattery1 = Config.program_item[i][4];
			Config.devs.get(Config.curDev).modepos1 = Config.program_item[i][6];
		}
		
		
	   	// The message carries the device IP and the raw 26-byte program record; appHandler handles
	   	// message code CMD_START_WORK.
	   	Message msg = new Message();
	   	Bundle b = new Bundle();
	   	msg.what = Config.CMD_START_WORK;
	   	b.putString("url", Config.devs.get(Config.curDev).m_ip);
	   	b.putByteArray("response", Config.program_item[i]);
	  	msg.setData(b);
	    Config.appHandler.sendMessage(msg);			
		
	    // The progress dialog stays up for 4000 ms until the delayed task below closes it.
	    progressDialog.show();
        // switch back to the first tab once the program has been sent
        handler.postDelayed(new Runnable() {
            public void run() {
            	progressDialog.dismiss();  
                Config.theApp.tabHost.setCurrentTab(0);
            }
        }, 4000);
    }
	
	/**
	 * Finds the record behind the shown row with the same index mapping as onListItemClick,
	 * removes it, then saves the new count and rewrites each remaining record as 52 hex
	 * characters, two per byte, under keys such as Program-d100-0.
	 */
	public void delitem(int pos){
		int i;
		int max = 0;
		if(Config.D100con || Config.D200con )
		{
			for (i = 0; i < mData.size(); i++) {
				if(Config.channel == 1)
				{
					if (mData.get(i).get("aorb").equals("A")) {
						if(max == pos)
						{
							break;
						}
						max ++;
					}
				}
				else if(Config.channel == 2)
				{
					if (mData.get(i).get("aorb").equals("B")) {
						if(max == pos)
						{
							break;
						}
						max ++;						
					}
				}
			}
		}
		else 
		{
			for (i = 0; i < mData.size(); i++) {
				if(max == pos)
				{
					break;
				}
				max ++;						
			}
		}
		
		// shift the following programs down over the deleted one
		for(;i<Config.program_num-1;i++){
			for(int j=0;j<26;j++){
				Config.program_item[i][j] = Config.program_item[i+1][j];
			}
		}
		
		Config.program_num -= 1;
		Config.theApp.saveint(saveName(), Config.program_num);
		for(i=0;i<Config.program_num;i++){
			String str="";
			for(int j=0;j<26;j++){
				str += String.format("%02x", Config.program_item[i][j]);
			}
			
			String key = String.format(saveName()+"-%d", i);
			Config.theApp.savestring(key, str);
		}	
	}
	
	/**
	 * The prefix comes from the first connected-device flag that is true, checked in the order
	 * b6mini, b6ac, b6ac+, D100, D200; with none set it is Program-1000w.
	 */
	private String saveName(){
		return Config.b6minicon ? "Program-b6mini" : (Config.b6accon ? "Program-b6ac" : (Config.b6acAddcon ? "Program-b6ac+" : (Config.D100con?"Program-d100":(Config.D200con?"Program-d200":"Program-1000w"))));
	}
	
}
