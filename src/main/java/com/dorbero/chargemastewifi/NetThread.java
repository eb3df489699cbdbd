/*
 * Receives charger replies on one UDP socket in a loop and dispatches outgoing requests through a
 * Handler. A message whose what is below 1000 becomes an HTTP GET; any other becomes a UDP
 * datagram sent from the same socket, so its replies return to the loop. Each received packet
 * starting with byte 1 is mapped to a Config code by its command byte, tagged with the sender's
 * index in Config.devs, and posted to Config.appHandler. Every send and request runs on a new
 * thread, and HTTP requests wait for each other on the shared client.
 */
package com.dorbero.chargemastewifi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetThread extends Thread {
	
	private DatagramSocket udpSocket =null;
	DatagramPacket recpacket = null;
	byte[] data = new byte[64];	 
	private Handler handler = null;
	HttpResponse httpResponse = null;
	HttpEntity httpEntity = null;
	DefaultHttpClient mHttpClient = new DefaultHttpClient();
	BasicHttpContext mHttpContext = new BasicHttpContext();
	CookieStore mCookieStore = new BasicCookieStore();

	public NetThread()
	{		
		try
		{
			udpSocket = new DatagramSocket();
			recpacket = new DatagramPacket(data,data.length);
			// Bound to the constructing thread's Looper. A msg.what below 1000 is an HTTP command
			// whose bundle carries "msg" and "url" and whose obj must be the Handler for the
			// result; anything else sends the "msg" bytes by UDP.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg){	
					if(msg.what<1000){
						GetHttp(msg.what,msg.getData().getString("msg"),msg.getData().getString("url"),(Handler)msg.obj);
					}else{						
						GetUdp(msg.getData().getByteArray("msg"),msg.getData().getString("url"));						
					}										
				}	
			};
		}
		catch(SocketException e)
		{
			// On failure the socket and this handler both stay null, and run() then returns at
			// once through its catch.
			e.printStackTrace();
		}	
		// Five-second limits for connecting and for waiting on reply data.
		mHttpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5*1000);
		mHttpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5*1000);		
	}
	@Override
	public void run(){		
		while(true)
		{
			try
			{
				// receive() shrinks the packet length to the size of the last datagram, so it is
				// reset each time. Without the reset, a later and longer datagram would be cut
				// short.
				recpacket.setLength(64);				
	        	udpSocket.receive(recpacket); 				
	        	for (int i=0;i<recpacket.getLength();i++)
	                System.out.printf("%x ",(data[i]));
	        	System.out.print("\n");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Nothing new arrived: a closed socket ends the thread, else wait for the next packet.
				if(udpSocket == null || udpSocket.isClosed())
					return;
				continue;
			}			
			
			{
				// Packets whose first byte is not 1 are only printed.
				if(data[0] == 1)
				{
					Message x = new Message();
					Bundle bx = new Bundle();
					// Example: bytes 01 55 01 from a D100 give GET_REALDATA_B. A channel byte
					// other than 0 or 1 leaves what at its default of 0.
					if(Config.D100con||Config.D200con)
					{
						// data[2] selects the channel: 0 for the first, 1 for the second
						switch(data[1])
						{
							case 0x55:
								switch(data[2])
								{
									case 0: 
										x.what = Config.GET_REALDATA; 
										break;
									case 1: 
										x.what = Config.GET_REALDATA_B; 
									break;
								}
								break;
							case 0x5A:  
								switch(data[2])
								{
									case 0: 
										x.what = Config.GET_SYSINFO; 
										break;
									case 1: 
										x.what = Config.GET_SYSINFO_B; 
									break;
								}
								break; 
							case 0x5F:
								switch(data[2])
								{
									case 0: 
										x.what = Config.GET_STATE; 												
										break;
									case 1: 
										x.what = Config.GET_STATE_B; 
									break;
								}                        		
								break;
							default:
								x.what = Config.RESPONSE;
								break;
						}
					}
					else
					{						
						// Other models carry the command at index 3 and have no channel byte, so
						// only the first-channel codes occur.
						switch(data[3])
						{
							case 0x55:
								x.what = Config.GET_REALDATA;
								break;
							case 0x5A:  
								x.what = Config.GET_SYSINFO;
								break;
							case 0x5F:
								x.what = Config.GET_STATE;
								break;
							default:
								x.what = Config.RESPONSE;
								break;
						}						
					}    
					// id stays 0 when no device has the sender's address.
					int id = 0;
					for(int i=0;i<Config.devs.size();i++)
					{
						if(Config.devs.get(i).m_ip.equals(recpacket.getAddress().getHostAddress()))
						{
							id = i;
							break;
						}
					}
					bx.putInt("id",id);
					// A copy is needed because the next receive() overwrites data. It spans all 64
					// bytes, so bytes past this datagram's length hold earlier contents.
					byte bytes[] = new byte[data.length];
					System.arraycopy(data, 0, bytes, 0, data.length);	
					bx.putByteArray("response",bytes);
					x.setData(bx);
					Config.appHandler.sendMessage(x);
				}		
			}
		} 
	}
	
	// Ends the thread that receives the replies.
	public void close(){
		// A receive() blocked in run() then throws, and the catch sees the closed socket and
		// returns.
		if(udpSocket != null)
			udpSocket.close();
	}
	public Handler getHandler(){	
		return handler;	
	}  
	/**
	 * Replaces the dispatch handler built in the constructor. Messages sent to the replacement
	 * reach GetHttp or GetUdp only if it calls them itself.
	 */
	public void setHandler(Handler m_handler){
		this.handler = m_handler;
	}
	/**
	 * Resolves url on each call and sends to port 8888. The send runs on a fresh thread because
	 * Android rejects network I/O on the main thread, and any error is only printed.
	 */
	public void GetUdp(final byte smsg[],final String url)
	{
		new Thread(new Runnable()
        {
            public void run()
            {  	 
            	try
            	{
	            	InetAddress serverAddr = InetAddress.getByName(url);
	                DatagramPacket packet = new DatagramPacket(smsg, smsg.length, serverAddr, 8888);
	                packet.setAddress(serverAddr);                		                     
	                udpSocket.send(packet);
            	}
            	catch (Exception e)
				{
					e.printStackTrace();
				}
            }
        }).start();		
	}
	public void GetHttp(final int cmd, final String msg,final String url,final Handler uihandler)
	{	
		// msg is appended to url unchanged, with no separator or encoding.
		final String m_url = String.format("%s%s",url,msg);
		System.out.printf("net thread murl=[%s]\n",m_url);
		new Thread(new Runnable()
	    {	        
			@Override
	        public void run()
	        {	      	          	        
				String sr ="";
				InputStream is = null;
				int code = 0;
				// One request at a time: the client holds a single connection.
				synchronized(mHttpClient)
				{
		        try
		        {
		        	HttpGet hh = new HttpGet(m_url);		        	
	           		httpResponse = mHttpClient.execute(hh);
               		// On a non-OK status, sr stays empty and code stays 0.
               		if(httpResponse.getStatusLine().getStatusCode()== HttpStatus.SC_OK)
               		{                 	     
               			httpEntity = httpResponse.getEntity();                    
               			is = httpEntity.getContent();                     
               			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
               			String line="";
               			while((line=reader.readLine())!=null)
               			{
               				sr += line;
               			}
               			JSONObject jo = new JSONObject(sr);
               			// Example: {"code":200,"response":"00","data":"x"} yields sr "x". If
               			// reading "response" throws after this line, code keeps its value while sr
               			// becomes "null".
               			code = jo.getInt("code");
               			// otherwise the raw reply body is passed on
               			if(code==200 && !jo.getString("response").equals("01"))
               			{
               				sr = jo.getString("data");	               				
               			}
               		}
               		else
               		{
               			// A reply that is not read still holds the connection.
               			EntityUtils.consume(httpResponse.getEntity());
               		}
		        }
		        catch (Exception e)
		        {		        	
		            e.printStackTrace();
		            // The literal text "null" marks a failure for the receiver, together with
		            // whatever code was set before the exception.
		            sr ="null";
		        }
		        finally 
		        {
		        	try 
		            {
		                is.close();
		            } catch (Exception e) 
		            {
		            	e.printStackTrace();
		            }
		        }
				}
		        System.out.println(sr);
		    	Message x = new Message();
				Bundle bx = new Bundle();
				// The reply reaches uihandler with the caller's command as what, plus "code" and
				// "response". uihandler comes from msg.obj, and a null one would throw here on the
				// worker thread.
				x.what = cmd;
				bx.putInt("code",code);		
				bx.putString("response",sr);
				x.setData(bx);
				uihandler.sendMessage(x);
	        }
		}).start();
	}
}
