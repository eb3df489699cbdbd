/*
 * Holds the app's shared state as static fields: model connection flags, chart geometry,
 * seven-column tables indexed by battery type, message codes and the list of known devices.
 * NetThread's receive loop reads D100con and D200con to pick a packet layout, looks up the
 * sender's address in devs, and posts each reply to appHandler with one of the GET_* or RESPONSE
 * codes as what. Each model family keeps its own column order, so an index taken from typeListD100
 * matches the _D100 tables and not the others.
 */
package com.dorbero.chargemastewifi;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class Config {	
	static ChargerCtrlActivity theApp = null;
	static SharedPreferences sharedPreferences = null;
	static DisplayMetrics dm = new DisplayMetrics();
	static String mVer = "V4.01";
    /**
     * Model connection flags. NetThread checks D100con and D200con for every packet to decide
     * whether the command byte sits at index 1, with a channel byte at 2, or at index 3.
     */
    static boolean D100con = false;
    static boolean D200con = false;
    static boolean gallery1 = false;
    static boolean gallery2 = false; 
    static boolean w1000con = false;
    static boolean b6accon = false;
    static boolean b6minicon = false;
    static boolean b6acAddcon = false;
    /**
     * Chart frame corners. The derived sizes below are computed once from these initial values.
     */
    static float start_x=70;
    static float start_y=90;
    static float end_x=420;
    static float end_y=390;
    static int max_x=400;
    static int max_y=50;
    static int min_y=0;
    /**
     * 350 = 420 - 70, one point per unit of frame width. It is fixed at class load, so changing
     * start_x or end_x later does not update it.
     */
    static int MAXPOINT = (int)(end_x-start_x);
    static int HEIGHT = (int)(end_y-start_y);//300
    static int sect_x=5; 
    static int sect_y=5; 
    /**
     * Second set of chart parameters, copied from the first at class initialization. They start
     * equal but are separate primitives, so changing one set leaves the other unchanged.
     */
    static float start_x1 = start_x;
    static float start_y1 = start_y;
    static float end_x1 = end_x;
    static float end_y1 = end_y;
    static int max_x1 = max_x;
    static int max_y1 = max_y;
    static int min_y1 = min_y;
    static int MAXPOINT1 = MAXPOINT;
    static int HEIGHT1 = HEIGHT;
    static int sect_x1 = sect_x; 
    static int sect_y1 = sect_y; 
    	
    static String D100 = "313030303839";
    static String D200 = "313030303937";
    static String b6mini = "313030303834"; 
    static String b6ac= "313030303038"; 
    static String b6acAdd = "313030303039"; 
    static String Ultimate = "313030303639"; 
    //B6/MINI,AC,ACADD,UL    
    public static final int[] cells1000W = { 8, 8, 8, 8, 20, 20, 12 }; 
    /**
     * Each table has seven entries, one per battery type, in the order of the matching type list.
     * For example, index 4 is NiMH with 15 here.
     */
    public static final int[] cellsD100 = { 6, 6, 6, 6, 15, 15, 10 }; 
    public static final int[] CELLS_NUM_B6 = { 6, 6, 6, 6, 15, 15, 10 }; 
    static String[] typeListB6 = {"LiPo","LiIo","LiFe","LiHV","NiMH","NiCd","Pb"};
    static String[] typeList1000W = {"LiPo","LiIo","LiFe","LiHV","NiMH","NiCd","Pb"};
    /**
     * Same types as typeListB6 but with LiFe and LiIo swapped, so index 1 is LiFe here. Every
     * _D100 table below follows this order: chargelow_D100[1] is 3580 where chargelow[1] is 4080.
     */
    static String[] typeListD100 = {"LiPo","LiFe","LiIo","LiHV","NiMH","NiCd","Pb"};
  
    /**
     * One row per battery type. The lithium rows have five or seven modes but the last row (Pb)
     * has only two, so a mode index valid for one type can be out of range for another.
     */
    static String[][] modeListB6 = new String[][]
    { { "Charge", "Discharge", "Storage", "Fast CHG", "Balance Charge" },
      { "Charge", "Discharge", "Storage", "Fast CHG", "Balance" },
      { "Charge", "Discharge", "Storage", "Fast CHG", "Balance" },
      { "Charge", "Discharge", "Storage", "Fast CHG", "Balance" },
      { "Charge", "Auto Charge", "Discharge", "Re-Peak", "Cycle" },
      { "Charge", "Auto Charge", "Discharge", "Re-Peak", "Cycle" },
      { "Charge","Discharge" } };
    static String[][] modeList1000W= new String[][]
      { { "Charge", "Discharge", "Storage", "Fast CHG", "Balance","Micro Chg","Micro Store" },
        { "Charge", "Discharge", "Storage", "Fast CHG", "Balance","Micro Chg","Micro Store" },
        { "Charge", "Discharge", "Storage", "Fast CHG", "Balance","Micro Chg","Micro Store" }, 
        { "Charge", "Discharge", "Storage", "Fast CHG", "Balance","Micro Chg","Micro Store" },
        { "Charge", "Auto Charge", "Discharge", "Re-Peak", "Cycle" }, 
        { "Charge", "Auto Charge", "Discharge", "Re-Peak", "Cycle" }, 
        { "Charge","Discharge" } };  
    static String[][] modeList_D100 = new String[][] {
    		{ "Charge", "Fast CHG", "Storage", "Discharge", "Balance" },
    		{ "Charge", "Fast CHG", "Storage", "Discharge", "Balance Charge" },
    		{ "Charge", "Fast CHG", "Storage", "Discharge", "Balance Charge" },
    		{ "Charge", "Fast CHG", "Storage", "Discharge", "Balance Charge" },
    		{ "Charge", "AUTO", "Discharge", "Re-peak", "Cycle" },
    		{ "Charge", "AUTO", "Discharge", "Re-peak", "Cycle" },
    		{ "Charge","Discharge" } };
    /**
     * Codes NetThread puts in Message.what when it forwards a reply to appHandler. The _B forms
     * are used when a D100/D200 packet carries channel byte 1.
     */
    public static final int GET_SYSINFO = 1009;
    public static final int GET_REALDATA = 1003;
    public static final int GET_STATE = 1002;   
    public static final int GET_SYSINFO_B = 10091;
    public static final int GET_REALDATA_B = 10031;
    public static final int GET_STATE_B = 10021; 
    
    /**
     * Codes in the same space, from 1001 (0x3E9) to 1100 (0x44C). RESPONSE is the what for any
     * reply whose command byte matches none of the GET_ cases.
     */
    public static final int STATE_SEARCH = 0x3E9;     
    public static final int CMD_START_WORK = 0x3EC;    
    public static final int START_WORK_COMPLETED = 0x3ED;   
    public static final int CMD_STOP_WORK = 0x3EE;    
    public static final int STOP_WORK_COMPLETED = 0x3F0;        
    public static final int CMD_GET_STATE = 0x3F4;    
    public static final int WORK_ERROR = 0x3F2; 
    public static final int WORK_COMPLETED = 0x3F3; 
    public static final int RESPONSE = 0x44C;    

	/**
	 * Per-type value tables, seven columns in type order. Within each low/default/high trio the
	 * default lies between the bounds column by column, e.g. LiPo cut-off 3000 ≤ 3000 ≤ 3300 and
	 * LiPo charge 4180 ≤ 4200 ≤ 4300.
	 */
	static int[] cutlow = {3000,2600,2600,3100,100,100,1800};
	static int[] cuthigh = {3300,2900,2900,3400,1100,1100,1800};
	static int[] cutvoltage = {3000,2900,2600,3100,100,100,1800};
	/**
	 * The D100 variants use the typeListD100 column order, so column 1 here (2600) belongs to
	 * LiFe.
	 */
	static int[] cutlow_D100 = {3000,2600,2900,3100,100,100,1800};
	static int[] cuthigh_D100 = {3300,2900,3200,3400,1100,1100,2000};
	static int[] cutvoltage_D1001 = {3000,2800,2900,3200,100,100,1900};
	static int[] cutvoltage_D1002 = {3000,2800,2900,3200,100,100,1900};
	static int[] chargelow = {4180,4080,3580,4250,3,3,2400};
	static int[] chargehigh = {4300,4200,3700,4350,15,15,2400};
	static int[] chargevoltage = {4200,4100,3700,4350,3,3,2400};
	static int[] chargelow_D100 = {4180,3580,4080,4250,3,3,2400};
	static int[] chargehigh_D100 = {4250,3700,4200,4350,15,15,2400};
	static int[] chargevoltage_D1001 = {4200,3600,4100,4250,3,3,2400};
	static int[] chargevoltage_D1002 = {4200,3600,4100,4250,3,3,2400};
	static int[] discharge1 = {1000,1000,1000,1000,1000,1000,1800};
	static int[] discharge2 = {1000,1000,1000,1000,1000,1000,1800};
	static int[] charge1 = {1000,1000,1000,1000,1000,1000,1800};
	static int[] charge2 = {1000,1000,1000,1000,1000,1000,1800};
	static int[] dischargeB6 = {1000,1000,1000,1000,1000,1000,1800};
	static int[] chargeB6 = {1000,1000,1000,1000,1000,1000,1800};

    static int[] cells_data = {0,0,0,0,0,0,0};
    static int cycle = 1;
    static int repeak = 1;    
    static int cdc = 0;

    static int cmd_start_flag = 0x0f;
    static int cmd_control_charge = 0x05;    
    static int cmd_device_line = 0; 
    static int cmd_stop_charge = 0xFE;
    /**
     * Nonzero only in the NiMH and NiCd columns (10); every other type carries 0.
     */
    static int[] trickle1 = {0,0,0,0,10,10,0};
    static int[] trickle2 = {0,0,0,0,10,10,0};
    /**
     * Key strings in typeListB6 order, so entry i names type typeListB6[i]. Used with the D100
     * order, indices 1 and 2 would name the swapped types.
     */
    static String [] Charge_Current_Name = {"charge_current_LiPo","charge_current_LiIo","charge_current_LiFe","charge_current_LiHV","charge_current_NiMH","charge_current_NiCd","charge_current_Pb"};
    static String [] DisCharge_Current_Name = {"discharge_current_LiPo","discharge_current_LiIo","discharge_current_LiFe","discharge_current_LiHV","discharge_current_NiMH","discharge_current_NiCd","discharge_current_Pb"};    
    static String [] Cells_Name = {"cells_LiPo","cells_LiIo","cells_LiFe","cells_LiHV","cells_NiMH","cells_NiCd","cells_Pb"};    
    static String [] Trickle_Name = {"trickle_LiPo","trickle_LiIo","trickle_LiFe","trickle_LiHV","trickle_NiMH","trickle_NiCd","trickle_Pb"}; 
    static String [] Charge_Voltage_Name = {"charge_voltage_LiPo","charge_voltage_LiIo","charge_voltage_LiFe","charge_voltage_LiHV","charge_voltage_NiMH","charge_voltage_NiCd","charge_voltage_Pb"};
    static String [] Cut_Voltage_Name = {"cut_voltage_LiPo","cut_voltage_LiIo","cut_voltage_LiFe","cut_voltage_LiHV","cut_voltage_NiMH","cut_voltage_NiCd","cut_voltage_Pb"};
    static int cdctime=10;       
    /**
     * Twenty zero-filled rows of 26 bytes each; program_num starts at 0.
     */
    static byte[][] program_item = new byte[20][26];    
    static int program_num = 0;
    public static NetThread netThread = null;
    public static String essid="";//ap
    public static String epass="";

    public static int curDev=0;
    
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads Config, so
     * messages NetThread posts from its receive thread are handled there. If Config is first
     * loaded on a thread without a Looper, this initializer throws.
     */
    public static Handler appHandler = new Handler();    
    /**
     * Per-device record: identity and address fields, then two parallel sets of working values
     * suffixed 1 and 2. The two sets have the same defaults except max_chcurrent (6000 versus
     * 300).
     */
    public static class device
    {
    	String m_id="";
    	int sn=0; 
        /**
         * NetThread compares this string with the sender's getHostAddress() text to find the
         * device, so it must be stored in that same textual form.
         */
        String m_ip="";
        String m_name="";
        String m_password="";
        int mode=0;
        String m_mac="";
        String m_ver="";

        boolean isWorking1 = false;                
        boolean isGetData1 = false;

        int workMode1 = 0;           
        int Capability1 = 0;            
        int runTime1 = 0;            
        int Voltage1 = 0;
        int maxVoltage1 = 0;
        int minVoltage1 = 0;                  
        int Current1=0;           
        int ExtTem1=0;
        int IntTem1=0;
        int t1=0;
        int step_time1 = 1;
        int volitem1=0;
        int CurBattery1=0;                 
        int modepos1=0;
        int max_chcurrent1=6000;
        int max_dischcurrent1=2000;        
        boolean isKey1 = true;
        boolean isBuzzer1= false;
        boolean isTimeProtected1= false; 
        boolean isCapacity1= true; 
        boolean isTemperature1= true;
        int capacity1=5000;         
        int timeProtected1=120;
        int restTime1=10;      
        int temperature1=45;                
        /**
         * Eight entries, one more than the seven battery types. voldata1 stays null until
         * assigned.
         */
        int [] cells1={2,2,2,2,2,2,2,2};
        int [] celldata1 = new int[8];
        int [] errcode1 = new int[2];        
        int [] voldata1;
        int max_trickle1=300;
        int dc1=10000;int ac1=0;int peak1=0;       
        
        boolean isWorking2 = false;
        boolean isGetData2 = false;
        
        int workMode2 = 0;                      
        int Capability2 = 0;
        int runTime2 = 0;
        int Voltage2 = 0;    
        int maxVoltage2 = 0;
        int minVoltage2 = 0;     
        int Current2=0;     
        int ExtTem2=0;
        int IntTem2=0;
        int t2=0;
        int step_time2 = 1;
        int volitem2=0;
        int CurBattery2=0;         
        int modepos2=0;
        int max_chcurrent2=300;
        int max_dischcurrent2=2000;        
        boolean isKey2 = true;
        boolean isBuzzer2= false;
        boolean isTimeProtected2= false; 
        boolean isCapacity2= true; 
        boolean isTemperature2= true;
        int capacity2=5000;         
        int timeProtected2=120;
        int restTime2=10;      
        int temperature2=45;                
        int [] cells2={2,2,2,2,2,2,2,2};
        int [] celldata2 = new int[8];
        int [] errcode2 = new int[2];        
        int [] voldata2;
        int max_trickle2=300;
        int dc2=10000;int ac2=0;int peak2=0;        
    }
    /**
     * Order matters: NetThread sends the index of the matching entry as "id" and falls back to 0
     * when no entry matches, so the first device also receives unmatched replies.
     */
    public static  ArrayList<device> devs = new ArrayList<device>();
    public static Handler typeHandler = new Handler();
    /**
     * Where netinterface sends its search probe. Tests and the start point it at 127.0.0.1.
     */
    static String searchAddress = "255.255.255.255";
    static int channel = 0x01;
}
