/*
 * Pairs a saved Wi-Fi configuration with its stored profile, which may be null, so that
 * WifiConfigurationAdapter can render both as one row.
 */
package jp.co.renviza.autoipsettings.ui;

import android.net.wifi.WifiConfiguration;

import jp.co.renviza.autoipsettings.db.WifiProfileTable;

public class DispWifiConfig 
{
    public WifiConfiguration 	mWifiConfig	= null;
    public WifiProfileTable		mWifiProfile	= null;
    
    public DispWifiConfig(WifiConfiguration xi_Wc, WifiProfileTable xi_pt) {
    	super();
    	this.mWifiConfig	= xi_Wc;
    	this.mWifiProfile	= xi_pt;
    }
}
