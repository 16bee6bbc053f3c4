/*
 * Lists the device's configured Wi-Fi networks, one entry per SSID, each paired with the IP
 * profile stored for it in the database, if there is one. On each resume it starts or stops
 * IpChangeService to match the service-enable preference. Then, when no dialog is up, it checks
 * Wi-Fi: if Wi-Fi is on, it rebuilds the list and deletes stored profiles whose network is no
 * longer configured; if Wi-Fi is off, it offers to switch it on and waits with a spinner for the
 * state broadcast or a 30 s timeout. Tapping an entry offers to register a profile, or to edit or
 * delete an existing one. Editing copies the profile into the default SharedPreferences and opens
 * WifiProfileSettings, and each later preference change is written back to that network's row.
 * currentWifiConfig is the state that links the tap, the dialog handlers and the save, so the tap
 * must come first.
 */
package jp.co.renviza.autoipsettings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.renviza.autoipsettings.R;
import jp.co.renviza.autoipsettings.db.DBAdapter;
import jp.co.renviza.autoipsettings.db.WifiProfileTable;
import jp.co.renviza.autoipsettings.svc.IpChangeService;

/**
 * The preference listener only acts while iseditPrefs is set, that is, from editConfig until
 * WifiProfileSettings returns.
 */
public class WifiProfileList extends Activity 
	implements SharedPreferences.OnSharedPreferenceChangeListener{

	public static final String LOGTAG = "AutoIPSettings-UI";

    /**
     * Set in onResume when no dialog is showing. The methods that read it without a null check are
     * reached only from paths that begin after onResume has set it.
     */
    private WifiManager wifi = null;
    /**
     * The activity itself, used as the dialog context from the inner listener classes.
     */
    private Context mContext = null;
	/**
	 * True from the end of editConfig until onActivityResult, so saveIpConfig only runs for
	 * changes the user makes in WifiProfileSettings.
	 */
	private boolean iseditPrefs = false;

    /**
     * The adapter is backed by ListWifiConfig. That list instance is cleared and refilled in place
     * and never replaced, so notifyDataSetChanged is enough to refresh the view.
     */
    private WifiConfigurationAdapter listadapter = null;
    private List<DispWifiConfig> ListWifiConfig = null;
	/**
	 * The entry last tapped. The register, edit and delete handlers and saveIpConfig all read it,
	 * and none of them checks it for null.
	 */
	private DispWifiConfig currentWifiConfig = null;
	
	/**
	 * Each dialog is kept so isShowingDialog can tell whether any is visible; each field is
	 * overwritten every time that kind of dialog is shown again.
	 */
	private AlertDialog mADialogWifiEnabling = null;
	private AlertDialog mADialogWifiEnablingErr = null;
	private AlertDialog mADialogWifiProfileReg = null;
	private AlertDialog mADialogWifiProfileEdit = null;
	private AlertDialog mADialogWifiProfileDel = null;
    private ProgressDialog mPDialogWifiEnabling = null;
    /**
     * The listener of the latest enable-Wi-Fi prompt, kept so onDestroy can stop a spinner that is
     * still waiting.
     */
    private WifiOnChkDialog mWifiOnChkDialog = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Applied before setContentView so the inflated layout and the dialogs use this theme.
		setTheme(android.R.style.Theme);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.wifi_config_list));
        setContentView(R.layout.wificonf_list);

        ListView ListViewWifiConfig = (ListView)this.findViewById(R.id.wifiConfigList);
        ListViewWifiConfig.setOnItemClickListener(new WifiProfileClickListener());

        this.ListWifiConfig = new ArrayList<DispWifiConfig>();
        // The adapter holds the same list object that loadWifiConfiguration later clears and
        // refills.
        this.listadapter = new WifiConfigurationAdapter(this, R.layout.wificonf_list_item, this.ListWifiConfig);
        ListViewWifiConfig.setAdapter(this.listadapter);

        this.wifi = null;
        this.mContext = this;
        
        MenuSettings.initPreference(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a change to the service switch made in MenuSettings takes
        // effect when the user comes back here.
        if (this.execIpChangeService() != RET_OK) {
            Log.d(LOGTAG, "error: execIpChangeService()");
        }

    	// Skipped while any dialog is up, for example when resuming with the enable prompt or the
    	// spinner still open, so the list is not rebuilt underneath it and no second prompt is
    	// stacked. Returning from WifiProfileSettings passes this check, because the edit dialog
    	// has already closed, so the list reloads with the saved values.
    	if (!this.isShowingDialog()) {
    		// Wifi管理オブジェクト取得
            this.wifi = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
            // With no WifiManager, nothing is listed and the screen stays empty.
            if (null == this.wifi) {
                Log.e(LOGTAG, "err getSystemService()");
            } else {
    	        // Wifiの有効チェック
                if (this.check_wifienabled()){
    		        // DBよりプロファイルを読み込み、WiFi SSIDリストの表示を行う
                    if (this.disp_wificonfiglist() != RET_OK) {
                        Log.e(LOGTAG, "err this.disp_wificonfiglist()");
                    }
                }
            }
    	}
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A spinner still waiting for Wi-Fi releases its receiver and timer with the activity.
        if (this.mWifiOnChkDialog != null) {
            this.mWifiOnChkDialog.stopWifiOnPDialog();
        }
        // Applies the service preference once more as the activity goes away.
        if (this.execIpChangeService() != RET_OK) {
            Log.d(LOGTAG, "error: execIpChangeService()");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	boolean ret = false;
    	if (null == menu){
    		Log.e(LOGTAG, "Invalid Argument");
    	} else {
            // The three item ids are the OPTIONS_MENU_* constants, which onOptionsItemSelected
            // switches on.
            menu.add(0, OPTIONS_MENU_SETTINGS, 0, R.string.menu_settings);
            menu.add(0, OPTIONS_MENU_HELP, 0, R.string.menu_help);
            menu.add(0, OPTIONS_MENU_EXIT, 0, R.string.menu_exit);
            ret = super.onCreateOptionsMenu(menu);
    	}
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = false;
    	if (null == item){
    		Log.e(LOGTAG, "Invalid Argument");
    	} else {
	        // Any non-null item is reported as handled, whatever its id.
	        switch (item.getItemId()) {
	        case OPTIONS_MENU_SETTINGS:
	            if (!this.proc_menu_settings()) {
	            	Log.e(LOGTAG, "error: proc_menu_settings()");
	            }
	            break;
	        case OPTIONS_MENU_HELP:
	            if (!this.proc_menu_help()) {
	            	Log.e(LOGTAG, "error: proc_menu_help()");
	            }
	            break;
	        case OPTIONS_MENU_EXIT:
	            if (!this.proc_menu_exit()) {
	            	Log.e(LOGTAG, "error: proc_menu_exit()");
	            }
	            break;
	        default:
	            break;
	        }
	        ret = true;
    	}
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // startActivityForResult is used here only to open WifiProfileSettings, so any result,
        // whatever its codes, ends the editing window and later preference writes are no longer
        // saved to the database.
        if (this.iseditPrefs) {
            this.iseditPrefs = false;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs once per changed key, and each call rewrites the whole row from all the current
        // preference values, so the order in which keys change does not matter.
        if (this.iseditPrefs) {
            this.saveIpConfig();
        }
    }
        
	/**
	 * Positive button of the edit dialog. editConfig has to run before the settings screen opens,
	 * so that screen shows this network's stored values and the save listener is armed.
	 */
	private class ChkEditWifiProfileDialog implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
            WifiProfileList.this.editConfig(WifiProfileList.this.currentWifiConfig);
            Intent i = new Intent(WifiProfileList.this.getApplicationContext(), WifiProfileSettings.class);
            startActivityForResult(i, 0);
		}
    }

	/**
	 * Positive button of the register dialog. It first inserts a row holding only the SSID,
	 * because saveIpConfig updates an existing row and saves nothing when the lookup by SSID finds
	 * none.
	 */
	private class ChkRegWifiProfileDialog implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
            // Marking the entry as registered right away means a later tap in this session opens
            // the edit dialog rather than the register dialog, even before the list reloads.
            WifiProfileList.this.currentWifiConfig.mWifiProfile = new WifiProfileTable();
            WifiProfileList.this.currentWifiConfig.mWifiProfile.mWIFISSID = WifiProfileList.eraseDQuoteFromString(WifiProfileList.this.currentWifiConfig.mWifiConfig.SSID);
            WifiProfileList.this.insertWifiProfile(WifiProfileList.this.currentWifiConfig.mWifiProfile);
            
            WifiProfileList.this.editConfig(WifiProfileList.this.currentWifiConfig);
            Intent i1 = new Intent(WifiProfileList.this.getApplicationContext(), WifiProfileSettings.class);
            startActivityForResult(i1, 0);
		}
    }

	/**
	 * Neutral button of the edit dialog. It opens a second confirmation; only its yes button
	 * deletes anything.
	 */
	private class ChkDelWifiProfileDialog implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WifiProfileList.this.mContext);
            builder.setTitle(R.string.wifi_profile_delchk_dialog_title);
            builder.setPositiveButton(getString(R.string.wifi_profile_delchk_dialog_button_yes),
            		new DialogInterface.OnClickListener(){
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
                            // Deletes by the unquoted SSID, the same key used when the row was
                            // inserted.
                            WifiProfileList.this.deleteWifiProfile(WifiProfileList.eraseDQuoteFromString(WifiProfileList.this.currentWifiConfig.mWifiConfig.SSID));
                            // Reloads here rather than waiting for onResume, because the activity
                            // stays in front and every entry must pick up its profile again.
                            WifiProfileList.this.disp_wificonfiglist();
			            }
			        }
            	);
            builder.setNegativeButton(getString(R.string.wifi_profile_delchk_dialog_button_no), null);
            WifiProfileList.this.mADialogWifiProfileDel = builder.create();
            WifiProfileList.this.mADialogWifiProfileDel.show();
		}
    }

    private class WifiProfileClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Left empty, so the register dialog shows the SSID as its title and no message.
        	String titlemsg = "";
        	
        	// Taps are ignored while any dialog is visible, so currentWifiConfig cannot change
        	// under an open dialog.
        	if (!WifiProfileList.this.isShowingDialog()) {
	            // position indexes ListWifiConfig directly because the adapter is backed by that
	            // same list.
	            WifiProfileList.this.currentWifiConfig = WifiProfileList.this.ListWifiConfig.get(position);
	            if (WifiProfileList.this.currentWifiConfig.mWifiProfile == null){
		            AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
		            builder.setTitle(WifiProfileList.eraseDQuoteFromString(WifiProfileList.this.currentWifiConfig.mWifiConfig.SSID));
		            builder.setMessage(titlemsg);
		            builder.setPositiveButton(getString(R.string.wifi_profile_reg_button_reg), new ChkRegWifiProfileDialog());
		            builder.setNegativeButton(getString(R.string.wifi_profile_reg_button_cancel), null);
		            WifiProfileList.this.mADialogWifiProfileReg = builder.create();
		            WifiProfileList.this.mADialogWifiProfileReg.show();
	            } else {
		            AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
		            builder.setTitle(WifiProfileList.eraseDQuoteFromString(WifiProfileList.this.currentWifiConfig.mWifiConfig.SSID));
		            String titlemsg2 = "";
		            if (WifiProfileList.this.currentWifiConfig.mWifiProfile.mIPSTATICIP == 0){
		            	titlemsg2 = getString(R.string.wifi_profile_dynamicip);
		            } else {
		            	titlemsg2 = getString(R.string.wifi_profile_staticip) + " " + WifiProfileList.this.currentWifiConfig.mWifiProfile.mIPIPADDR;
		            }
		            builder.setMessage(titlemsg2);
		            builder.setPositiveButton(getString(R.string.wifi_profile_edit_button_edit), new ChkEditWifiProfileDialog());
		            builder.setNeutralButton(getString(R.string.wifi_profile_edit_button_delete), new ChkDelWifiProfileDialog());
		            builder.setNegativeButton(getString(R.string.wifi_profile_edit_button_cancel), null);
		            WifiProfileList.this.mADialogWifiProfileEdit = builder.create();
		            WifiProfileList.this.mADialogWifiProfileEdit.show();
	            }
        	}
    	}
    }
    
    /**
     * Each menu handler returns true, so the error logs in onOptionsItemSelected are not reached
     * through them.
     */
    private boolean proc_menu_settings() {
        Intent intent = new Intent(this, MenuSettings.class);
        startActivity(intent);
        return true;
    }

    private boolean proc_menu_help() {
        Intent intent = new Intent(this, MenuHelp.class);
        startActivity(intent);
        return true;
    }

    private boolean proc_menu_exit() {
        this.finish();
        return true;
    }

    
    /**
     * Returns true only when Wi-Fi is already on. Otherwise it shows the prompt and returns false,
     * so onResume skips loading; the list is loaded later by the WifiOnChkDialog receiver once
     * Wi-Fi reports enabled.
     */
    private boolean check_wifienabled() {
    	boolean ret = false;
        if (this.wifi.isWifiEnabled()) {
        	ret = true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.wifi_enabling_title));
            builder.setMessage(getString(R.string.wifi_enabling_msg));
            // A new listener for each prompt; it replaces the reference that onDestroy uses.
            this.mWifiOnChkDialog = new WifiOnChkDialog();
            builder.setPositiveButton(getString(R.string.wifi_enabling_button_yes), this.mWifiOnChkDialog);
            builder.setNegativeButton(getString(R.string.wifi_enabling_button_no), null);
            this.mADialogWifiEnabling = builder.create();
            this.mADialogWifiEnabling.show();
        }
        return ret;
    }


    /**
     * A failed load is only logged, and the adapter is told about changes only after a successful
     * rebuild. Callers get RET_OK in both cases.
     */
    private int disp_wificonfiglist() {
	    // WiFiプロファイルの更新(ListViewに格納/DBの不要SSIDを削除)
    	if (this.loadWifiConfiguration(this.ListWifiConfig) != RET_OK){
            Log.e(LOGTAG, "err loadWifiConfiguration()");
    	} else {
            this.listadapter.notifyDataSetChanged();
    	}
        return RET_OK;
    }

	/**
	 * Returns RET_OK on success and RET_NG only for a null list. It rebuilds the display list from
	 * the configured networks and prunes DB profiles for networks that are no longer configured.
	 */
	private int loadWifiConfiguration(List<DispWifiConfig> list){
    	int ret = RET_NG;
    	if (null == list){
    		Log.e(LOGTAG, "Invalid Argument");
    	} else {
            // Cleared first so the list ends up holding exactly what the current configured
            // networks give.
            list.clear();
            List<WifiConfiguration> configs = this.wifi.getConfiguredNetworks();
            
            for(WifiConfiguration config : configs) {
            	// Duplicates are matched on the raw, quoted SSID. If two configured networks share
            	// an SSID, only the first in getConfiguredNetworks order is listed.
            	if (null == this.getWifiConfig(list, config.SSID)){
	                // Profiles are keyed by the unquoted SSID. A null result leaves the entry
	                // unregistered, which makes a tap open the register dialog.
	                WifiProfileTable profile = this.getWifiProfile(WifiProfileList.eraseDQuoteFromString(config.SSID));
	                list.add(new DispWifiConfig(config, profile));
            	}
            }

            // DBの不要SSIDの削除
            List<WifiProfileTable> wifiProfileList = this.getWifiProfileAll();
            if (null == wifiProfileList || wifiProfileList.size() == 0) {
	            Log.d(LOGTAG, "Wi-Fi Profile is nothing");
            } else {
            	// Walks the stored rows from last to first. A null row stops the walk, so the rows
            	// before it are not checked in this pass.
            	int count = wifiProfileList.size();
            	while (count != 0){
            		WifiProfileTable dbprofile = wifiProfileList.get(count-1);
            		if (null == dbprofile) {
		                Log.d(LOGTAG, "dbprofile: null");
            			break;
            		}
            		boolean exsistData = false;
                    for(WifiConfiguration config : configs) {
                    	// A row is kept if any configured network's unquoted, trimmed SSID equals
                    	// its SSID exactly; the comparison is case-sensitive.
                    	if (WifiProfileList.eraseDQuoteFromString(config.SSID).equals(dbprofile.mWIFISSID)){
                    		exsistData = true;
                    		break;
                    	}
                    }
                    if (!exsistData) {
		                Log.d(LOGTAG, "DB delete ssid[" + dbprofile.mWIFISSID + "]");
                    	// Deleting from the database does not change wifiProfileList, which was
                    	// fetched beforehand, so the index walk stays valid.
                    	this.deleteWifiProfile(dbprofile.mWIFISSID);
                    }
            		count--;
            	}
            }
            ret = RET_OK;
    	}
        return ret;
    }

    /**
     * Linear search by exact raw SSID that returns the first match. It returns null when nothing
     * matches and also when either argument is null.
     */
    private DispWifiConfig getWifiConfig(List<DispWifiConfig> list, String ssid){
    	DispWifiConfig ret = null;
    	
    	if ((null == list) || (null == ssid)){
    		Log.e(LOGTAG, "Invalid Argument");
    	} else {
	        for (DispWifiConfig wificonf : list){
	            if (wificonf.mWifiConfig.SSID.equals(ssid)) {
	            	ret = wificonf;
	            	break;
	            }
	        }
    	}
        return ret;
    }

    /**
     * Loads the selected network's IP settings into the default SharedPreferences, which
     * WifiProfileSettings edits. updateIpSettings writes every profile key, so no value from a
     * previously edited network is left; other keys, such as the service switch, are kept.
     * iseditPrefs is set only after commit, so the listener ignores the writes made here and only
     * reacts to the user's edits.
     */
    private void editConfig(DispWifiConfig existingConfig) {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (null == prefs)
        	Log.e(LOGTAG, "prefs: null");
        else {
	        prefs.registerOnSharedPreferenceChangeListener(this);
	        SharedPreferences.Editor editor = prefs.edit();
	
	        // コンフィグレーション設定に、Wi-FiのIP設定値を設定
	        updateIpSettings(editor);
	
	        editor.commit();
	
	        this.iseditPrefs = true;
        }
    }

    /**
     * Loads the row for currentWifiConfig, overlays the preference values and writes the row back.
     * If no row exists nothing is saved, for example when the insert at registration failed.
     */
    private void saveIpConfig() {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // DBへのWi-FiのIP設定値の保存
        WifiProfileTable profile = this.getWifiProfile(eraseDQuoteFromString(this.currentWifiConfig.mWifiConfig.SSID));
        if (null == profile)
        	Log.e(LOGTAG, "profile: null");
        else {
	        profile.mWIFISSID = eraseDQuoteFromString(this.currentWifiConfig.mWifiConfig.SSID);
	        // networkId is refreshed from the current configuration on every save, along with the
	        // SSID.
	        profile.mNETWORKID = this.currentWifiConfig.mWifiConfig.networkId;
	        // Reads true when the key is absent, while updateIpSettings always writes the key
	        // first, so the default only matters if the key is removed elsewhere.
	        boolean ipType = prefs.getBoolean("SYS_IP_STATICIP", true); 
	        if (ipType) {
	            profile.mIPSTATICIP = 1;
	        } else {
	            profile.mIPSTATICIP = 0;
	        }
	        // Each string field is overwritten only when its key is present; an absent key keeps
	        // the value already in the row.
	        String ipAddress = prefs.getString("SYS_IP_IPADDR", null);
	        if (ipAddress != null) {
	            profile.mIPIPADDR = ipAddress;
	        }
	        String gateway = prefs.getString("SYS_IP_GATEWAY", null);
	        if (gateway != null) {
	            profile.mIPGATEWAY = gateway;
	        }
	        String netmask = prefs.getString("SYS_IP_NETMASK", null);
	        if (netmask != null) {
	            profile.mIPNETMASK = netmask;
	        }
	        String dns1 = prefs.getString("SYS_IP_PRIDNS", null);
	        if (dns1 != null) {
	            profile.mIPPRIDNS = dns1;
	        }
	        String dns2 = prefs.getString("SYS_IP_SECDNS", null);
	        if (dns2 != null) {
	            profile.mIPSECDNS = dns2;
	        }
	        this.updateWifiProfile(profile);
        }
    }

    /**
     * Wraps the text in double quotes unless it is already quoted. For example MyNet becomes
     * "MyNet", and "MyNet" is returned as is. A single quote character, with a length of 1, is
     * wrapped.
     */
    private static String convertToQuotedString(String string) {
        int length = string.length();
        if (length > 1 &&
            string.charAt(0) == '"' && string.charAt(length - 1) == '"')
        {
            // already a quoted string, so do nothing
            return string;
        } else {
            // add quotes around the string
            return "\"" + string + "\"";
        }
    }

    /**
     * Returns null for null input. Otherwise it strips one pair of surrounding quotes and then
     * trims, so "\"Home \"" gives Home. The result is the key used for every profile lookup,
     * insert and delete.
     */
    public static String eraseDQuoteFromString(String string) {
    	String ret = null;
        if (null != string) {
        	// Only surrounding quotes are removed; an unquoted SSID, such as a hex one, is kept.
        	int length = string.length();
        	if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
        		string = string.substring(1, length-1);
        	}
        	// The trim runs after unquoting, so SSIDs that differ only in leading or trailing
        	// spaces map to the same stored profile.
        	ret = string.trim();
        }
    	return ret;
    }

    /**
     * Writes every profile key on every call. With no stored row it writes blanks and DHCP, so the
     * settings screen never shows another network's values. A nonzero mIPSTATICIP becomes true.
     */
    private void updateIpSettings(SharedPreferences.Editor editor) {
        if (null != editor) {
	        WifiProfileTable profile = this.getWifiProfile(eraseDQuoteFromString(this.currentWifiConfig.mWifiConfig.SSID));
	
	        if (profile == null) {
	            editor.putString("SYS_WIFI_SSID", "");
	            editor.putBoolean("SYS_IP_STATICIP", false);
	            editor.putString("SYS_IP_IPADDR", "");
	            editor.putString("SYS_IP_GATEWAY", "");
	            editor.putString("SYS_IP_NETMASK", "");
	            editor.putString("SYS_IP_PRIDNS", "");
	            editor.putString("SYS_IP_SECDNS", "");
	        } else {
	            editor.putString("SYS_WIFI_SSID", profile.mWIFISSID);
	            editor.putBoolean("SYS_IP_STATICIP", profile.mIPSTATICIP != 0);
	            editor.putString("SYS_IP_IPADDR", profile.mIPIPADDR);
	            editor.putString("SYS_IP_GATEWAY", profile.mIPGATEWAY);
	            editor.putString("SYS_IP_NETMASK", profile.mIPNETMASK);
	            editor.putString("SYS_IP_PRIDNS", profile.mIPPRIDNS);
	            editor.putString("SYS_IP_SECDNS", profile.mIPSECDNS);
	        }
        }
    }

	/**
	 * Each database helper opens its own DBAdapter and closes it before returning, so no
	 * connection is held between calls. Callers treat a null result as meaning no stored profile.
	 */
	private WifiProfileTable getWifiProfile(String ssid){
	    DBAdapter db = new DBAdapter(WifiProfileList.this.getApplicationContext());
	    db.open();
	    WifiProfileTable ret = db.selectWifiProfile(ssid);
	    db.close();
        return ret;
    }

	/**
	 * The list comes back as one snapshot, which loadWifiConfiguration walks while it deletes
	 * rows.
	 */
	private List<WifiProfileTable> getWifiProfileAll(){
		DBAdapter db = new DBAdapter(WifiProfileList.this.getApplicationContext());
	    db.open();
	    List<WifiProfileTable> ret = db.selectWifiProfileAll();
	    db.close();
        return ret;
    }

	/**
	 * Returns RET_OK only when DBAdapter reports RET_OK. The register handler does not check the
	 * result, so a failed insert shows up only in the log.
	 */
	private int insertWifiProfile(WifiProfileTable profile){
    	int ret = RET_NG;
	    DBAdapter db = new DBAdapter(WifiProfileList.this.getApplicationContext());
	    db.open();
	    if (db.insertWifiProfile(profile) != DBAdapter.RET_OK){
	    	Log.e(LOGTAG, "error: insertWifiProfile()");
	    } else {
	    	ret = RET_OK;
	    }
	    db.close();
	    return ret;
    }

	/**
	 * Called only from saveIpConfig, once per preference change during editing.
	 */
	private int updateWifiProfile(WifiProfileTable profile){
    	int ret = RET_NG;
	    DBAdapter db = new DBAdapter(WifiProfileList.this.getApplicationContext());
	    db.open();
	    if (db.updateWifiProfile(profile) != DBAdapter.RET_OK){
	    	Log.e(LOGTAG, "error: updateWifiProfile()");
	    } else {
	    	ret = RET_OK;
	    }
	    db.close();
	    return ret;
    }

	/**
	 * Used both by the delete confirmation and by the pruning in loadWifiConfiguration.
	 */
	private int deleteWifiProfile(String ssid){
    	int ret = RET_NG;
	    DBAdapter db = new DBAdapter(WifiProfileList.this.getApplicationContext());
	    db.open();
	    if (db.deleteWifiProfile(ssid) != DBAdapter.RET_OK){
	    	Log.e(LOGTAG, "error: deleteWifiProfile()");
	    } else {
	    	ret = RET_OK;
	    }
	    db.close();
	    return ret;
    }

    /**
     * Used as the item ids in onCreateOptionsMenu and as the case labels in onOptionsItemSelected.
     */
    private static final int OPTIONS_MENU_SETTINGS = 0;
    private static final int OPTIONS_MENU_HELP = 1;
    private static final int OPTIONS_MENU_EXIT = 2;

	/**
	 * Status codes for this class's helpers, kept apart from DBAdapter.RET_OK.
	 */
	private static final int RET_NG							= -1;
	private static final int RET_OK							= 0;

    /**
     * Stores whether this activity last started (1) or stopped (0) IpChangeService; stop is
     * assumed when the key is absent.
     */
    private static final String PREF_SYS_SERVICE_STATE = "SYS_SERVICE_STATE";

	private static final int SYS_SERVICE_STATE_VAL_STOP = 0;
	private static final int SYS_SERVICE_STATE_VAL_RUNNING = 1;
	private static final int DEFAULT_SYS_SERVICE_STATE = SYS_SERVICE_STATE_VAL_STOP;

    /**
     * USR_SERVICE_ENABLE is read as true when the key is absent. When it is on, startService is
     * called every time, and the state key is written only when it changes from stop. When it is
     * off, stopService is called and the key is set back to stop. RET_NG is returned only when the
     * preferences or the editor is null.
     */
    private int execIpChangeService() {
        int ret = RET_NG;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (null == sp) {
        } else {
            SharedPreferences.Editor ed = sp.edit();
            if (null == ed) {
            } else {
                if (sp.getBoolean("USR_SERVICE_ENABLE", true)) {
                    if (sp.getInt(PREF_SYS_SERVICE_STATE, DEFAULT_SYS_SERVICE_STATE)
                            == SYS_SERVICE_STATE_VAL_STOP) {
                        ed.putInt(PREF_SYS_SERVICE_STATE, SYS_SERVICE_STATE_VAL_RUNNING);
                        ed.commit();
                    }
                    Log.d(LOGTAG, "execIpChangeService() -> startService()");
                    this.startService(new Intent(this, IpChangeService.class));
                } else {
                    Log.d(LOGTAG, "execIpChangeService() -> stopService()");
                    this.stopService(new Intent(this, IpChangeService.class));
                    if (sp.getInt(PREF_SYS_SERVICE_STATE, DEFAULT_SYS_SERVICE_STATE)
                            == SYS_SERVICE_STATE_VAL_STOP) {
                    }else {                    
	                    ed.putInt(PREF_SYS_SERVICE_STATE, SYS_SERVICE_STATE_VAL_STOP);
	                    ed.commit();
                    }
                }
                ret = RET_OK;
            }
        }
        return ret;
    }

    /**
     * True if any of the six dialogs is visible, including the delete confirmation and the
     * enable-Wi-Fi spinner. onResume and the list tap both back off while this holds.
     */
    private boolean isShowingDialog(){
    	boolean ret = false;
    	
    	if ((this.mADialogWifiEnabling != null && this.mADialogWifiEnabling.isShowing()) ||
        	(this.mADialogWifiEnablingErr != null && this.mADialogWifiEnablingErr.isShowing()) ||
        	(this.mADialogWifiProfileReg != null && this.mADialogWifiProfileReg.isShowing()) ||
        	(this.mADialogWifiProfileEdit != null && this.mADialogWifiProfileEdit.isShowing()) ||
        	(this.mADialogWifiProfileDel != null && this.mADialogWifiProfileDel.isShowing()) ||
            (this.mPDialogWifiEnabling != null && this.mPDialogWifiEnabling.isShowing())
    	   ){
    		ret = true;
    	}
    	return ret;
    }
	
	/**
	 * Positive button of the enable-Wi-Fi prompt. It also owns the receiver and timer that wait
	 * for Wi-Fi to come on, and releases them in stopWifiOnPDialog.
	 */
	private class WifiOnChkDialog implements DialogInterface.OnClickListener {
		/**
		 * The wait in milliseconds before the timeout dialog is shown.
		 */
		private static final int WIFION_TIMER_VALUE = 30000;
		private BroadcastReceiver mBReceiver = null;
	    private Timer mWifiOnTimer = null;
	    /**
	     * True from startWifiOnPDialog until the first stopWifiOnPDialog; it is read and cleared
	     * under this object's lock.
	     */
	    private boolean mIsWifiOnPDialog = false;

		@Override
		public void onClick(DialogInterface dialog, int which) {
            // AIRPLANE_MODE_ON is read with a default of 0, and only the value 1 counts as
            // airplane mode. In that case Wi-Fi is not switched on and only the error dialog
            // appears.
            if(Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
        		// 機内モードので、ダイアログを表示
        	    AlertDialog.Builder builder = new AlertDialog.Builder(WifiProfileList.this.mContext);
        	    builder.setTitle(getString(R.string.WifiEnablingADialogTitle));
        	    builder.setMessage(getString(R.string.WifiEnablingADialogMsgAirPlane));
        	    builder.setPositiveButton(WifiProfileList.this.getString(R.string.WifiEnablingADialogButtonPos), null);        	        	    
        		WifiProfileList.this.mADialogWifiEnablingErr = builder.create();
            	WifiProfileList.this.mADialogWifiEnablingErr.show();
    	    } else {
                // setWifiEnabled returns before Wi-Fi is up; completion is detected by the
                // receiver that startWifiOnPDialog registers.
                WifiProfileList.this.wifi.setWifiEnabled(true);
                if (this.startWifiOnPDialog() != RET_OK){
                	Log.e(LOGTAG, "error: startWifiOnPDialog()");
                }
    	    }
		}

		/**
		 * Shows a cancelable spinner and waits up to WIFION_TIMER_VALUE ms (30 s) for
		 * WIFI_STATE_CHANGED_ACTION reporting enabled. Whichever comes first, the broadcast, the
		 * timeout or a cancel, calls stopWifiOnPDialog, and mIsWifiOnPDialog, checked and cleared
		 * under this object's lock, makes sure only the first of them acts.
		 */
		private int startWifiOnPDialog() {
			this.mIsWifiOnPDialog = true;
            Log.d(LOGTAG, "Wi-Fi ON start");
		    // Stored in the activity field so that isShowingDialog sees the spinner and onResume
		    // does not rebuild the list while it waits.
		    WifiProfileList.this.mPDialogWifiEnabling = new ProgressDialog(WifiProfileList.this.mContext);
	        WifiProfileList.this.mPDialogWifiEnabling.setTitle(WifiProfileList.this.getString(R.string.WifiEnablingPDialogTitle));
	        WifiProfileList.this.mPDialogWifiEnabling.setMessage(WifiProfileList.this.getString(R.string.WifiEnablingPDialogMessage));
	        WifiProfileList.this.mPDialogWifiEnabling.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
	        // Cancelling the spinner, for example with the back key, releases the timer and
	        // receiver without loading the list.
	        WifiProfileList.this.mPDialogWifiEnabling.setOnCancelListener(
	        		new DialogInterface.OnCancelListener(){
				        @Override
				        public void onCancel(DialogInterface dialog) {
				        	WifiOnChkDialog.this.stopWifiOnPDialog();
				        }
				    }
	        	);	        
	        WifiProfileList.this.mPDialogWifiEnabling.show();
	        this.mBReceiver = new BroadcastReceiver() {
		        @Override
		        public void onReceive(Context context, Intent intent) {
		            // The broadcast fires for every state change, such as enabling and then
		            // enabled, so the state is checked again and only the enabled one acts.
		            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
		            	WifiManager wifimanager = (WifiManager) WifiProfileList.this.getSystemService(Context.WIFI_SERVICE);
		                if (wifimanager.isWifiEnabled()) {
                            Log.d(LOGTAG, "Wi-Fi ON completed");
		                    // Uses the same monitor as the synchronized stopWifiOnPDialog, so the
		                    // check and the stop are atomic with respect to the timer thread.
		                    synchronized (WifiOnChkDialog.this) {
			                    if (WifiOnChkDialog.this.isWifiOnPDialog()) {
				                	WifiOnChkDialog.this.stopWifiOnPDialog();
				                	// WiFiプロファイルの読み込み、リスト表示を行う
				                    WifiProfileList.this.disp_wificonfiglist();
			                    }
		                    }
		                }
		            }
		        }
		    };
		    IntentFilter intentfilter = new IntentFilter();
		    intentfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		    WifiProfileList.this.registerReceiver(this.mBReceiver, intentfilter);
		    this.mWifiOnTimer = new Timer();
		    
		    this.mWifiOnTimer.schedule(
		    		new TimerTask(){
			        	// Created while the TimerTask is built inside startWifiOnPDialog, on the
			        	// UI thread, so it is bound to the main looper. The timer thread sends it
			        	// a message, and the dialog is built on the UI thread.
			        	private Handler updateUI = new Handler(){
					         @Override
					         public void dispatchMessage(Message msg) {
						    	    AlertDialog.Builder builder = new AlertDialog.Builder(WifiProfileList.this.mContext);
						    	    builder.setTitle(R.string.WifiEnablingADialogTitle);
						    	    builder.setMessage(getString(R.string.WifiEnablingADialogMsg));
						    	    builder.setPositiveButton(getString(R.string.WifiEnablingADialogButtonPos), null);        	        	    
						    		WifiProfileList.this.mADialogWifiEnablingErr = builder.create();
						        	WifiProfileList.this.mADialogWifiEnablingErr.show();
			        		 }
			        	  };
		        		  			        	
			        	 @Override
			        	 public void run() {
                            Log.d(LOGTAG, "Wi-Fi ON timeout");
					         synchronized (WifiOnChkDialog.this) {
						         if (WifiOnChkDialog.this.isWifiOnPDialog()) {
						         	WifiOnChkDialog.this.stopWifiOnPDialog();
						         	// Sent only when this task, not the broadcast or a cancel,
						         	// ended the wait, so the timeout dialog never follows a
						         	// successful enable.
						         	updateUI.sendEmptyMessage(0);
						         }
					         }
		        	 }
		      	},
			    WIFION_TIMER_VALUE
		    );
            return RET_OK;
		}

	    /**
	     * Can be called more than once, from the receiver, the timer, the cancel listener or
	     * onDestroy. Each resource is nulled after it is released, so a repeat call only clears
	     * the flag and logs.
	     */
	    private synchronized int stopWifiOnPDialog() {
	    	this.mIsWifiOnPDialog = false;
            Log.d(LOGTAG, "Wi-Fi ON end");
    	    if (this.mWifiOnTimer != null){
    	    	// Discards the pending timeout task and ends the Timer's thread; a task that is
    	    	// already running finishes.
    	    	this.mWifiOnTimer.cancel();
    	    	this.mWifiOnTimer = null;
    	        Log.d(LOGTAG, "stopWifiOnPDialog() -> mWifiOnTimer clear");
    	    }
    	    if (this.mBReceiver != null){
    	    	// Unregistering a receiver twice throws IllegalArgumentException, which nulling
    	    	// the field here prevents.
    	    	WifiProfileList.this.unregisterReceiver(this.mBReceiver);
    	    	this.mBReceiver = null;
    	        Log.d(LOGTAG, "stopWifiOnPDialog() -> mBReceiver clear");
    	    }
    	    // The field is cleared only if the spinner was still showing, so that isShowingDialog
    	    // stops reporting it.
    	    if (WifiProfileList.this.mPDialogWifiEnabling != null && WifiProfileList.this.mPDialogWifiEnabling.isShowing()){
    	    	WifiProfileList.this.mPDialogWifiEnabling.dismiss();
    	    	WifiProfileList.this.mPDialogWifiEnabling = null;
    	        Log.d(LOGTAG, "stopWifiOnPDialog() -> mPDialogWifiEnabling clear");
    	    }
            return RET_OK;
		}
	    
	    /**
	     * Read by the receiver and the timer task inside their synchronized blocks.
	     */
	    private boolean isWifiOnPDialog(){
	    	return this.mIsWifiOnPDialog;
	    }
	}    
}
