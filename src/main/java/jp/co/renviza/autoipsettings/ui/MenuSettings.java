/*
 * Shows a preference screen whose one handled entry is a checkbox stored under USR_SERVICE_ENABLE
 * in the default shared preferences. Between onResume and onPause the activity listens to those
 * preferences. On each change, updateSummaries sets the checkbox and swaps its summary between the
 * on and off texts. initPreference is static and needs no activity; it writes the default once and
 * records that with SYS_PREFERENCE_INIT, so later calls leave user choices alone.
 */
package jp.co.renviza.autoipsettings.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import jp.co.renviza.autoipsettings.R;

public class MenuSettings extends PreferenceActivity implements OnSharedPreferenceChangeListener
{
	/**
     * Shared preference name
     */
    public static final String PREF_SYS_PREFERENCE_INIT  = "SYS_PREFERENCE_INIT";
    /**
     * Must match a CheckBoxPreference key in the menu_settings layout, because updateSummaries
     * casts the lookup result and uses it without a null check.
     */
    public static final String PREF_USR_SERVICE_ENABLE   = "USR_SERVICE_ENABLE";

    /**
     * Used both when seeding the preference and when reading a missing value, so an unseeded
     * device reads the service as enabled.
     */
    public static final boolean DEFAULT_USR_SERVICE_ENABLE		 = true;
    public static final boolean DEFAULT_SYS_PREFERENCE_INIT		 = false;

    /**
     * Null until the first onResume; updateSummaries checks for that case.
     */
    private SharedPreferences tabletsettings = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.menu_settings);
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}
	
    @Override
	public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so summaries are refreshed only while this
        // screen is in front.
        tabletsettings = PreferenceManager.getDefaultSharedPreferences(this);
        tabletsettings.registerOnSharedPreferenceChangeListener(this);
        updateSummaries();
	}
    
    @Override
    protected void onPause() {
        super.onPause();
        tabletsettings.unregisterOnSharedPreferenceChangeListener(this);
    }
	
	/**
	 * A change to any key refreshes the summary, not only a change to the service key.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		updateSummaries();
	}
	
    private void updateSummaries()
    {
    	if(this.tabletsettings == null)
    	{
    		Log.e("AutoIPSettings-UI", "tabletsettings: null");
    	}
		else
		{
	    	CheckBoxPreference	locCheckBoxPreference;
	    	
			locCheckBoxPreference = (CheckBoxPreference) this.findPreference(PREF_USR_SERVICE_ENABLE);
			if(this.tabletsettings.getBoolean(PREF_USR_SERVICE_ENABLE, DEFAULT_USR_SERVICE_ENABLE))
			{
				locCheckBoxPreference.setChecked(true);
				(this.getPreferenceScreen().findPreference(PREF_USR_SERVICE_ENABLE)).setSummary(this.getString(R.string.menu_settings_mode_service_on));
			}
			else
			{
				locCheckBoxPreference.setChecked(false);
				(this.getPreferenceScreen().findPreference(PREF_USR_SERVICE_ENABLE)).setSummary(this.getString(R.string.menu_settings_mode_service_off));
			}
		}
	}

	public static void initPreference(Context xi_context)
	{
		if(xi_context == null){
			Log.e("AutoIPSettings-UI", "Invalid Argument");
		}
		else
		{
	        SharedPreferences sp;
	        sp = PreferenceManager.getDefaultSharedPreferences(xi_context);
	    	if(sp == null){
	    		Log.e("AutoIPSettings-UI", "sp: null");
	    	}
	    	else
	    	{
	    		// An absent flag reads as not yet initialized, so the first run writes the defaults.
	    		if(!sp.getBoolean(PREF_SYS_PREFERENCE_INIT,	DEFAULT_SYS_PREFERENCE_INIT)){
	    			Editor ed = sp.edit();
		    		ed.putBoolean(PREF_USR_SERVICE_ENABLE, 		DEFAULT_USR_SERVICE_ENABLE);
		    		// Written in the same commit as the value. Once a user turns the service off,
		    		// a later initPreference call sees the flag set and keeps false.
		    		ed.putBoolean(PREF_SYS_PREFERENCE_INIT, 	true);
		    		// 設定を保存
		    		ed.commit();
	    		}
	    	}
		}
	}
	
}
