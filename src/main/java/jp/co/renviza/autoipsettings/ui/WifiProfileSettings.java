/*
 * Edits one Wi-Fi profile as preferences: the SSID, a static-IP switch and five address fields,
 * stored under the keys defined here. onCreate loads the wificonf_prefs layout and shows each
 * stored value as its preference's summary. It registers this activity as the change listener for
 * the static switch and the five address fields; the SSID gets a summary only. onPreferenceChange
 * accepts the switch, and accepts an address field only when chkIpAddr passes, updating its
 * summary. A rejection shows an error dialog and returns false, so Android keeps the old stored
 * value.
 */
package jp.co.renviza.autoipsettings.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.util.Log;

import jp.co.renviza.autoipsettings.R;

public class WifiProfileSettings extends PreferenceActivity implements OnPreferenceChangeListener
{
	/**
     * Shared preference name
     */
    public static final String PREF_SSID			  	= "SYS_WIFI_SSID";

    /**
     * Same key string as PREF_SSID, so either name matches the SSID preference.
     */
    public static final String PREF_SYS_WIFI_SSID     	= PREF_SSID;
    public static final String PREF_SYS_IP_STATICIP     = "SYS_IP_STATICIP";
    public static final String PREF_SYS_IP_IPADDR   	= "SYS_IP_IPADDR";
    public static final String PREF_SYS_IP_NETMASK   	= "SYS_IP_NETMASK";
    public static final String PREF_SYS_IP_GATEWAY   	= "SYS_IP_GATEWAY";
    public static final String PREF_SYS_IP_PRIDNS   	= "SYS_IP_PRIDNS";
    public static final String PREF_SYS_IP_SECDNS   	= "SYS_IP_SECDNS";

    // ETC
    public static final String DEFAULT_SYS_WIFI_SSID	  = "";
    
    public static final boolean DEFAULT_SYS_IP_STATICIP = false;
    public static final String    DEFAULT_SYS_IP_IPADDR   	= "";
    public static final String    DEFAULT_SYS_IP_NETMASK   	= "";
    public static final String    DEFAULT_SYS_IP_GATEWAY   	= "";
    public static final String    DEFAULT_SYS_IP_PRIDNS   	= "";
    public static final String    DEFAULT_SYS_IP_SECDNS   	= "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.onCreate_none();
    }
    
    private void onCreate_none()
    {
        //初期化
        addPreferencesFromResource(R.layout.wificonf_prefs);
        
        // サマリーの設定
        Preference pref;
        pref = findPreference(PREF_SSID);
        // Reads with a null default, so a value never stored leaves the summary empty.
        pref.setSummary(this.getPreferenceScreen().getSharedPreferences().getString(PREF_SSID, null));

        (findPreference(PREF_SYS_IP_STATICIP)).setOnPreferenceChangeListener(this);

        pref = findPreference(PREF_SYS_IP_IPADDR);
        pref.setSummary(this.getPreferenceScreen().getSharedPreferences().getString(PREF_SYS_IP_IPADDR, null));
        pref.setOnPreferenceChangeListener(this);
        
        pref = findPreference(PREF_SYS_IP_GATEWAY);
        pref.setSummary(this.getPreferenceScreen().getSharedPreferences().getString(PREF_SYS_IP_GATEWAY, null));
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference(PREF_SYS_IP_NETMASK);
        pref.setSummary(this.getPreferenceScreen().getSharedPreferences().getString(PREF_SYS_IP_NETMASK, null));
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference(PREF_SYS_IP_PRIDNS);
        pref.setSummary(this.getPreferenceScreen().getSharedPreferences().getString(PREF_SYS_IP_PRIDNS, null));
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference(PREF_SYS_IP_SECDNS);
        pref.setSummary(this.getPreferenceScreen().getSharedPreferences().getString(PREF_SYS_IP_SECDNS, null));
        pref.setOnPreferenceChangeListener(this);
    }
    
    public boolean onPreferenceChange(Preference xi_Pref, Object xi_objChangeValue)
    {
    	boolean ret = false;
    	
    	if(xi_Pref.getKey().equals(PREF_SYS_WIFI_SSID))
    	{
    		ret = true;
    	}
    	else if(xi_Pref.getKey().equals(PREF_SYS_IP_STATICIP))
    	{
    		ret = true;
    	}
    	else if(xi_Pref.getKey().equals(PREF_SYS_IP_IPADDR))
    	{
    		// The casts assume these preferences hand over String values, as text entry
    		// preferences do.
    		if(chkIpAddr((String)xi_objChangeValue))
    		{
    			xi_Pref.setSummary((String)xi_objChangeValue);
    			ret = true;
    		}
    	}
    	else if(xi_Pref.getKey().equals(PREF_SYS_IP_GATEWAY))
    	{
    		if(chkIpAddr((String)xi_objChangeValue))
    		{
    			xi_Pref.setSummary((String)xi_objChangeValue);
    			ret = true;
    		}
    	}
    	else if(xi_Pref.getKey().equals(PREF_SYS_IP_NETMASK))
    	{
    		if(chkIpAddr((String)xi_objChangeValue))
    		{
    			xi_Pref.setSummary((String)xi_objChangeValue);
    			ret = true;
    		}
    	}
    	else if(xi_Pref.getKey().equals(PREF_SYS_IP_PRIDNS))
    	{
    		if(chkIpAddr((String)xi_objChangeValue))
    		{
    			xi_Pref.setSummary((String)xi_objChangeValue);
    			ret = true;
    		}
    	}
    	else if(xi_Pref.getKey().equals(PREF_SYS_IP_SECDNS))
    	{
    		if(chkIpAddr((String)xi_objChangeValue))
    		{
    			xi_Pref.setSummary((String)xi_objChangeValue);
    			ret = true;
    		}
    	}
    	// 入力誤りの場合のみ、エラーの表示.
    	if(!ret) {
			new AlertDialog.Builder(xi_Pref.getContext())
            .setTitle(this.getString(R.string.wifi_profile_input_error_ipaddr_title))
            .setPositiveButton(this.getString(R.string.wifi_profile_input_error_ipaddr_button_yes), new DialogInterface.OnClickListener() {
                // Nothing to do here; pressing the button dismisses the dialog.
                public void onClick(DialogInterface TDialog, int xiId) {
                }
            })
            .show();
    	}
    	return ret;
	}
    
    // IP形式のチェック
    private boolean chkIpAddr(String xiIpAddr){
    	
    	// Returns false for null and true for an empty string, so a field can be left blank.
    	// Otherwise it requires four dot-separated decimal numbers from 0 to 255 without leading
    	// zeros.
    	boolean IPcheck = true;
    	
		if(xiIpAddr == null){
			Log.e("AutoIPSettings-UI", "Invalid Argument");
			IPcheck =false;
		}
		else if(xiIpAddr.length() == 0)
		{
			// 空欄は良しとする
			IPcheck = true;
		}
		else {
			// 数字以外の文字がちょうど3個あるか確認
			int charcnt = xiIpAddr.trim().replaceAll("[0-9]", "").length();
	    	if( 3 != charcnt){
				Log.e("AutoIPSettings-UI", "Invalid InputData");
				IPcheck =false;
			}else {
				// "."でIPアドレスを分割
				String[] strAry = xiIpAddr.split("\\.");
				
				// IPアドレスは４ブロック
				if(strAry.length == 4){
					for(int i = 0 ; i < strAry.length ; i++){
						int IPvalue;
						try{
							IPvalue = Integer.parseInt(strAry[i]);
						}catch(NumberFormatException e){
							IPcheck = false;
							break;
						} 
						// IPの範囲外なら入力誤り
						if(IPvalue < 0 || 255 < IPvalue){
							IPcheck = false;
							break;
						}
						// 桁数チェック
						if( 	(10 > IPvalue && 1 < strAry[i].length())
								||	(100 > IPvalue && 2 < strAry[i].length())
								|| (255 >= IPvalue && 3 < strAry[i].length()))
						{
							// Rejects leading zeros by comparing value with length: 01, 099 and
							// 0255 fail, while 0, 10 and 255 pass.
							IPcheck = false;
							break;
						}
					}
				}else{
					// Wrong block count. For example, 1.2.3. has three dots but splits into only
					// three blocks, because split drops trailing empty strings.
					IPcheck = false;
				}
			}
		}
		return IPcheck;
    }
}
