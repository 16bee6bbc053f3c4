/*
 * Tests the profile table through the adapter's public calls, and the parcel mapping of
 * WifiProfileTable. JUnit builds a new instance for each test, so each test opens its own adapter.
 * The empty-table test expects each test to start with no rows. Each other test inserts the
 * office() fixture and checks the return code of each insert, update or delete. assertSameProfile
 * then compares what comes back.
 */
package jp.co.renviza.autoipsettings.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile table's return codes and WifiProfileTable's row and parcel mapping. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
    /**
     * The adapter is opened here and left open for the whole test.
     */
    private final DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();

    /**
     * Builds a new object on every call, so a test can change one copy without touching the
     * expected value it compares against.
     */
    private static WifiProfileTable office() {
        WifiProfileTable profile = new WifiProfileTable();
        profile.mNETWORKID = 3;
        profile.mWIFISSID = "office";
        profile.mWIFISECURITY = "WPA";
        profile.mIPSTATICIP = 1;
        profile.mIPIPADDR = "192.168.1.20";
        profile.mIPGATEWAY = "192.168.1.1";
        profile.mIPNETMASK = "255.255.255.0";
        profile.mIPPRIDNS = "192.168.1.2";
        profile.mIPSECDNS = "192.168.1.3";
        return profile;
    }

    /**
     * Compares only the nine content fields. mPRIMARYKEY and mID are left out, and office() never
     * sets them.
     */
    private static void assertSameProfile(WifiProfileTable expected, WifiProfileTable actual) {
        assertEquals(expected.mNETWORKID, actual.mNETWORKID);
        assertEquals(expected.mWIFISSID, actual.mWIFISSID);
        assertEquals(expected.mWIFISECURITY, actual.mWIFISECURITY);
        assertEquals(expected.mIPSTATICIP, actual.mIPSTATICIP);
        assertEquals(expected.mIPIPADDR, actual.mIPIPADDR);
        assertEquals(expected.mIPGATEWAY, actual.mIPGATEWAY);
        assertEquals(expected.mIPNETMASK, actual.mIPNETMASK);
        assertEquals(expected.mIPPRIDNS, actual.mIPPRIDNS);
        assertEquals(expected.mIPSECDNS, actual.mIPSECDNS);
    }

    @Test
    public void emptyTableSelectsNothing() {
        // On an empty table both selects return null, not an empty list, so callers must check for
        // null.
        assertNull(db.selectWifiProfileAll());
        assertNull(db.selectWifiProfile("office"));
    }

    @Test
    public void insertedRowReadsBackAndADuplicateSsidIsRefused() {
        assertEquals(DBAdapter.RET_OK, db.insertWifiProfile(office()));
        // A second insert with the same SSID returns RET_ESSIDDUP and adds no row, as the size of
        // 1 shows.
        assertEquals(DBAdapter.RET_ESSIDDUP, db.insertWifiProfile(office()));
        assertEquals(1, db.selectWifiProfileAll().size());
        assertSameProfile(office(), db.selectWifiProfile("office"));
    }

    @Test
    public void updateMatchesTheRowByIdAndNeedsTheSsid() {
        // With no row for the SSID, an update returns RET_ESSIDNONE.
        assertEquals(DBAdapter.RET_ESSIDNONE, db.updateWifiProfile(office()));
        db.insertWifiProfile(office());
        // The SSID now exists, but office() carries no id from the table. Since the row is matched
        // by id, the update returns RET_NG.
        assertEquals(DBAdapter.RET_NG, db.updateWifiProfile(office()));

        // The copy read back carries the stored row's id, so changing a field and updating it
        // matches that row.
        WifiProfileTable stored = db.selectWifiProfile("office");
        stored.mIPSTATICIP = 0;
        assertEquals(DBAdapter.RET_OK, db.updateWifiProfile(stored));
        assertEquals(0, db.selectWifiProfile("office").mIPSTATICIP);
    }

    @Test
    public void deleteNeedsTheSsid() {
        // Deleting an SSID that has no row returns RET_ESSIDNONE.
        assertEquals(DBAdapter.RET_ESSIDNONE, db.deleteWifiProfile("office"));
        db.insertWifiProfile(office());
        assertEquals(DBAdapter.RET_OK, db.deleteWifiProfile("office"));
        assertNull(db.selectWifiProfile("office"));
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        WifiProfileTable profile = office();
        profile.mPRIMARYKEY = 7;
        profile.mID = 5;
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        // Rewinds to the start, so createFromParcel reads the fields from the beginning rather
        // than from the end of the write.
        parcel.setDataPosition(0);

        WifiProfileTable copy = WifiProfileTable.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.mPRIMARYKEY);
        assertEquals(5, copy.mID);
        assertSameProfile(profile, copy);
        parcel.recycle();
    }
}
