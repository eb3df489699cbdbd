/*
 * Shows the current device's Wi-Fi mode and credentials, and sends configuration requests for that
 * device. Every request is a Message posted to Config.netThread's handler, carrying a "url" and a
 * "msg" path in its bundle and mHandler as obj. mHandler gets the answers back: what 1 goes to
 * AnalyMode and what 2 to AnalySignal. Choosing client mode starts a chain: a scan request, then
 * the network list (selsignal), a password prompt (selpass) and SetClient. All methods read and
 * write the shared entry Config.devs.get(Config.curDev).
 */
package com.dorbero.chargemastewifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class netActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Mode selected on screen: 0 is the AP view and any other value the client view. It is copied
	 * from the device in onCreate and written back at the start of OnConfirm.
	 */
	private int curmode = 0;

	TextView tessid, tpasswd;

	LinearLayout layoutap;

	ImageView choosebtn1, choosebtn2;

	Button conbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.netconfig);

		choosebtn1 = (ImageView) findViewById(R.id.imagechoose1);
		choosebtn2 = (ImageView) findViewById(R.id.imagechoose2);
		layoutap = (LinearLayout) findViewById(R.id.layoutap);
		tessid = (TextView) findViewById(R.id.textessid);
		tpasswd = (TextView) findViewById(R.id.textpasswd);
		conbtn = (Button) findViewById(R.id.Confirm);

		// Must run after all findViewById calls, because updateMode dereferences every view field.
		curmode = Config.devs.get(Config.curDev).mode;
		updateMode();

		tessid.setText(Config.devs.get(Config.curDev).m_name);
		tpasswd.setText(Config.devs.get(Config.curDev).m_password);
	}

	/**
	 * Mode 0 shows the first choice image, the AP field panel and the Confirm button. Any other
	 * mode hides those and shows the second choice image instead.
	 */
	private void updateMode() {
		if (curmode == 0) {
			choosebtn1.setVisibility(View.VISIBLE);
			choosebtn2.setVisibility(View.GONE);
			layoutap.setVisibility(View.VISIBLE);
			conbtn.setVisibility(View.VISIBLE);
			layoutap.setVisibility(View.VISIBLE);
		} else {
			choosebtn1.setVisibility(View.GONE);
			choosebtn2.setVisibility(View.VISIBLE);
			conbtn.setVisibility(View.GONE);
			layoutap.setVisibility(View.GONE);
		}
	}

	public void OnAP(View v) {
		curmode = 0;
		updateMode();
	}

	/**
	 * Switching to client mode sends the scan request at once. The network list appears only
	 * later, when the reply reaches mHandler with what 2.
	 */
	public void OnClient(View v) {
		curmode = 1;
		GetSignal();
		updateMode();
	}

	/**
	 * what 2 tags the request so the reply is routed to AnalySignal. mHandler reads the "code" and
	 * "response" extras from that reply's data.
	 */
	public void GetSignal() {
		Message msg = new Message();
		Bundle bundle = new Bundle();

		msg.obj = mHandler;
		msg.what = 2;

		String netmsg = String.format("/cmd=02");
		String url = String.format("http://%s", Config.devs.get(Config.curDev).m_ip);
		bundle.putString("msg", netmsg);
		bundle.putString("url", url);
		msg.setData(bundle);
		Config.netThread.getHandler().sendMessage(msg);
	}

	// escapes quotes and backslashes for use inside a JSON string literal
	private static String escapeJson(String value) {
		// Backslashes are escaped first; otherwise the backslashes added before quotes would be
		// doubled again. Example: a"b\c becomes a\"b\\c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Builds the configuration request from the on-screen SSID and password fields. It is sent
	 * with what 1, so the reply ends in AnalyMode's toast.
	 */
	public void OnConfirm(View v) {
		Config.devs.get(Config.curDev).mode = curmode;
		Message msg = new Message();
		Bundle bundle = new Bundle();

		{
			Config.devs.get(Config.curDev).mode = 0;

			msg.obj = mHandler;
			msg.what = 1;

			// The security value is 0 for an empty password and 2 otherwise. Example: SSID Home
			// and an empty password give {"mode":0,"ssid":"Home","password":"","security":0}.
			String jsonCmd = String.format(
					"{\"mode\":%d,\"ssid\":\"%s\",\"password\":\"%s\",\"security\":%d}",
					Config.devs.get(Config.curDev).mode, escapeJson(tessid.getText().toString()),
					escapeJson(tpasswd.getText().toString()),
					tpasswd.getText().toString().equals("") ? 0 : 2);
			// The JSON is URL-encoded so that its braces, quotes and spaces survive as a query
			// value. This overload of encode uses the platform's default charset.
			String netmsg = String.format("/cmd=01&json=%s",
					URLEncoder.encode(jsonCmd));
			String url = String.format("http://%s",
					Config.devs.get(Config.curDev).m_ip);
			bundle.putString("msg", netmsg);
			bundle.putString("url", url);
			msg.setData(bundle);
			Config.netThread.getHandler().sendMessage(msg);

		}
	}

	/**
	 * A non-200 code returns without opening any dialog. A JSONException stops parsing, but the
	 * dialog still opens with the entries read before the error.
	 */
	public void AnalySignal(int response, String Msg) {

		ArrayList<String> ess = new ArrayList<String>();
		ArrayList<Integer> secu = new ArrayList<Integer>();
		if (response != 200)
			return;

		try {
			JSONArray Ja = new JSONArray(Msg);
			for (int i = 0; i < Ja.length(); i++) {
				JSONObject Job = Ja.getJSONObject(i);
				ess.add(Job.getString("ssid"));
				secu.add(Job.getInt("security"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		selsignal(ess, secu);
	}

	public void selsignal(ArrayList<String> ess, final ArrayList<Integer> secu) {
		// The names are copied into an array for setSingleChoiceItems. The tapped index picks the
		// same position in secu. An empty scan shows a dialog with no items and only Cancel.
		final String c[] = new String[ess.size()];
		for (int i = 0; i < ess.size(); i++) {
			c[i] = ess.get(i);
		}
		new AlertDialog.Builder(this)
				.setTitle("Signal")
				.setSingleChoiceItems(c, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								selpass(c[which], secu.get(which));
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.Cancel), null).show();
	}

	/**
	 * OK sets the device mode to 1 and sends SetClient with the security value taken from the
	 * scan. The password typed here gets no length check, unlike the one in OnSetPass.
	 */
	public void selpass(final String sig, final int security) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.password))
				.setIcon(android.R.drawable.ic_dialog_info);
		final EditText input = new EditText(this);
		builder.setView(input).setPositiveButton(
						getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,	int which) {
								Config.devs.get(Config.curDev).mode = 1;
								SetClient(sig, input.getText().toString(),security);
							}
						})
				.setNegativeButton(getResources().getString(R.string.Cancel),null).show();
	}

	/**
	 * Same request shape and what 1 as OnConfirm, but the mode comes from the device entry and the
	 * security value from the scan.
	 */
	public void SetClient(String ess, String pass, int secu) {
		Message msg = new Message();
		Bundle bundle = new Bundle();

		msg.obj = mHandler;
		msg.what = 1;

		String jsonCmd = String.format(
				"{\"mode\":%d,\"ssid\":\"%s\",\"password\":\"%s\",\"security\":%d}",
				Config.devs.get(Config.curDev).mode, escapeJson(ess), escapeJson(pass), secu);
		String netmsg = String.format("/cmd=01&json=%s",
				URLEncoder.encode(jsonCmd));
		String url = String.format("http://%s",
				Config.devs.get(Config.curDev).m_ip);
		bundle.putString("msg", netmsg);
		bundle.putString("url", url);
		msg.setData(bundle);
		Config.netThread.getHandler().sendMessage(msg);
	}

	/**
	 * The response code is not consulted; the "changed" toast appears for every what 1 reply.
	 */
	public void AnalyMode(int response) {
		Toast toast = Toast.makeText(this,
				getResources().getString(R.string.netchanged),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void OnSetSSID(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.modifyssid))
				.setIcon(android.R.drawable.ic_dialog_info);
		final EditText input = new EditText(this);
		builder.setView(input).
				setPositiveButton(
						getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								tessid.setText(input.getText().toString());
							}
						})
				.setNegativeButton(getResources().getString(R.string.Cancel), null).show();
		// The editor is prefilled with the device's stored name, not the current field text. The
		// cursor is then moved to the end of the text.
		input.setText(Config.devs.get(Config.curDev).m_name);
		CharSequence text = input.getText().toString();
		Spannable spanText = input.getText();
		Selection.setSelection(spanText, text.length());
	}

	public void OnSetPass(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.modifypass))
		.setIcon(android.R.drawable.ic_dialog_info);
        final EditText input= new EditText(this);  
        builder.setView(input).
        setPositiveButton(getResources().getString(R.string.OK),new DialogInterface.OnClickListener(){ 	
            public void onClick(DialogInterface dialog, int which) {
            	// Only passwords of 8 to 32 characters reach the field. Any other length leaves
            	// tpasswd unchanged and says so.
            	if( (input.getText().toString().length()>=8) && (input.getText().toString().length()<=32) ){
            		tpasswd.setText(input.getText().toString());
            	}else{
            		Toast toast = Toast.makeText(netActivity.this, getResources().getString(R.string.passwordlength),Toast.LENGTH_LONG);
            		toast.setGravity(Gravity.CENTER, 0, 0);
            		toast.show();
            	}
            }
        }).
        setNegativeButton(getResources().getString(R.string.Cancel), null).show();
        // Prefilled from the stored password. The length rule is checked only when OK is pressed.
        input.setText(Config.devs.get(Config.curDev).m_password);
        CharSequence text = input.getText().toString();
        Spannable spanText = input.getText();    
        Selection.setSelection(spanText, text.length());  
	}
	
	public void OnBack(View v) {
		finish();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity. So
	 * AnalyMode and AnalySignal, which touch views, run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AnalyMode(msg.getData().getInt("code"));
				break;

			case 2:
				AnalySignal(msg.getData().getInt("code"),
						msg.getData().getString("response"));
			default:
				break;
			}
		}
	};

}
