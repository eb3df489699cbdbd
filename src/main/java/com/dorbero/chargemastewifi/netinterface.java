/*
 * Finds devices on the network by sending a one-byte datagram to Config.searchAddress on port
 * 8888. Replies are collected for two rounds, and each round ends at a 2-second receive timeout.
 * Each valid reply becomes a Config.device appended to Config.devs unless its MAC is already
 * listed, and it also sets the Config model flags. When both rounds finish, Config.STATE_SEARCH is
 * posted to the caller's handler.
 */
package com.dorbero.chargemastewifi;

import android.content.Context;
import android.os.Handler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class netinterface {
	/**
	 * Each SearchDev call replaces this with a new thread; udpSocket is likewise reassigned by
	 * whichever thread runs.
	 */
	SearDevThread SeardevThread;
	DatagramSocket udpSocket = null;
	
	public netinterface(Context context, Handler mhandler){

	}
    /**
     * Returns at once; completion is signalled only through mhandler.
     */
    public void SearchDev(Handler mhandler)
    {
    	SeardevThread = new SearDevThread(mhandler);
    	SeardevThread.start();
    }
	
	private class SearDevThread  extends Thread {
        private static final String Tag = "netinterface.java";
        private Handler shand = null; 
    	public SearDevThread(Handler mhandler){
    		shand = mhandler;
    	}
		@Override
		public void run() {      
           DatagramPacket udpPacket = null;
           String msg = "0";
           byte [] res = new byte[1024];
           
           try {
               udpSocket = new DatagramSocket();
               InetAddress ip = InetAddress.getByName(Config.searchAddress);
               
               byte[] msgbuffer = msg.getBytes();
               // Overwrites the "0" character so the probe is a single zero byte.
               msgbuffer[0] = 0;
               udpPacket = new DatagramPacket(msgbuffer,msgbuffer.length,ip,8888);//8888端口号
               
               udpPacket.setAddress(ip);
               // A receive timeout is the normal way a round ends.
               udpSocket.setSoTimeout(2000);
           } catch(Exception e){
               e.printStackTrace(); 
           }
       
           int i = 0;
           // Each round sends the probe once, then reads replies until the timeout or any other
           // exception ends it. Devices answering in either round are deduplicated by MAC in
           // AddDevice.
           while(i < 2){ 
               try{ 
            	   udpSocket.send(udpPacket);
            	   while(true)
            	   {
            		DatagramPacket rcvPacket = new DatagramPacket(res,res.length);
            		udpSocket.receive(rcvPacket);
            		System.out.println(rcvPacket.getAddress().getHostAddress());
            		// Skips the reply's first byte; the rest is decoded with the default charset
            		// and passed to AddDevice as URL-encoded JSON.
            		String rsp = new String(rcvPacket.getData(),rcvPacket.getOffset()+1,rcvPacket.getLength()-1); 
            		AddDevice(rcvPacket.getAddress().getHostAddress(),rsp);
            	   }
            	} catch (Exception e) {
            		 System.out.printf("error time out\n");
            		 i++;
            	} 
           }
           udpSocket.close();
           // STATE_SEARCH is sent after both rounds, even when no device answered.
           shand.sendEmptyMessage(Config.STATE_SEARCH);
		}
     
		/**
		 * Linear search that compares MACs with equals on each stored device.
		 */
		public boolean isExist(String mac){
        	for (int i=0;i<Config.devs.size();i++){
        		if(Config.devs.get(i).m_mac.equals(mac)){
         		return true;
        		}
        	}
        	return false;
		}
		
		/**
		 * Only a reply with response 0 and a data object gets past the early checks. The model
		 * flags are set before the duplicate check, so they follow the most recent reply even for
		 * a known device. Unknown id prefixes set D100con.
		 */
		private void AddDevice(String ipadd, String json){
			Config.device mg = new Config.device();
			try {
				JSONObject Job = new JSONObject(URLDecoder.decode(json));
				if(Job.getInt("response")!=0){
					return;
				}
				JSONObject Job1 = Job.getJSONObject("data");
				mg.m_id=Job1.getString("id");
				// An id shorter than 12 characters is an unknown prefix too.
				String ids = mg.m_id.substring(0, Math.min(12, mg.m_id.length()));
				
				Config.D100con  =false;
				Config.D200con  =false;
				Config.b6minicon=false;
				Config.b6accon  =false;
				
				Config.b6acAddcon=false;
				Config.w1000con=false;
				if (ids.equals(Config.D100))  Config.D100con   = true;		  
				else if (ids.equals(Config.D200))  Config.D200con   = true;
			    else if(ids.equals(Config.b6mini)) Config.b6minicon = true;
				else if(ids.equals(Config.b6ac)) Config.b6accon     = true;
			    else if (ids.equals(Config.b6acAdd))  Config.b6acAddcon   = true;
			    else if (ids.equals(Config.Ultimate))  Config.w1000con   = true;
				else Config.D100con =true;
			    
				mg.m_ip=ipadd;
				mg.m_name = Job1.getString("name");
				mg.m_password	= Job1.getString("password");
				mg.m_mac = Job1.getString("mac");
				mg.m_ver=Job1.getString("ver");
				mg.mode=Job1.getInt("mode");
				// A repeated MAC keeps the earlier entry unchanged. Only new entries get
				// MAXPOINT-sized voltage buffers.
				if(!isExist(mg.m_mac)){
					mg.voldata1 = new int[Config.MAXPOINT];
					mg.voldata2 = new int[Config.MAXPOINT];
					Config.devs.add(mg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
