/*
 * Drives the app from its launcher activity under Robolectric. Configured networks come from
 * WifiManager, profiles from DBAdapter, and dialogs are read through ShadowDialog. Each test sets
 * state with configure() and save(), starts the list with launch() or launchController(), and acts
 * through tap, click, select, enter and clickPreference. Each of these helpers idles the main
 * looper, so posted work and new dialogs exist before the next step. latestAlert() always returns
 * the newest dialog, so each assertion refers to whatever the previous click opened. rows() reads
 * the list back as text.
 */
package jp.co.renviza.autoipsettings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import jp.co.renviza.autoipsettings.R;
import jp.co.renviza.autoipsettings.db.DBAdapter;
import jp.co.renviza.autoipsettings.db.WifiProfileTable;
import jp.co.renviza.autoipsettings.svc.IpChangeService;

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
        // home is configured twice, yet it shows once: rows follow the order in which each SSID
        // first appears.
        configure("home", "office", "home");
        save("office", 1, "192.168.1.20");
        // cafe has a profile but no configured network, so launching deletes it.
        save("cafe", 0, "");

        Activity list = launch();

        List<String> rows = rows(list);
        System.out.println("WifiProfileList: " + rows);
        // home has no profile and gets an empty description. office's static profile is shown with
        // its address.
        assertEquals(Arrays.asList("home | ", "office | static IP 192.168.1.20"), rows);
        assertNull(profile("cafe"));
    }

    @Test
    public void wifiOffAsksToTurnItOnAndRefusesInAirplaneMode() throws Exception {
        // With Wi-Fi off, launching shows the "Wi-Fi is off" question rather than loading the
        // list.
        wifi.setWifiEnabled(false);
        ActivityController<? extends Activity> controller = launchController();
        AlertDialog ask = latestAlert();
        assertEquals("Wi-Fi is off", shadowOf(ask).getTitle());

        // No closes the question and leaves Wi-Fi off.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertFalse(wifi.isWifiEnabled());

        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        // Pausing and resuming runs the Wi-Fi check again and shows a new question. With airplane
        // mode on, Yes leads to an error message instead of enabling Wi-Fi.
        controller.pause().resume();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wi-Fi cannot be turned on in airplane mode.", shadowOf(latestAlert()).getMessage());
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void yesTurnsWifiOnAndLoadsTheListWhenTheSystemReportsIt() throws Exception {
        wifi.setWifiEnabled(false);
        configure("home");
        Activity list = launch();
        // Yes turns Wi-Fi on but does not load the list yet. A progress dialog stays up and no
        // rows are present until the system reports the state change.
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(wifi.isWifiEnabled());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(0, rows(list).size());

        // The intent carries no extras. Receiving this action alone is enough to close the
        // progress dialog and load the list.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList("home | "), rows(list));
    }

    @Test
    public void closingTheListWhileWifiTurnsOnReleasesItsReceiver() throws Exception {
        wifi.setWifiEnabled(false);
        ActivityController<? extends Activity> controller = launchController();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        Intent wifiState = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // While waiting, exactly one receiver is registered for the Wi-Fi state action.
        assertEquals(1, shadowOf(app).getReceiversForIntent(wifiState).size());

        // Destroying the list before any broadcast arrives must unregister that receiver, so the
        // count drops to zero.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(wifiState).size());
    }

    @Test
    public void wifiThatNeverReportsOnEndsInAnErrorAfterThirtySeconds() throws Exception {
        wifi.setWifiEnabled(false);
        launch();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();

        // Waits in real time, sleeping 500 ms and idling the main looper each round. It gives up
        // after 40 s, ten seconds past the thirty in the test name, and the assertions then show
        // whether the progress closed with an error.
        long end = System.currentTimeMillis() + 40000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            idle();
        }
        assertFalse(progress.isShowing());
        assertEquals("Wi-Fi could not be turned on.", shadowOf(latestAlert()).getMessage());
    }

    @Test
    public void tappingANetworkWithoutProfileRegistersItAndOpensBlankSettings() throws Exception {
        configure("home");
        Activity list = launch();
        // Row 0 is home, which has no profile, so tapping it asks to register it with the SSID as
        // the title.
        tap(list, 0);
        AlertDialog register = latestAlert();
        assertEquals("home", shadowOf(register).getTitle());
        // Yes stores a new profile for the SSID and starts the settings activity, which open()
        // builds from the started intent.
        click(register, DialogInterface.BUTTON_POSITIVE);

        assertNotNull(profile("home"));
        PreferenceActivity settings = (PreferenceActivity) open(shadowOf(list).getNextStartedActivity());
        assertTrue(settings instanceof WifiProfileSettings);
        // A new profile opens with the static flag off and every address blank, in both the
        // summary and the edit text.
        assertFalse(((CheckBoxPreference) settings.findPreference("SYS_IP_STATICIP")).isChecked());
        assertEquals("", settings.findPreference("SYS_IP_IPADDR").getSummary());
        assertEquals("", ((EditTextPreference) settings.findPreference("SYS_IP_GATEWAY")).getText());
    }

    @Test
    public void settingsStoreValidAddressesInTheProfileAndRefuseOthers() throws Exception {
        configure("office");
        Activity list = launch();
        tap(list, 0);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        PreferenceActivity settings = (PreferenceActivity) open(shadowOf(list).getNextStartedActivity());

        // The click turns the static flag on. Each enter() then goes through the field's dialog
        // and its OK button.
        clickPreference(settings, settings.findPreference("SYS_IP_STATICIP"));
        enter(settings, "SYS_IP_IPADDR", "192.168.1.20");
        enter(settings, "SYS_IP_GATEWAY", "192.168.1.1");
        // Each accepted entry shows as the summary and is written to the profile at once, without
        // leaving the screen.
        assertEquals("192.168.1.20", settings.findPreference("SYS_IP_IPADDR").getSummary());
        WifiProfileTable saved = profile("office");
        assertEquals(1, saved.mIPSTATICIP);
        assertEquals("192.168.1.20", saved.mIPIPADDR);
        assertEquals("192.168.1.1", saved.mIPGATEWAY);

        // An empty entry is accepted and clears both the summary and the stored gateway.
        enter(settings, "SYS_IP_GATEWAY", "");
        assertEquals("", settings.findPreference("SYS_IP_GATEWAY").getSummary());
        assertEquals("", profile("office").mIPGATEWAY);

        // 300 is out of range, so an "Invalid IP address" alert appears and both the summary and
        // the stored address keep their old value.
        enter(settings, "SYS_IP_IPADDR", "300.1.1.1");
        assertEquals("Invalid IP address", shadowOf(latestAlert()).getTitle());
        assertEquals("192.168.1.20", settings.findPreference("SYS_IP_IPADDR").getSummary());
        assertEquals("192.168.1.20", profile("office").mIPIPADDR);
    }

    @Test
    public void tappingANetworkWithProfileEditsOrDeletesIt() throws Exception {
        configure("office", "home");
        save("office", 1, "192.168.1.20");
        save("home", 0, "");
        Activity list = launch();

        tap(list, 0);
        // For a network with a profile, the alert's message is the same description the row shows.
        // Yes opens that profile's settings already filled in.
        assertEquals("static IP 192.168.1.20", shadowOf(latestAlert()).getMessage());
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        PreferenceActivity settings = (PreferenceActivity) open(shadowOf(list).getNextStartedActivity());
        assertTrue(((CheckBoxPreference) settings.findPreference("SYS_IP_STATICIP")).isChecked());
        assertEquals("192.168.1.20", settings.findPreference("SYS_IP_IPADDR").getSummary());

        tap(list, 1);
        assertEquals("dynamic IP", shadowOf(latestAlert()).getMessage());
        // Neutral asks whether to delete the profile, and Yes deletes it.
        click(latestAlert(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Delete this profile?", shadowOf(latestAlert()).getTitle());
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertNull(profile("home"));
        // The network is still configured, so home keeps its row, now with an empty description.
        assertEquals(Arrays.asList("office | static IP 192.168.1.20", "home | "), rows(list));
    }

    @Test
    public void optionsMenuOpensSettingsAndHelpAndExits() throws Exception {
        Activity list = launch();
        // select() runs the activity's menu code directly. The started intent shows which screen
        // each item opens.
        select(list, "Settings");
        assertEquals(MenuSettings.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        select(list, "Help");
        // Help is opened to check its own title bar: a window without the system title, plus its
        // title text, icon and version line.
        Activity help = open(shadowOf(list).getNextStartedActivity());
        assertTrue(help.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals("Auto IP Settings", ((TextView) help.findViewById(R.id.my_title)).getText());
        assertEquals(R.drawable.ic_menu_help,
                shadowOf(((ImageView) help.findViewById(R.id.my_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("Version : 1.0", ((TextView) help.findViewById(R.id.help_version)).getText());

        select(list, "Exit");
        assertTrue(list.isFinishing());
    }

    @Test
    public void serviceFollowsTheSettingsCheckboxWhenTheListResumesAndEditingKeepsIt() throws Exception {
        configure("home");
        ActivityController<? extends Activity> controller = launchController();
        // Launching starts IpChangeService and records state 1 in the default shared preferences.
        assertEquals(IpChangeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, servicePrefs().getInt("SYS_SERVICE_STATE", -1));

        select(controller.get(), "Settings");
        // The list is paused before the settings screen opens, as when another activity comes in
        // front. Its later resume is what applies the checkbox.
        controller.pause();
        PreferenceActivity settings = (PreferenceActivity) open(shadowOf(controller.get()).getNextStartedActivity());
        Preference enable = settings.findPreference("USR_SERVICE_ENABLE");
        assertEquals("The service is on", enable.getSummary());
        // The click turns USR_SERVICE_ENABLE off, and the summary follows at once.
        clickPreference(settings, enable);
        assertEquals("The service is off", enable.getSummary());

        // On resume the list reads the checkbox, stops the service and records state 0.
        controller.resume();
        assertEquals(IpChangeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, servicePrefs().getInt("SYS_SERVICE_STATE", -1));

        // Editing a profile and resuming again starts no service. Both the state and the checkbox
        // stay off.
        tap(controller.get(), 0);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        controller.pause();
        enter((PreferenceActivity) open(shadowOf(controller.get()).getNextStartedActivity()), "SYS_IP_IPADDR", "192.168.0.50");
        controller.resume();
        assertEquals("192.168.0.50", profile("home").mIPIPADDR);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, servicePrefs().getInt("SYS_SERVICE_STATE", -1));
        assertFalse(servicePrefs().getBoolean("USR_SERVICE_ENABLE", true));
    }

    /**
     * Each SSID is stored in quotes, as WifiConfiguration holds it. The rows the list shows have
     * no quotes.
     */
    private void configure(String... ssids) {
        for (String ssid : ssids) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            wifi.addNetwork(config);
        }
    }

    /**
     * Writes only the SSID, the static flag and the address. Every other field keeps its default.
     */
    private void save(String ssid, int staticIp, String ipAddress) {
        WifiProfileTable profile = new WifiProfileTable();
        profile.mWIFISSID = ssid;
        profile.mIPSTATICIP = staticIp;
        profile.mIPIPADDR = ipAddress;
        DBAdapter db = new DBAdapter(app).open();
        db.insertWifiProfile(profile);
        db.close();
    }

    /**
     * Opens and closes its own adapter on each call. Returns null when no row has the SSID.
     */
    private WifiProfileTable profile(String ssid) {
        DBAdapter db = new DBAdapter(app).open();
        WifiProfileTable profile = db.selectWifiProfile(ssid);
        db.close();
        return profile;
    }

    private Activity launch() throws ClassNotFoundException {
        return launchController().get();
    }

    /** Starts the activity that the manifest's launcher intent resolves to. */
    private ActivityController<? extends Activity> launchController() throws ClassNotFoundException {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that an intent names, as the system would. */
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // Loads the class that the intent's component names. asSubclass throws ClassCastException
        // if that class is not an Activity. setup() then runs the activity through to resumed and
        // visible.
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        return start(intent).get();
    }

    /**
     * The service switch and its recorded state live in the app's default shared preferences.
     */
    private SharedPreferences servicePrefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the most recently shown dialog, even if it has since closed.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // Clicks the button, then idles so whatever the click posted runs before the test goes on.
        dialog.getButton(button).performClick();
        idle();
    }

    private static void tap(Activity list, int position) {
        ListView view = list.findViewById(R.id.wifiConfigList);
        // Passes the position as the id too, with no row view.
        view.performItemClick(null, position, position);
        idle();
    }

    /** Picks an item of the menu that the activity builds, by its title. */
    private static void select(Activity activity, String title) {
        // A new RoboMenu is filled on each call. Every item whose title matches is passed to
        // onOptionsItemSelected, without showing a menu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                activity.onOptionsItemSelected(item);
            }
        }
    }

    private static void clickPreference(PreferenceActivity screen, Preference preference) {
        ListView view = screen.getListView();
        // Finds the preference's row in the screen's adapter by identity and clicks it. If the
        // preference is not in the list, nothing is clicked.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i) == preference) {
                view.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Types an entry into an address field's dialog and presses OK. */
    private static void enter(PreferenceActivity screen, String key, String value) {
        EditTextPreference field = (EditTextPreference) screen.findPreference(key);
        clickPreference(screen, field);
        // Sets the text in the open dialog's edit box. OK then submits it through the preference's
        // change check, as a typed entry would be.
        field.getEditText().setText(value);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Each row of the list as "SSID | description". */
    private static List<String> rows(Activity list) {
        ListView view = list.findViewById(R.id.wifiConfigList);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row view for each position.
            View row = view.getAdapter().getView(i, null, view);
            rows.add(((TextView) row.findViewById(R.id.ssid_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.wifi_desc)).getText());
        }
        return rows;
    }
}
