/*
 * Checks that the service, once created, reacts to a Wi-Fi connection broadcast. It looks up the
 * connected SSID's profile and writes that profile's addresses into Settings.System. Setup stores
 * two profiles: "office" with a static address, and "home" with only its SSID. It also seeds the
 * secondary DNS setting, then creates the service so it can receive broadcasts. connect() sets the
 * SSID that WifiManager reports and sends a CONNECTED network-state broadcast. It then runs the
 * main looper, so the service has handled the broadcast before any assertion reads the settings.
 */
package jp.co.renviza.autoipsettings.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import jp.co.renviza.autoipsettings.db.DBAdapter;
import jp.co.renviza.autoipsettings.db.WifiProfileTable;

/** The service applying the connected network's profile, as the system reports a connection. */
@RunWith(RobolectricTestRunner.class)
public class IpChangeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void savedProfilesAndRunningService() {
        WifiProfileTable office = new WifiProfileTable();
        office.mWIFISSID = "office";
        office.mIPSTATICIP = 1;
        office.mIPIPADDR = "192.168.1.20";
        office.mIPGATEWAY = "192.168.1.1";
        office.mIPNETMASK = "255.255.255.0";
        office.mIPPRIDNS = "192.168.1.2";
        WifiProfileTable home = new WifiProfileTable();
        home.mWIFISSID = "home";
        // The adapter is closed before the service is created.
        DBAdapter db = new DBAdapter(app).open();
        db.insertWifiProfile(office);
        db.insertWifiProfile(home);
        db.close();

        // office sets no secondary DNS, and the test expects this seeded value to survive. This
        // shows that an empty profile field leaves its setting untouched.
        Settings.System.putString(resolver, Settings.System.WIFI_STATIC_DNS2, "10.0.0.2");
        // Only create() is run, with no start command, so the test relies on the service listening
        // from onCreate.
        Robolectric.buildService(IpChangeService.class).create();
    }

    private void connect(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set without quotes.
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // Broadcast delivery is queued on the main looper, and idle() runs it so the settings are
        // written before connect() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String system(String name) {
        return Settings.System.getString(resolver, name);
    }

    @Test
    public void staticProfileWritesItsAddressesAndDynamicOnlyTheFlag() {
        connect("office");
        assertEquals("192.168.1.20", system(Settings.System.WIFI_STATIC_IP));
        assertEquals("192.168.1.1", system(Settings.System.WIFI_STATIC_GATEWAY));
        assertEquals("255.255.255.0", system(Settings.System.WIFI_STATIC_NETMASK));
        assertEquals("192.168.1.2", system(Settings.System.WIFI_STATIC_DNS1));
        assertEquals("10.0.0.2", system(Settings.System.WIFI_STATIC_DNS2));
        assertEquals("1", system(Settings.System.WIFI_USE_STATIC_IP));

        // home is a dynamic profile. Only the flag becomes "0", and the address that office wrote
        // stays in place.
        connect("home");
        assertEquals("0", system(Settings.System.WIFI_USE_STATIC_IP));
        assertEquals("192.168.1.20", system(Settings.System.WIFI_STATIC_IP));
    }

    @Test
    public void networkWithoutProfileChangesNothing() {
        // cafe has no profile, so no setting is written at all and both settings read as null.
        connect("cafe");
        assertNull(system(Settings.System.WIFI_STATIC_IP));
        assertNull(system(Settings.System.WIFI_USE_STATIC_IP));
    }
}
