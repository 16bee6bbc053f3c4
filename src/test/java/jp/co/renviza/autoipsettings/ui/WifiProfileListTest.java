package jp.co.renviza.autoipsettings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.renviza.autoipsettings.R;
import jp.co.renviza.autoipsettings.db.DBAdapter;
import jp.co.renviza.autoipsettings.db.WifiProfileTable;

/**
 * The app as a user starts it: the launcher activity that the manifest names, on Robolectric's
 * Wi-Fi and settings. The first test is also the README's start command: it prints the list.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiProfileListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void launchListsEachConfiguredNetworkOnceAndPrunesStaleProfiles() throws Exception {
        configure("home", "office", "home");
        save("office", 1, "192.168.1.20");
        save("cafe", 0, "");

        Activity list = launch();

        List<String> rows = rows(list);
        System.out.println("WifiProfileList: " + rows);
        assertEquals(Arrays.asList("home | ", "office | static IP 192.168.1.20"), rows);
        assertNull(profile("cafe"));
    }

    private void configure(String... ssids) {
        for (String ssid : ssids) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            wifi.addNetwork(config);
        }
    }

    private void save(String ssid, int staticIp, String ipAddress) {
        WifiProfileTable profile = new WifiProfileTable();
        profile.mWIFISSID = ssid;
        profile.mIPSTATICIP = staticIp;
        profile.mIPIPADDR = ipAddress;
        DBAdapter db = new DBAdapter(app).open();
        db.insertWifiProfile(profile);
        db.close();
    }

    private WifiProfileTable profile(String ssid) {
        DBAdapter db = new DBAdapter(app).open();
        WifiProfileTable profile = db.selectWifiProfile(ssid);
        db.close();
        return profile;
    }

    /** Starts the activity that the manifest's launcher intent resolves to. */
    private Activity launch() throws ClassNotFoundException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> start =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(start, launcher).setup().get();
    }

    /** Each row of the list as "SSID | description". */
    private static List<String> rows(Activity list) {
        ListView view = list.findViewById(R.id.wifiConfigList);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            rows.add(((TextView) row.findViewById(R.id.ssid_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.wifi_desc)).getText());
        }
        return rows;
    }
}
