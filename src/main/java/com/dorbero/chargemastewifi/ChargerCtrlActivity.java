/*
 * Runs a charger session from one tabbed screen. onCreate sizes the plot area into Config, starts
 * a device search and the network thread. Every later request is a frame queued to that thread
 * through SendData. Replies come back as messages to mHandler, which picks a parser by reply kind
 * and by the D100con/D200con flags, and writes the decoded values into the Config.devs entries.
 * The first state reply starts the polling runnables and builds the four tabs; tabs 1 to 3 are
 * then disabled or enabled as work starts and stops, and the state field pairs each start or stop
 * command with the next RESPONSE message.
 */
package com.dorbero.chargemastewifi;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Config.theApp points at the newest instance. Static helpers such as noClick reach the tabs
 * through it, so they work only after initTabHost has run.
 */
public class ChargerCtrlActivity extends TabActivity {
    /**
     * Shown while the search runs, and hidden either by initTabHost or when the search finds no
     * device.
     */
    private ProgressBar progressbar;
    private TextView protext;
    /**
     * Values for state. STATE_NONE means no start or stop reply is awaited.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_START_WORK = 1;
    public static final int STATE_STOP_WORK = 2;

    /**
     * Set just before a start or stop frame is sent, and reset to STATE_NONE by the next RESPONSE
     * whatever that reply answers. A second command sent before the reply makes the reply count
     * for the later command.
     */
    private int state = STATE_NONE;
    netinterface nif;


    /**
     * Time in milliseconds of the last frame SetParam let through. Its starting value of 0 lets
     * the first call pass.
     */
    private long ctime = 0;

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        protext = (TextView) findViewById(R.id.protext);

        // Set before the search starts, so messages and static helpers that go through
        // Config.theApp reach this instance.
        Config.theApp = this;

        // Screen metrics fix the plot box. end_x sits 50 pixels in from the right edge, and taller
        // screens get fixed start_y/end_y values. Screens of 1160 pixels or less keep the Config
        // defaults.
        this.getWindowManager().getDefaultDisplay().getMetrics(Config.dm);
        Config.end_x = Config.dm.widthPixels - 50;
        if (Config.dm.heightPixels > 1850) {
            Config.start_y = 190;
            Config.end_y = 790;
            Config.end_x -= 30;
        } else if (Config.dm.heightPixels > 1160) {
            Config.start_y = 190;
            Config.end_y = 590;
        }
        // MAXPOINT is the plot width in pixels and caps how many voltage samples are kept. HEIGHT
        // is the box height divided by 100 with integer division: 790 − 190 = 600 gives 6, and 590
        // − 190 = 400 gives 4.
        Config.MAXPOINT = (int) (Config.end_x - Config.start_x);
        Config.HEIGHT = (int) (Config.end_y - Config.start_y) / 100;

        // Cleared before SearchDev so the device indices in replies refer to the new search.
        // mHandler is published so the network side can post replies to it.
        Config.devs.clear();
        Config.appHandler = mHandler;
        nif = new netinterface(this, mHandler);
        nif.SearchDev(mHandler);
        // The network thread must be running before the first SendData, because SendData posts to
        // its handler.
        Config.netThread = new NetThread();
        Config.netThread.start();

    }

    /**
     * tabHost stays null until the first state reply builds the tabs, so before that there is
     * nothing to resize. After that, each resume sets the tab bar to 90 dp converted to pixels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (tabHost != null) {
            TabWidget tabWidget = tabHost.getTabWidget();
            ViewGroup.LayoutParams params = tabWidget.getLayoutParams();
            //根据自己工程UI要求设置实际高度
            int h = AppUtil.dip2Px(this, 90);
            params.height = h;
            tabWidget.setLayoutParams(params);
            Log.e("ChargerCtrlActivity", "initTabHost 133\t: " + params.height + "  " + params.width);
        }
    }

    /**
     * Asks every known device for its settings once. It does not repost itself, so it runs once
     * per post from a state reply. In D100con/D200con mode each device gets two requests, with
     * payload 0 and 1.
     */
    Runnable GetSys = new Runnable() {
        @Override
        public void run() {
                for (int i = 0; i < Config.devs.size(); i++) {
                    if (Config.D100con||Config.D200con) {
                        GetSystemConfig_a(Config.devs.get(i).m_ip, Config.devs.get(i).m_id);
                        GetSystemConfig_b(Config.devs.get(i).m_ip, Config.devs.get(i).m_id);
                    } else {
                        GetSystemConfig(Config.devs.get(i).m_ip, Config.devs.get(i).m_id);
                    }
                }
            }
    };

    /**
     * Polls slot A once per second, after a 5 s start delay, until onDestroy removes it. Other
     * models are polled only while isGetData1 is set, and the state and data parsers clear that
     * flag outside working modes. In D100con/D200con mode every device is polled each time.
     */
    Runnable GetData_A = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < Config.devs.size(); i++) {
                if(!Config.D100con&&!Config.D200con){
                    if (Config.devs.get(i).isGetData1) {
                        GetRealData(Config.devs.get(i).m_ip, Config.devs.get(i).m_id);
                    }
                }else{
                    GetRealData_a(Config.devs.get(i).m_ip, Config.devs.get(i).m_id);
                }
            }

            // Reposting at the end makes this a loop on the UI thread; only removeCallbacks stops
            // it.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Polls slot B of every device each second. Only AnalyCurState_D100_b starts it.
     */
    Runnable GetData_B = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < Config.devs.size(); i++) {
                GetRealData_b(Config.devs.get(i).m_ip, Config.devs.get(i).m_id);
            }

            mHandler.postDelayed(this, 1000);
        }

    };
    /**
     * Null until initTabHost runs. The state parsers read null as meaning the tabs are not yet
     * built.
     */
    public TabHost tabHost = null;

    /**
     * The polling runnables repost themselves, so they must be removed here or they keep sending
     * after the activity is gone.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(GetData_A);
        mHandler.removeCallbacks(GetData_B);
        mHandler.removeCallbacksAndMessages(null);
        if (Config.theApp == this) // a newer start has its own thread
            Config.netThread.close();
        super.onDestroy();
    }

    /**
     * Loads stored programs, hides the search indicator and adds the four tabs. Tabs 1 to 3 start
     * unclickable unless the current device's workMode1 is 0 in D100con/D200con mode, or 2 for
     * other models; tab 0 always stays clickable. Callers must have set Config.curDev to a valid
     * index first.
     */
    public void initTabHost() {
        initparameter();

        progressbar.setVisibility(View.GONE);
        protext.setVisibility(View.GONE);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.mainpage);
        rl.setBackgroundResource(0);


        // Setting tabHost here is what makes later state replies skip their first-reply branch.
        tabHost = getTabHost();

        tabHost.addTab(tabHost
                .newTabSpec("tab1")
                .setIndicator(getResources().getString(R.string.CHARGE),
                        getResources().getDrawable(R.drawable.type1))
                .setContent(new Intent(this, TypeActivity.class)));
        tabHost.addTab(tabHost
                .newTabSpec("tab2")
                .setIndicator(getResources().getString(R.string.PARAMETER),
                        getResources().getDrawable(R.drawable.param1))
                .setContent(new Intent(this, ParameterActivity.class)));
        tabHost.addTab(tabHost
                .newTabSpec("tab3")
                .setIndicator(getResources().getString(R.string.PROGRAM),
                        getResources().getDrawable(R.drawable.program1))
                .setContent(new Intent(this, programActivity.class)));
        tabHost.addTab(tabHost
                .newTabSpec("tab4")
                .setIndicator(getResources().getString(R.string.SYSTEM),
                        getResources().getDrawable(R.drawable.system1))
                .setContent(new Intent(this, systemActivity.class)));

        ViewGroup.LayoutParams param = tabHost.getLayoutParams();
        Log.e("ChargerCtrlActivity", "initTabHost 133\t: " + param.height + "  " + param.width);
        if (Config.D100con||Config.D200con) {
            if (Config.devs.get(Config.curDev).workMode1!=0) {
                for (int i = 1; i < 4; i++) {
                    Config.theApp.tabHost.getTabWidget().getChildAt(i).setClickable(false);
                }
            }

        } else {
            if (Config.devs.get(Config.curDev).workMode1!=2) {
                for (int i = 1; i < 4; i++) {
                    Config.theApp.tabHost.getTabWidget().getChildAt(i).setClickable(false);
                }
            }
        }

    }


    /**
     * Reads the stored program list under the key of the first model flag that is set, falling
     * back to the 1000w key. Entry i is stored under key-i as hex text, two characters per byte:
     * "0A1F" fills program_item[i][0] = 10 and program_item[i][1] = 31. A missing entry reads as
     * "" and leaves its row as it was, and a count of 0 reads nothing.
     */
    public void initparameter() {
        // Config.sharedPreferences is assigned here, so the save helpers below work only after
        // this has run.
        Config.sharedPreferences = getSharedPreferences("parameter", Context.MODE_PRIVATE);
        String key;

        if (Config.D100con) key = "Program-d100";
        else if(Config.D200con) key="Program-d200";
        else if(Config.b6minicon) key="Program-b6mini";
        else if(Config.b6accon) key="Program-b6ac";
        else if(Config.b6acAddcon) key="Program-b6ac+";
        else      key = "Program-1000w";

        Config.program_num = Config.sharedPreferences.getInt(key, 0);

        for (int i = 0; i < Config.program_num; i++) {
            String name1 = String.format(key + "-%d", i);
            String fetchedString = Config.sharedPreferences.getString(name1, "");//得到一桢程序的string
            int pos = 0;
            while (pos < fetchedString.length()) {
                String hex_num = fetchedString.substring(pos, pos + 2);
                Config.program_item[i][pos / 2] = (byte) Integer.parseInt(hex_num, 16);
                pos += 2;
            }
        }


    }

    /**
     * commit writes synchronously. Each helper opens its own editor, so every call is a separate
     * write.
     */
    public void savebool(String key, Boolean i) {
        SharedPreferences.Editor e = Config.sharedPreferences.edit();
        e.putBoolean(key, i);
        e.commit();
    }

    public void saveint(String key, int i) {
        SharedPreferences.Editor e = Config.sharedPreferences.edit();
        e.putInt(key, i);
        e.commit();
    }

    public void savestring(String key, String i) {
        SharedPreferences.Editor e = Config.sharedPreferences.edit();
        e.putString(key, i);
        e.commit();
    }


    /**
     * Queues a frame for the network thread as message 2000, with the bytes under "msg" and the
     * target under "url". It returns without waiting, and any reply arrives later on mHandler.
     */
    public static void SendData(String url, byte[] data) {
        Message msg = new Message();
        Bundle b = new Bundle();
        msg.what = 2000;
        b.putByteArray("msg", data);
        b.putString("url", url);
        msg.setData(b);
        Config.netThread.getHandler().sendMessage(msg);
    }


    /**
     * Runs on the UI thread and routes each reply by msg.what. Replies carry the device index
     * under "id" and the raw bytes under "response", which btos turns into unsigned values without
     * the first byte.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Config.STATE_SEARCH:  //搜索设备结束
                    AnalySearchEnd();
                    break;
                case Config.GET_STATE:  //查询设备时应答
                    if (Config.D100con||Config.D200con) {
                        AnalyCurState_D100_a(msg.getData().getInt("id"), btos(msg.getData().getByteArray("response")));
                    } else {
                        AnalyCurState(msg.getData().getInt("id"), btos(msg.getData().getByteArray("response")));
                    }
                    break;
                case Config.GET_REALDATA://查询实时数,A插槽
                    if(Config.D100con||Config.D200con){
                        AnalyRealData_D100_a(msg.getData().getInt("id"), btos(msg.getData().getByteArray("response")));
                    }else{
                        AnalyRealData(msg.getData().getInt("id"), btos(msg.getData().getByteArray("response")));
                    }

                    break;
                case Config.CMD_START_WORK:
                    StartWork(msg.getData().getString("url"), msg.getData().getByteArray("response"));
                    break;
                case Config.CMD_STOP_WORK:
                    StopWork(Config.devs.get(Config.curDev).m_ip, Config.devs.get(Config.curDev).m_id);
                    break;
                case Config.GET_SYSINFO: //获取系统参数
                    if (Config.D100con||Config.D200con) {
                        AnalySysInfo_D100_a(msg.getData().getInt("id"), btos(msg.getData().getByteArray("response")));
                    } else {
                        AnalySysInfo(msg.getData().getInt("id"), btos(msg.getData().getByteArray("response")));
                    }
                    break;
                case Config.CMD_GET_STATE:
                    GetCurState(Config.devs.get(Config.curDev).m_ip, Config.devs.get(Config.curDev).m_id);
                    break;

                // The reply is matched only through the state field, and state is cleared on every
                // RESPONSE, so one reply settles one start or stop command.
                case Config.RESPONSE:
                    if (state == STATE_START_WORK) {
                        AnalyStartWork(msg.getData().getInt("id"));
                    } else if (state == STATE_STOP_WORK) {
                        AnalyStopWork(msg.getData().getInt("id"));
                    }
                    state = STATE_NONE;
                    break;

                case Config.GET_STATE_B:  //D100 B插槽查询设备时应答
                    if(Config.D100con||Config.D200con){
                        AnalyCurState_D100_b(msg.getData().getInt("id"), btos(msg.getData().getByteArray("response")));
                    }else{
                        AnalyCurState(msg.getData().getInt("id"), btos(msg.getData().getByteArray("response")));
                    }
                    break;

                // Slot B real-data replies from other models are dropped.
                case Config.GET_REALDATA_B:  //D100 B卡槽实时数
                    if(Config.D100con||Config.D200con){
                        AnalyRealData_D100_b(msg.getData().getInt("id"), btos(msg.getData().getByteArray("response")));
                    }
                    break;


                 case Config.GET_SYSINFO_B:
                    AnalySysInfo_D100_b(msg.getData().getInt("id"), btos(msg.getData().getByteArray("response")));
                    break;


            }
        }
    };


    /**
     * Sends a state request to every found device, and the first reply to arrive builds the tabs.
     * With no device, the indicator is hidden, a centered toast is shown and nothing else runs.
     */
    private void AnalySearchEnd() {
        if (Config.devs.size() > 0) {
            for (int i = 0; i < Config.devs.size(); i++) {
                GetCurState(Config.devs.get(i).m_ip, Config.devs.get(i).m_id);
            }
        } else {
            progressbar.setVisibility(View.GONE);
            protext.setVisibility(View.GONE);
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodevice), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    /**
     * In D100con/D200con mode two requests go out, with payload 0 and 1. Other models get one
     * frame with no payload.
     */
    private void GetCurState(String Url, String id) {
        if(Config.D100con||Config.D200con){
            SendData(Url, frame(0x5F, 0));
            SendData(Url, frame(0x5F, 1));
        }else{
            SendData(Url, frame(0x5F));
        }


    }


    /**
     * Parses a state reply from another model and ignores replies with fewer than 10 values. The
     * working flags are cleared and set again only when workMode1 is 1, which also records
     * battery, cell and mode position. Max currents are the reply values times 100, so 5 gives
     * 500.
     */
    private void AnalyCurState(int index, short data[]) {
        if (data.length < 10) return;
        Config.devs.get(index).isWorking1 = false;
        Config.devs.get(index).isGetData1 = false;
        Config.devs.get(index).workMode1 = data[4];
        if (Config.devs.get(index).workMode1 == 1) {
            Config.devs.get(index).isWorking1 = true;
            Config.devs.get(index).isGetData1 = true;
            Config.devs.get(index).CurBattery1 = data[5];
            // The cell index comes from the device, so it is range-checked before it is used as an
            // array index.
            if (isCellIndex(Config.devs.get(index).CurBattery1, Config.devs.get(index).cells1.length)) {
                Config.devs.get(index).cells1[Config.devs.get(index).CurBattery1] = data[6];
            }
            Config.devs.get(index).modepos1 = data[7];
        }
        Config.devs.get(index).max_chcurrent1 = data[8] * 100;
        Config.devs.get(index).max_dischcurrent1 = data[9] * 100;
        // initTabHost sets tabHost at once, so only the first reply starts the polls and picks
        // curDev. Later replies update device fields only.
        if (tabHost == null) {
            mHandler.postDelayed(GetSys, 100);
            mHandler.postDelayed(GetData_A, 5000);
            Config.curDev = index;
            initTabHost();
        } else {
            System.out.println("tabHost!=null");
        }
    }


    /**
     * Slot A state reply in D100con/D200con mode, which needs 29 values. Modes 1 and 2 mark the
     * slot working and store data[17] as the cell value at index data[15]. CurBattery1 is taken
     * from data[15] in every mode.
     */
    private void AnalyCurState_D100_a(int index, short data[]) {
        if (data.length < 29) return;
        Config.devs.get(index).isWorking1 = false;
        Config.devs.get(index).isGetData1 = false;
        Config.devs.get(index).workMode1 = data[2];


        if (Config.devs.get(index).workMode1 == 1 || Config.devs.get(index).workMode1 == 2) {
            Config.devs.get(index).isWorking1 = true;
            Config.devs.get(index).isGetData1 = true;
            if (isCellIndex(data[15], Config.devs.get(index).cells1.length)) {
                Config.devs.get(index).cells1[data[15]] = data[17];
            }
            Config.devs.get(index).modepos1 = data[16];
        }


        Config.devs.get(index).CurBattery1 = data[15];


        Config.devs.get(index).max_chcurrent1 = data[27] * 100;
        Config.devs.get(index).max_dischcurrent1 = data[28] * 100;

        //判断界面是否创建了; a later reply replaces the pending posts, so each runs once
        if (tabHost == null) {
            mHandler.removeCallbacks(GetSys);
            mHandler.postDelayed(GetSys, 100);
            mHandler.removeCallbacks(GetData_A);
            mHandler.postDelayed(GetData_A, 5000);
            // Each reply that arrives before the tabs open overwrites curDev. The device that
            // answered last before the delayed task runs therefore becomes current.
            Config.curDev = index;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 要执行的方法; each charger's reply posts this, and the tabs open once
                    if (tabHost == null) initTabHost();
                }
            }, 2000);//延迟的时间
        }
    }

    /**
     * Slot B version of the state parser for D100con/D200con mode. It restarts GetData_B rather
     * than GetData_A and does not open the tabs itself.
     */
    private void AnalyCurState_D100_b(int index, short data[]) {
        if (data.length < 29) return;

        Config.devs.get(index).isWorking2 = false;
        Config.devs.get(index).isGetData2 = false;
        Config.devs.get(index).workMode2 = data[2];


        if (Config.devs.get(index).workMode2 == 1 || Config.devs.get(index).workMode2 == 2) {
            Config.devs.get(index).isWorking2 = true;
            Config.devs.get(index).isGetData2 = true;
            if (isCellIndex(data[15], Config.devs.get(index).cells2.length)) {
                Config.devs.get(index).cells2[data[15]] = data[17];
            }
            Config.devs.get(index).modepos2 = data[16];
        }


        Config.devs.get(index).CurBattery2 = data[15];


        Config.devs.get(index).max_chcurrent2 = data[27] * 100;
        Config.devs.get(index).max_dischcurrent2 = data[28] * 100;

        //判断界面是否创建了; a later reply replaces the pending posts, so each runs once
        if (tabHost == null) {
            mHandler.removeCallbacks(GetSys);
            mHandler.postDelayed(GetSys, 100);
            mHandler.removeCallbacks(GetData_B);
            mHandler.postDelayed(GetData_B, 5000);
            Config.curDev = index;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 2000);//延迟的时间
        }
    }

    /**
     * Real-data request. Other models get no payload, while D100con/D200con slots get payload 0 or
     * 1.
     */
    public void GetRealData(String Url, String id) {
        SendData(Url, frame(0x55));
    }

    public void GetRealData_a(String Url, String id) {
        SendData(Url, frame(0x55, 0));
    }

    public void GetRealData_b(String Url, String id) {
        SendData(Url, frame(0x55, 1));
    }


    /**
     * Parses a real-data reply from another model, reading workMode1 from data[4]. Modes 1 and 0
     * need 29 values and fill voltage, current, temperatures and six cells. Mode 4 stores two
     * error bytes and, for the current device only, tells the Charge tab. Any other mode clears
     * the plot and the cells.
     */
    private void AnalyRealData(int i, short data[]) {
        if (data.length < 5) return;

        Config.devs.get(i).workMode1 = data[4];

        //充电或放电时，解析收到的数据
        if (Config.devs.get(i).workMode1 == 1 || Config.devs.get(i).workMode1 == 0) {
            if (data.length < 29) return;
            // The first sample after an idle period restarts the plot: the reply counter, the
            // sample count, and a step of 1.
            if (Config.devs.get(i).isWorking1 == false) {
                Config.devs.get(i).t1 = 0;
                Config.devs.get(i).volitem1 = 0;
                Config.devs.get(i).step_time1 = 1;
                Config.devs.get(i).isWorking1 = true;
            }

            // Two bytes make one value, high byte first: 0x12 and 0x34 give 18 × 256 + 52 = 4660.
            // btos made both bytes unsigned, so the result lies between 0 and 65535.
            Config.devs.get(i).Capability1 = data[5] * 256 + data[6];
            Config.devs.get(i).runTime1 = data[7] * 256 + data[8];
            Config.devs.get(i).Voltage1 = data[9] * 256 + data[10];

            // A sample is stored once every step_time1 replies, and t1 counts the replies since
            // the last stored one. The first stored sample also seeds the max and min.
            Config.devs.get(i).t1++;
            if (Config.devs.get(i).t1 == Config.devs.get(i).step_time1) {
                if (Config.devs.get(i).volitem1 == 0) {
                    Config.devs.get(i).maxVoltage1 = Config.devs.get(i).Voltage1;
                    Config.devs.get(i).minVoltage1 = Config.devs.get(i).Voltage1;
                }
                Config.devs.get(i).t1 = 0;
                Config.devs.get(i).voldata1[Config.devs.get(i).volitem1++] = Config.devs.get(i).Voltage1;
            }
            // When the buffer reaches MAXPOINT samples, every second sample is kept and the step
            // doubles. With MAXPOINT 1000, the 1000 samples become 500 (old indices 0, 2, …, 998),
            // volitem1 drops to 500, and from then on one sample is stored per two replies. The
            // kept points still cover the whole run, at half the density.
            if (Config.MAXPOINT <= Config.devs.get(i).volitem1) {
                int pos1 = 0;
                for (int j = 0; j < Config.MAXPOINT / 2; j++) {
                    Config.devs.get(i).voldata1[pos1++] = Config.devs.get(i).voldata1[j * 2];
                }

                Config.devs.get(i).volitem1 /= 2;
                Config.devs.get(i).step_time1 *= 2;
            }

            // Because this is else-if, one reading moves at most one bound. The bounds follow
            // every reply, not only the stored samples.
            if (Config.devs.get(i).Voltage1 > Config.devs.get(i).maxVoltage1) {
                Config.devs.get(i).maxVoltage1 = Config.devs.get(i).Voltage1;
            } else if (Config.devs.get(i).Voltage1 < Config.devs.get(i).minVoltage1) {
                Config.devs.get(i).minVoltage1 = Config.devs.get(i).Voltage1;
            }


            Config.devs.get(i).Current1 = data[11] * 256 + data[12];
            Config.devs.get(i).ExtTem1 = data[13];
            Config.devs.get(i).IntTem1 = data[14];

            // Six cells of two bytes each sit at data[17..28]. Readings under 2000 are stored as
            // 0.
            for (int j = 0; j < 6; j++) {
                Config.devs.get(i).celldata1[j] = data[17 + j * 2] * 256 + data[18 + j * 2];
                if (Config.devs.get(i).celldata1[j] < 2000) {
                    Config.devs.get(i).celldata1[j] = 0;
                }
            }

        } else if (Config.devs.get(i).workMode1 == 4) {
            if (data.length < 7) return;
            Config.devs.get(i).isWorking1 = false;
            Config.devs.get(i).isGetData1 = false;
            Config.devs.get(i).errcode1[0] = data[5];
            Config.devs.get(i).errcode1[1] = data[6];
            // typeHandler is told only about the device shown in the tabs.
            if (i == Config.curDev) Config.typeHandler.sendEmptyMessage(Config.WORK_ERROR);
        } else {
            // Every other mode is treated as idle. Polling stops for this slot, and the plot and
            // cells are cleared so the next run starts empty.
            Config.devs.get(i).isWorking1 = false;
            Config.devs.get(i).isGetData1 = false;

            Config.devs.get(i).t1 = 0;
            Config.devs.get(i).maxVoltage1 = 0;
            Config.devs.get(i).minVoltage1 = 0;
            Config.devs.get(i).volitem1 = 0;
            Config.devs.get(i).step_time1 = 1;
            for (int j = 0; j < Config.devs.get(i).voldata1.length; j++) Config.devs.get(i).voldata1[j] = 0;
            for (int j = 0; j < 6; j++) Config.devs.get(i).celldata1[j] = 0;
        }

    }

    /**
     * Slot B real-data parser for D100con/D200con mode, with its own layout: battery at data[2],
     * mode position at data[3], run time at 5–6, voltage at 7–8, current at 9–10, capacity at
     * 11–12, and internal and external temperature at 13 and 14. Modes 1 and 2 are parsed; 128 and
     * above store data[4] as the error; 4 only notifies for the current device; 0 clears. Any
     * other value changes nothing but workMode2.
     */
    private void AnalyRealData_D100_b(int i, short data[]) {
        if (data.length < 5) return;
        Config.devs.get(i).workMode2 = data[4];

        if (Config.devs.get(i).workMode2 == 1 || Config.devs.get(i).workMode2 == 2) {
            if (data.length < 29) return;
            Config.devs.get(i).CurBattery2 = data[2];
            Config.devs.get(i).modepos2 = data[3];
            if (Config.devs.get(i).isWorking2 == false) {
                Config.devs.get(i).t2 = 0;
                Config.devs.get(i).volitem2 = 0;
                Config.devs.get(i).step_time2 = 1;
                Config.devs.get(i).isWorking2 = true;
            }

            Config.devs.get(i).Capability2 = data[11] * 256 + data[12];
            Config.devs.get(i).runTime2 = data[5] * 256 + data[6];
            Config.devs.get(i).Voltage2 = data[7] * 256 + data[8];

            Config.devs.get(i).t2++;
            if (Config.devs.get(i).t2 == Config.devs.get(i).step_time2) {
                if (Config.devs.get(i).volitem2 == 0) {
                    Config.devs.get(i).maxVoltage2 = Config.devs.get(i).Voltage2;
                    Config.devs.get(i).minVoltage2 = Config.devs.get(i).Voltage2;
                }
                Config.devs.get(i).t2 = 0;
                Config.devs.get(i).voldata2[Config.devs.get(i).volitem2++] = Config.devs.get(i).Voltage2;
            }
            if (Config.MAXPOINT <= Config.devs.get(i).volitem2) {
                int pos1 = 0;
                for (int j = 0; j < Config.MAXPOINT / 2; j++) {
                    Config.devs.get(i).voldata2[pos1++] = Config.devs.get(i).voldata2[j * 2];
                }

                Config.devs.get(i).volitem2 /= 2;
                Config.devs.get(i).step_time2 *= 2;
            }

            if (Config.devs.get(i).Voltage2 > Config.devs.get(i).maxVoltage2) {
                Config.devs.get(i).maxVoltage2 = Config.devs.get(i).Voltage2;
            } else if (Config.devs.get(i).Voltage2 < Config.devs.get(i).minVoltage2) {
                Config.devs.get(i).minVoltage2 = Config.devs.get(i).Voltage2;
            }


            Config.devs.get(i).Current2 = data[9] * 256 + data[10];
            Config.devs.get(i).ExtTem2 = data[14];
            Config.devs.get(i).IntTem2 = data[13];

            for (int j = 0; j < 6; j++) {
                Config.devs.get(i).celldata2[j] = data[17 + j * 2] * 256 + data[18 + j * 2];
                if (Config.devs.get(i).celldata2[j] < 2000) {
                    Config.devs.get(i).celldata2[j] = 0;
                }
            }

        } else if (Config.devs.get(i).workMode2 >= 128) {
            Config.devs.get(i).isWorking2 = false;
            Config.devs.get(i).isGetData2 = false;
            Config.devs.get(i).errcode2[0] = data[4];
        } else if (Config.devs.get(i).workMode2 == 4) {

            if (i == Config.curDev) Config.typeHandler.sendEmptyMessage(Config.WORK_COMPLETED);
        } else if (Config.devs.get(i).workMode2 == 0) {
            Config.devs.get(i).isWorking2 = false;
            Config.devs.get(i).isGetData2 = false;

            Config.devs.get(i).t2 = 0;
            Config.devs.get(i).maxVoltage2 = 0;
            Config.devs.get(i).minVoltage2 = 0;
            Config.devs.get(i).volitem2 = 0;
            Config.devs.get(i).step_time2 = 1;
            for (int j = 0; j < Config.devs.get(i).voldata2.length; j++) Config.devs.get(i).voldata2[j] = 0;
            for (int j = 0; j < 6; j++) Config.devs.get(i).celldata2[j] = 0;
        }

    }

    /**
     * Slot A twin of AnalyRealData_D100_b. It uses the same byte layout, writes the fields ending
     * in 1, and thins the plot as AnalyRealData does.
     */
    private void AnalyRealData_D100_a(int i, short data[]) {
        if (data.length < 5) return;
        Config.devs.get(i).workMode1 = data[4];

        if (Config.devs.get(i).workMode1 == 1 || Config.devs.get(i).workMode1 == 2) {
            if (data.length < 29) return;
            Config.devs.get(i).CurBattery1 = data[2];
            Config.devs.get(i).modepos1 = data[3];
            if (Config.devs.get(i).isWorking1 == false) {
                Config.devs.get(i).t1 = 0;
                Config.devs.get(i).volitem1 = 0;
                Config.devs.get(i).step_time1 = 1;
                Config.devs.get(i).isWorking1 = true;
            }

            Config.devs.get(i).Capability1 = data[11] * 256 + data[12];
            Config.devs.get(i).runTime1 = data[5] * 256 + data[6];
            Config.devs.get(i).Voltage1 = data[7] * 256 + data[8];

            Config.devs.get(i).t1++;
            if (Config.devs.get(i).t1 == Config.devs.get(i).step_time1) {
                if (Config.devs.get(i).volitem1 == 0) {
                    Config.devs.get(i).maxVoltage1 = Config.devs.get(i).Voltage1;
                    Config.devs.get(i).minVoltage1 = Config.devs.get(i).Voltage1;
                }
                Config.devs.get(i).t1 = 0;
                Config.devs.get(i).voldata1[Config.devs.get(i).volitem1++] = Config.devs.get(i).Voltage1;
            }
            if (Config.MAXPOINT <= Config.devs.get(i).volitem1) {
                int pos1 = 0;
                for (int j = 0; j < Config.MAXPOINT / 2; j++) {
                    Config.devs.get(i).voldata1[pos1++] = Config.devs.get(i).voldata1[j * 2];
                }

                Config.devs.get(i).volitem1 /= 2;
                Config.devs.get(i).step_time1 *= 2;
            }

            if (Config.devs.get(i).Voltage1 > Config.devs.get(i).maxVoltage1) {
                Config.devs.get(i).maxVoltage1 = Config.devs.get(i).Voltage1;
            } else if (Config.devs.get(i).Voltage1 < Config.devs.get(i).minVoltage1) {
                Config.devs.get(i).minVoltage1 = Config.devs.get(i).Voltage1;
            }


            Config.devs.get(i).Current1 = data[9] * 256 + data[10];
            Config.devs.get(i).ExtTem1 = data[14];
            Config.devs.get(i).IntTem1 = data[13];

            for (int j = 0; j < 6; j++) {
                Config.devs.get(i).celldata1[j] = data[17 + j * 2] * 256 + data[18 + j * 2];
                if (Config.devs.get(i).celldata1[j] < 2000) {
                    Config.devs.get(i).celldata1[j] = 0;
                }
            }

        } else if (Config.devs.get(i).workMode1 >= 128) {
            Config.devs.get(i).isWorking1 = false;
            Config.devs.get(i).isGetData1 = false;
            Config.devs.get(i).errcode1[0] = data[4];
        } else if (Config.devs.get(i).workMode1 == 4) {

            if (i == Config.curDev) Config.typeHandler.sendEmptyMessage(Config.WORK_COMPLETED);
        } else if (Config.devs.get(i).workMode1 == 0) {
            Config.devs.get(i).isWorking1 = false;
            Config.devs.get(i).isGetData1 = false;

            Config.devs.get(i).t1 = 0;
            Config.devs.get(i).maxVoltage1 = 0;
            Config.devs.get(i).minVoltage1 = 0;
            Config.devs.get(i).volitem1 = 0;
            Config.devs.get(i).step_time1 = 1;
            for (int j = 0; j < Config.devs.get(i).voldata1.length; j++) Config.devs.get(i).voldata1[j] = 0;
            for (int j = 0; j < 6; j++) Config.devs.get(i).celldata1[j] = 0;
        }

    }

    /**
     * Sends a start command made of the caller's bytes behind a leading 1, the same first byte
     * frame writes. START_WORK_COMPLETED goes to typeHandler as soon as the frame is queued,
     * before any reply; the reply itself reaches AnalyStartWork through state. Tabs 1 to 3 are
     * then disabled, which needs tabHost to be built.
     */
    public void StartWork(String url, byte[] data) {
        byte[] temp = new byte[data.length + 1];
        temp[0] = 1;
        System.arraycopy(data, 0, temp, 1, data.length);
        state = STATE_START_WORK;
        SendData(url, temp);
        Config.typeHandler.sendEmptyMessage(Config.START_WORK_COMPLETED);
        if(Config.D100con||Config.D200con){
            for (int i = 1; i < 4; i++) {
                tabHost.getTabWidget().getChildAt(i).setClickable(false);
            }
        }else{
            for (int i = 1; i < 4; i++) {
                tabHost.getTabWidget().getChildAt(i).setClickable(false);
            }
        }


    }

    /**
     * Marks the commanded slot working and restarts its plot with a step of 1. The slot comes from
     * Config.channel: 2 means slot B, and any other value means slot A.
     */
    public void AnalyStartWork(int index) {
        if (Config.channel == 2) {
            Config.devs.get(index).workMode2 = 1;
            Config.devs.get(index).volitem2 = 0;
            Config.devs.get(index).maxVoltage2 = 0;
            Config.devs.get(index).step_time2 = 1;
            Config.devs.get(index).isGetData2 = true;
        } else {
            Config.devs.get(index).workMode1 = 1;
            Config.devs.get(index).volitem1 = 0;
            Config.devs.get(index).maxVoltage1 = 0;
            Config.devs.get(index).step_time1 = 1;
            Config.devs.get(index).isGetData1 = true;
        }
    }

    /**
     * Settings request, using the same payload scheme as the real-data requests.
     */
    public void GetSystemConfig(String Url, String id) {
        SendData(Url, frame(0x5A));
    }

    public void GetSystemConfig_a(String Url, String id) {
        SendData(Url, frame(0x5A, 0));
    }

    public void GetSystemConfig_b(String Url, String id) {
        SendData(Url, frame(0x5A, 1));
    }

    /**
     * Settings reply from another model, which needs 32 values. Flags are true only for a byte
     * equal to 1. The time limit and capacity are two-byte values, and the cells sit at
     * data[20..31], with readings under 2000 stored as 0.
     */
    private void AnalySysInfo(int i, short data[]) {
        if (data.length < 32) return;
        Config.devs.get(i).restTime1 = data[4];
        Config.devs.get(i).isTimeProtected1 = (data[5] == 1);
        Config.devs.get(i).timeProtected1 = data[6] * 256 + data[7];
        Config.devs.get(i).isCapacity1 = (data[8] == 1);
        Config.devs.get(i).capacity1 = data[9] * 256 + data[10];
        Config.devs.get(i).isKey1 = (data[11] == 1);
        Config.devs.get(i).isBuzzer1 = (data[12] == 1);
        Config.devs.get(i).temperature1 = data[17];

        for (int j = 0; j < 6; j++) {
            Config.devs.get(i).celldata1[j] = data[20 + j * 2] * 256 + data[21 + j * 2];
            if (Config.devs.get(i).celldata1[j] < 2000) {
                Config.devs.get(i).celldata1[j] = 0;
            }
        }
    }

    /**
     * Slot B settings reply in D100con/D200con mode, which needs 18 values. peak2 depends on
     * CurBattery2 from an earlier state or real-data reply: 4 reads data[14], 5 reads data[15],
     * and any other value leaves peak2 unchanged.
     */
    private void AnalySysInfo_D100_b(int i, short data[]) {
        if (data.length < 18) return;
        Config.devs.get(i).restTime2 = data[12];
        Config.devs.get(i).isTimeProtected2 = (data[5] == 1);
        Config.devs.get(i).timeProtected2 = data[9] * 256 + data[10];
        Config.devs.get(i).isCapacity2 = (data[4] == 1);
        Config.devs.get(i).capacity2 = data[7] * 256 + data[8];
        Config.devs.get(i).temperature2 = data[11];
        Config.devs.get(i).dc2 = data[13];
        Config.devs.get(i).ac2 = data[16];
        Config.devs.get(i).isTemperature2 = (data[17] == 1);

        Config.devs.get(i).isKey2 = (data[2] == 1);
        Config.devs.get(i).isBuzzer2 = (data[3] == 1);
        if (Config.devs.get(i).CurBattery2 == 4) {
            Config.devs.get(i).peak2 = data[14];
        } else if (Config.devs.get(i).CurBattery2 == 5) {
            Config.devs.get(i).peak2 = data[15];
        }
    }

    /**
     * Slot A twin of AnalySysInfo_D100_b. It uses the same offsets and writes the fields ending in
     * 1.
     */
    private void AnalySysInfo_D100_a(int dev, short[] data) {
        if (data.length < 18) return;
        Config.devs.get(dev).restTime1 = data[12];
        Config.devs.get(dev).isTimeProtected1 = (data[5] == 1);
        Config.devs.get(dev).timeProtected1 = data[9] * 256 + data[10];
        Config.devs.get(dev).isCapacity1 = (data[4] == 1);
        Config.devs.get(dev).capacity1 = data[7] * 256 + data[8];
        Config.devs.get(dev).temperature1 = data[11];
        Config.devs.get(dev).dc1 = data[13];
        Config.devs.get(dev).ac1 = data[16];
        Config.devs.get(dev).isTemperature1 = (data[17] == 1);

        Config.devs.get(dev).isKey1 = (data[2] == 1);
        Config.devs.get(dev).isBuzzer1 = (data[3] == 1);
        if (Config.devs.get(dev).CurBattery1 == 4) {
            Config.devs.get(dev).peak1 = data[14];
        } else if (Config.devs.get(dev).CurBattery1 == 5) {
            Config.devs.get(dev).peak1 = data[15];
        }
    }

    /**
     * Sends a parameter frame to the current device, dropping any call made within 300 ms of the
     * last one sent. If a send went out at 1000 ms, a call at 1200 is dropped and one at 1350 goes
     * out. Dropped calls do not move ctime, and state is left as it is.
     */
    public void SetParam(byte[] data) {
        long ctime2 = System.currentTimeMillis();
        if (ctime2 - ctime < 300) return;
        ctime = ctime2;

        byte[] temp = new byte[data.length + 1];
        temp[0] = 1;
        System.arraycopy(data, 0, temp, 1, data.length);
        SendData(Config.devs.get(Config.curDev).m_ip, temp);

    }

    /**
     * Always targets Config.curDev. In D100con/D200con mode, channel 1 sends payload 0 and channel
     * 2 sends payload 1. Any other channel sends nothing and leaves state unchanged, yet tabs 1 to
     * 3 are still re-enabled.
     */
    public void StopWork(String url, String id) {
        if(Config.D100con||Config.D200con){
            if(Config.channel==1) {
                state = STATE_STOP_WORK;
                SendData(Config.devs.get(Config.curDev).m_ip, frame(Config.cmd_stop_charge, 0));
            } else if(Config.channel == 2){
                state = STATE_STOP_WORK;
                SendData(Config.devs.get(Config.curDev).m_ip, frame(Config.cmd_stop_charge, 1));
            }
        }else{
            state = STATE_STOP_WORK;
            SendData(Config.devs.get(Config.curDev).m_ip, frame(Config.cmd_stop_charge));
        }

        for (int i = 1; i < 4; i++) {
            tabHost.getTabWidget().getChildAt(i).setClickable(true);
        }
    }

    /**
     * Handles the reply to a stop. The slot picked by Config.channel gets workMode 2, the value
     * for which initTabHost leaves the tabs clickable on other models, and its polling flag is
     * cleared. Then the Charge tab is told.
     */
    public void AnalyStopWork(int i) {
        if (Config.channel == 2) {
            Config.devs.get(i).workMode2 = 2;
            Config.devs.get(i).isGetData2 = false;
        } else {
            Config.devs.get(i).workMode1 = 2;
            Config.devs.get(i).isGetData1 = false;
        }
        Config.typeHandler.sendEmptyMessage(Config.STOP_WORK_COMPLETED);
    }


    /**
     * A command in the start frame's shape: 1, start flag, length (command to checksum), command,
     * device line, payload, checksum (low byte of the sum from the command to the last payload
     * byte), 0xFF 0xFF.
     */
    static byte[] frame(int cmd, int... payload) {
        // The frame is eight fixed bytes plus the payload. With one payload byte it is 9 bytes
        // long and f[2] is 4, counting the command, device line, payload and checksum.
        byte[] f = new byte[payload.length + 8];
        f[0] = 1;
        f[1] = (byte) Config.cmd_start_flag;
        f[2] = (byte) (payload.length + 3);
        f[3] = (byte) cmd;
        f[4] = (byte) Config.cmd_device_line;
        // The sum is kept as an int, so it can pass 255. The cast below keeps the low byte, so
        // 0x1A3 becomes 0xA3.
        int sum = cmd + Config.cmd_device_line;
        for (int i = 0; i < payload.length; i++) {
            f[5 + i] = (byte) payload[i];
            sum += payload[i];
        }
        f[5 + payload.length] = (byte) sum;
        f[6 + payload.length] = (byte) 0xFF;
        f[7 + payload.length] = (byte) 0xFF;
        return f;
    }

    // Skips the first byte and widens the rest to unsigned values.
    public static short[] btos(byte[] bs) {
        // Null, empty and one-byte inputs all give an empty array. {0x01, 0xFF, 0x10} gives {255,
        // 16}, so index k in the parsers is byte k + 1 of the response.
        if (bs == null || bs.length == 0) return new short[0];
        int length = bs.length;
        short[] bx = new short[length - 1];
        int i = 0;
        for (i = 0; i < bx.length; i++) {
            bx[i] = (short) (bs[i + 1] & 0xff);
        }
        return bx;
    }

    /**
     * Guards array writes whose index comes from reply bytes.
     */
    private static boolean isCellIndex(int index, int length) {
        return index >= 0 && index < length;
    }

    // The Charge tab starts inside the first addTab, before the other tabs exist; initTabHost
    // sets those once they are added.
    public static void noClick() {
        // Starts at 1 so the Charge tab stays usable. The bound comes from getTabCount, so it also
        // holds while fewer tabs exist.
        for (int i = 1; i < Config.theApp.tabHost.getTabWidget().getTabCount(); i++) {
            Config.theApp.tabHost.getTabWidget().getChildAt(i).setClickable(false);
        }
    }

    /**
     * Counterpart of noClick. StopWork and initTabHost do the same over the fixed range of tabs 1
     * to 3.
     */
    public static void yesClick() {
        for (int i = 1; i < Config.theApp.tabHost.getTabWidget().getTabCount(); i++) {
            Config.theApp.tabHost.getTabWidget().getChildAt(i).setClickable(true);
        }
    }

}
