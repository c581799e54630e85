/*
 * Polls connector.checkConnection until a connected result comes back or the retries run out, then
 * reports the outcome to every registered ConnectCallback. Results 1 and 2 end the poll with that
 * code, and 3 waits one second and retries. Result 4 switches to watching connector.wifiHelper's
 * state: the thread turns Wi-Fi on once if needed and checks the connection again.
 * connector.connecting is cleared at the end, and connector.callbacks is locked while the
 * callbacks are told and then emptied.
 */
package com.talveno.client.yinxin.wifi;

import android.util.Log;

class WifiConnectThread extends Thread {
	final WifiConnector connector;

	WifiConnectThread(WifiConnector connector) {
		this.connector = connector;
	}

	public void run() {
		// Index 0 holds the result code and index 1 a success flag; the pair stays -1, 0 unless a
		// check returns 1 or 2.
		int[] con_result = new int[2];
		con_result[0] = -1;
		con_result[1] = 0;
		boolean running = true;
		int count = 0;
		Log.i("tag"," +++\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7++");  
		while(running)
		{
			Log.i("tag"," +++\u5faa\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u9636\u523a\ufffd+");
			// Five results of 3 in a row, each followed by a one-second sleep, end the poll after
			// about five seconds with the default -1, 0.
			if(count==5)
			{
				running = false;
				break;
			}
			try {				
				int checkResult =connector.checkConnection();
				Log.i("tag"," +++\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u9636\u523a\ufffd+"+checkResult);
				if(checkResult==1)
				{						
					Log.i("tag"," +++3G\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd+");
					con_result[0] = 1;
					con_result[1] = 1;
					break;
				}	
				else if(checkResult==2){	
					Log.i("tag"," +++wifi\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd+");
					con_result[0] = 2;
					con_result[1] = 1;
					break;
				}			
				else if(checkResult==3){
					Log.i("tag"," +++\u951f\u65a4\u62f7\u951f\u65a4\u62f7l\u951f\u65a4\u62f7\u951f\u65a4\u62f7++");
					Thread.sleep(1000);
					count++;
				}
				else if(checkResult==4){
					Log.i("tag"," +++\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6ca1\u951f\u65a4\u62f7l\u951f\u65a4\u62f7++");
					// wait for the wifi adapter, enabling it if it is off
					int tries = 0;
					boolean waiting = true;
					while(waiting)
					{
						Log.i("tag"," +++bl2++");
						if(tries==5)
							break;
						// tries counts only state-1 passes, and each of them sleeps. The first
						// such pass calls openWifi and sleeps two seconds in all, later passes one
						// second, and at most five are made.
						int state = connector.wifiHelper.getWifiState();
						Log.i("tag"," \u951f\u65a4\u62f7\u72b6\u6001\u4e3a+++++"+state);
						if(state==0){
							Log.i("WifiConnect","\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u8282\u5173\u618b\u62f7");
						}
						else if(state==1){
							Log.i("WifiConnect","\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
							if(tries==0)
							{
								connector.wifiHelper.openWifi();
								Thread.sleep(1000);
							}
							Thread.sleep(1000);
							tries++;
						}
						else if(state==2){
							Log.i("WifiConnect","WIFI\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u8282\u8fbe\u62f7");
						}
						else if(state==3){
							Log.i("WifiConnect","WIFI\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd");
							int recheckCount = 0;
							// Up to five rechecks, one second apart; a result of 1 or 2 leaves
							// only this inner loop, and waiting = false below then ends the state
							// loop.
							while(recheckCount!=5)
							{
								Log.i("WifiConnect","WIFI\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd+coun3++"+recheckCount);
								int recheck = connector.checkConnection();
								Log.i("WifiConnect","WIFI\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd+back2++"+recheck);
								if(recheck==1)
								{
									Log.i("tag"," +++3G\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd3+");
									con_result[0] = 1;
									con_result[1] = 1;
									break;
								}
								else if(recheck==2)
								{
									Log.i("tag"," +++wifi\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd3+");
									con_result[0] = 2;
									con_result[1] = 1;
									break;
								}
								else if(recheck==3)
								{
									Log.i("tag"," +++\u951f\u65a4\u62f7\u951f\u65a4\u62f7l\u951f\u65a4\u62f7\u951f\u65a4\u62f7+3+"+recheckCount);
									Thread.sleep(1000);
									recheckCount++;
								}
								else if(recheck==4)
								{
									Log.i("tag"," +++\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6ca1\u951f\u65a4\u62f7l\u951f\u65a4\u62f7+3+"+recheckCount);
									Thread.sleep(1000);
									recheckCount++;
								}
							}
							waiting = false;
						}
						else{
							Log.i("WifiConnect","\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
							waiting = false;
						}
					}
					// Once result 4 has been handled, the outer poll ends whatever result the
					// state loop reached.
					running = false;
				}
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				running = false;
			}	
		}
		
		
		// connecting is cleared before the callbacks run, so each callback already sees the
		// attempt as finished. The list is cleared under the same lock, so each registered
		// callback is called only once per attempt.
		connector.connecting = false;
		synchronized (connector.callbacks){
			for (ConnectCallback cb : connector.callbacks){
				cb.onConnectionChanged(con_result[0],con_result[1]);
			}
			
			connector.callbacks.clear();
		}
	}

}
