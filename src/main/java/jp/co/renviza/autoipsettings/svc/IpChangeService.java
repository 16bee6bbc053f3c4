/*
 * Keeps the device's static IP settings in line with a stored per-network profile. onCreate
 * registers a WifiStateChangeReceiver for network state changes, and onDestroy unregisters it; the
 * service can be started but not bound. For each such broadcast the receiver calls execIpChange,
 * after a 3-second pause when the network is not connected. execIpChange reads the current SSID
 * and looks up its profile through DBAdapter. It writes any differing address, gateway, netmask,
 * DNS and static-IP flag values into Settings.System, and disconnects and reassociates Wi-Fi only
 * if something was written.
 */
package jp.co.renviza.autoipsettings.svc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import jp.co.renviza.autoipsettings.db.DBAdapter;
import jp.co.renviza.autoipsettings.db.WifiProfileTable;
import jp.co.renviza.autoipsettings.ui.WifiProfileList;

public class IpChangeService extends Service
{
	public static final String LOGTAG = "AutoIPSettings-SVC";
	/**
	 * Held in a field so that onDestroy unregisters the same receiver instance that onCreate
	 * registered.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.mBroadcastReceiver = new WifiStateChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();

		if((null != this.mBroadcastReceiver) && (null != intentFilter))
		{
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			// Only NETWORK_STATE_CHANGED_ACTION is added to the filter, so onReceive sees no other
			// action; the registration lasts until onDestroy.
			registerReceiver(this.mBroadcastReceiver, intentFilter);
		}
	}
	
    @Override
    public void onStart(Intent xiIntent, int xiStartId)
    {
    	super.onStart(xiIntent, xiStartId);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
		// Pairs with the registration in onCreate; Android reports a receiver still registered
		// after onDestroy as leaked.
		unregisterReceiver(this.mBroadcastReceiver);
    }

	@Override
	public IBinder onBind(Intent xiIntent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}
	
	/**
	 * １．ブロードキャストを受信
	 * ２．接続Wifi情報の取得
	 * ３．DBからWifi設定情報の取得（selectWifiProfile）
	 * ４．Wifi設定情報が存在するか確認
	*/
	private class WifiStateChangeReceiver extends BroadcastReceiver {
		/**
		 * Runs for every network state broadcast, connected or not, and in both cases ends with
		 * execIpChange. A not-connected state first waits 3 seconds, so the connection info is
		 * read only after that delay.
		 */
		@Override
		public void onReceive(Context xi_context, Intent xi_intent)
		{
			if ( xi_intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				NetworkInfo netInfo = xi_intent.getExtras().getParcelable(WifiManager.EXTRA_NETWORK_INFO);
				if (netInfo.isConnected()) {
					Log.d(LOGTAG,"onReceive [WifiManager.NETWORK_STATE_CHANGED_ACTION] start - NetworkStatus[Connected]");
				}
				else
				{
					Log.d(LOGTAG,"onReceive [WifiManager.NETWORK_STATE_CHANGED_ACTION] start - NetworkStatus[NotConnected]");
					Log.d(LOGTAG,"Wait Connect Start 3s");
					// The sleep happens inside onReceive, so it blocks the thread delivering
					// broadcasts, which for a receiver registered without a handler is the main
					// thread.
					this.waitTime();
					Log.d(LOGTAG,"Wait Connect End No");
				}
				this.execIpChange(xi_context);
				Log.d(LOGTAG,"onReceive [WifiManager.NETWORK_STATE_CHANGED_ACTION] end");
			}
		}
		
		/**
		 * An interruption cuts the wait short; the stack trace is printed and the caller goes on
		 * as if the full 3000 ms had passed.
		 */
		private void waitTime(){
	       try{
	         Thread.sleep(3000);
	       }catch(InterruptedException e){
	         e.printStackTrace();
	       }
		}

		/**
		 * Opens the profile database, applies the profile for the current SSID if one exists, and
		 * closes the database again. Each failure on the way is logged and ends the method without
		 * changing any setting.
		 */
		private void execIpChange(Context xi_context) {
			WifiManager wm = (WifiManager)xi_context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wif = wm.getConnectionInfo();
			DBAdapter    d_dba  = new DBAdapter(xi_context);
			if((null == wif) || (null == d_dba)){
				Log.e(LOGTAG, "wifiInfo or db: null");
			}
			else
			{
				// DB Open
				if(null == d_dba.open()){
					// When open returns null the database is not closed; the close below is
					// reached only after a successful open.
					Log.e(LOGTAG, "error db.open()");
				}
				else
				{
					// WifiInfo reports the SSID in quotes, as WifiConfiguration does, so it is
					// unquoted the same way as the profile DB's keys.
					WifiProfileTable wp = d_dba.selectWifiProfile(WifiProfileList.eraseDQuoteFromString(wif.getSSID()));
					// With no stored profile for this SSID, all system settings stay untouched;
					// the database is still closed below.
					if(wp == null) {
						Log.d(LOGTAG,"- SSID[" + wif.getSSID() + "] - WifiProfile[NotExist]");
					}
					else
					{
						// Uses the service's own resolver, not the one of xi_context, to read and
						// write Settings.System.
						ContentResolver locContentResolver = getContentResolver();
						if(null == locContentResolver)
						{
							Log.e(LOGTAG,"error: getContentResolver()");
						}
						else {
							// Every write below sets this flag, and it alone decides whether Wi-Fi
							// is reconnected at the end.
							boolean chg_flag = false;
							Log.d(LOGTAG,"- SSID[" + wif.getSSID() + "] - WifiProfile[Exist]");
							// IPAddress
							Log.d(LOGTAG,"is IPStatic [" + wp.mIPSTATICIP + "]");
							if(1 == wp.mIPSTATICIP) {
								if(wp.mIPIPADDR.equals("")) {
									Log.d(LOGTAG,"  - IPADDR   [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_IP) + "]");
								}
								else if((null != Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_IP)) && Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_IP).equals(wp.mIPIPADDR))
								{
									Log.d(LOGTAG,"  - IPADDR   [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_IP) + "]");
								}
								else
								{
									Log.d(LOGTAG,"  - IPADDR   [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_IP) + " -> " + wp.mIPIPADDR + "]");
									Settings.System.putString(locContentResolver, Settings.System.WIFI_STATIC_IP, wp.mIPIPADDR);
									chg_flag = true;
								}
								// Gateway, netmask and both DNS servers follow the same three-way
								// rule as the address, each one independently.
								if(wp.mIPGATEWAY.equals("")) {
									Log.d(LOGTAG,"  - GATEWAY  [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_GATEWAY) + "]");
								}
								else if((null != Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_GATEWAY)) && Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_GATEWAY).equals(wp.mIPGATEWAY))
								{
									Log.d(LOGTAG,"  - GATEWAY  [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_GATEWAY) + "]");
								}
								else
								{
									Log.d(LOGTAG,"  - GATEWAY  [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_GATEWAY) + " -> " + wp.mIPGATEWAY + "]");
									Settings.System.putString(locContentResolver, Settings.System.WIFI_STATIC_GATEWAY, wp.mIPGATEWAY);
									chg_flag = true;
								}
								if(wp.mIPNETMASK.equals("")) {
									Log.d(LOGTAG,"  - NETMASK  [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_NETMASK) + "]");
								}
								else if((null != Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_NETMASK)) && Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_NETMASK).equals(wp.mIPNETMASK))
								{
									Log.d(LOGTAG,"  - NETMASK  [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_NETMASK) + "]");
								}
								else
								{
									Log.d(LOGTAG,"  - NETMASK  [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_NETMASK) + " -> " + wp.mIPNETMASK + "]");
									Settings.System.putString(locContentResolver, Settings.System.WIFI_STATIC_NETMASK, wp.mIPNETMASK);
									chg_flag = true;
								}
								if(wp.mIPPRIDNS.equals("")) {
									Log.d(LOGTAG,"  - DNS1     [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_DNS1) + "]");
								}
								else if((null != Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_DNS1)) && Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_DNS1).equals(wp.mIPPRIDNS))
								{
									Log.d(LOGTAG,"  - DNS1     [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_DNS1) + "]");
								}
								else
								{
									Log.d(LOGTAG,"  - DNS1     [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_DNS1) + " -> " + wp.mIPPRIDNS + "]");
									Settings.System.putString(locContentResolver, Settings.System.WIFI_STATIC_DNS1, wp.mIPPRIDNS);
									chg_flag = true;
								}
								if(wp.mIPSECDNS.equals("")) {
									Log.d(LOGTAG,"  - DNS2     [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_DNS2) + "]");
								}
								else if((null != Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_DNS2)) && Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_DNS2).equals(wp.mIPSECDNS))
								{
									Log.d(LOGTAG,"  - DNS2     [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_DNS2) + "]");
								}
								else
								{
									Log.d(LOGTAG,"  - DNS2     [" + Settings.System.getString(locContentResolver, Settings.System.WIFI_STATIC_DNS2) + " -> " + wp.mIPSECDNS + "]");
									Settings.System.putString(locContentResolver, Settings.System.WIFI_STATIC_DNS2, wp.mIPSECDNS);
									chg_flag = true;
								}
							}
							// DynamicIP or StaticIP
							try {
								// Compared for every profile, static or not. A profile with 0
								// against a system value of 1 switches the device back to DHCP and
								// sets chg_flag, while the stored static address strings stay in
								// place.
								if(wp.mIPSTATICIP != Settings.System.getInt(locContentResolver, Settings.System.WIFI_USE_STATIC_IP)) {
									Log.d(LOGTAG,"  - STATICIP [" + String.valueOf(Settings.System.getInt(locContentResolver, Settings.System.WIFI_USE_STATIC_IP)) + " -> " + String.valueOf(wp.mIPSTATICIP) + "]");
									Settings.System.putInt(locContentResolver, Settings.System.WIFI_USE_STATIC_IP, wp.mIPSTATICIP);
									chg_flag = true;
								}
								else
								{
									Log.d(LOGTAG,"  - STATICIP [" + String.valueOf(Settings.System.getInt(locContentResolver, Settings.System.WIFI_USE_STATIC_IP)) + "]");
								}
							} catch (Settings.SettingNotFoundException e) {
								// The flag has never been stored on this device, so it is treated
								// as different and written.
								Log.d(LOGTAG,"- STATICIP [??? -> " + String.valueOf(wp.mIPSTATICIP) + "]");
								Settings.System.putInt(locContentResolver, Settings.System.WIFI_USE_STATIC_IP, wp.mIPSTATICIP);
								chg_flag = true;
							}
							
							// Reassociation produces another state broadcast and so another pass
							// through execIpChange. That pass finds the values already equal,
							// leaves chg_flag false and does not reconnect again. The reassociate
							// result is only logged.
							if(chg_flag) {
								((WifiManager)xi_context.getSystemService(Context.WIFI_SERVICE)).disconnect();
								if(((WifiManager)xi_context.getSystemService(Context.WIFI_SERVICE)).reassociate()) {
									Log.d(LOGTAG,"- reassociate() OK");
								}
								else
								{
									Log.d(LOGTAG,"- reassociate() NG");
								}
							}
						}
					}
					// Closes the database on every path that opened it, whether or not a profile
					// was found or applied.
					d_dba.close();
				}
			}
		}
	}

}
