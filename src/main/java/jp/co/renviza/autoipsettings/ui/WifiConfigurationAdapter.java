/*
 * Renders each DispWifiConfig as a list row showing the unquoted SSID and a line about its stored
 * profile. Each row is either reused from convertView or built by inflating the layout whose id
 * was passed to the constructor into a new LinearLayout.
 */
package jp.co.renviza.autoipsettings.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.renviza.autoipsettings.R;

public class WifiConfigurationAdapter extends ArrayAdapter<DispWifiConfig>{
	
	private int resourceid = 0;
	
	public WifiConfigurationAdapter(Context context, int textViewResourceId, List<DispWifiConfig> objects)
	{
		super(context, textViewResourceId, objects);
		this.resourceid = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout view;
		
		DispWifiConfig wifiConfig = getItem(position);
		if (null == convertView) {
			view = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
			vi.inflate(this.resourceid, view, true);
		} else {
			// The cast assumes recycled views were created by this adapter, which always returns a
			// LinearLayout.
			view = (LinearLayout)convertView;
		}
		
		TextView w;
		w = (TextView)view.findViewById(R.id.ssid_name);
		// Removes the quotes around a configured SSID, e.g. "\"home\"" becomes "home".
		String ssid = WifiProfileList.eraseDQuoteFromString(wifiConfig.mWifiConfig.SSID);
		w.setText(ssid);
		
		w = (TextView)view.findViewById(R.id.wifi_desc);
		String desc;
		// No profile gives an empty line. Any non-zero static flag gives the static label followed
		// by the address, for example the label then 192.168.0.10. Zero gives the dynamic label.
		if(wifiConfig.mWifiProfile == null) {
			desc = ""; 
		}
		else if(wifiConfig.mWifiProfile.mIPSTATICIP != 0) {
			desc = getContext().getString(R.string.wifi_profile_staticip)+ " " + wifiConfig.mWifiProfile.mIPIPADDR;
		}
		else
		{
			desc = getContext().getString(R.string.wifi_profile_dynamicip);
		}
		w.setText(desc);
		
		return view;
	}
}
