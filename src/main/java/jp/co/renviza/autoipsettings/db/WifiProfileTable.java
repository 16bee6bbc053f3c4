/*
 * Holds one wifi_profile row as public fields with defaults. createFromDb fills it from a cursor
 * row, and getDbContentValues turns it back into ContentValues for DBAdapter. As a Parcelable, it
 * can be passed between Android components. The column name constants and full_projection supply
 * the names used both in queries and as ContentValues keys. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, including mPRIMARYKEY, which the database
 * conversions never touch.
 */
package jp.co.renviza.autoipsettings.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 設定項目マスタテーブル
 */
public class WifiProfileTable implements Parcelable {
    // 主キー
    public int mPRIMARYKEY = -1;
    
    // フィールド(カラム定義)
    public static final String FIELD_ID = "id";
    /**
     * Each name must equal its column in DBAdapter's CREATE_TABLE, since queries, ContentValues
     * keys and createFromDb lookups all go through these constants.
     */
    public static final String FIELD_NETWORK_ID = "network_id";
    public static final String FIELD_WIFI_SSID = "wifi_ssid";
    public static final String FIELD_WIFI_SECURITY = "wifi_security";
    public static final String FIELD_IP_STATICIP = "ip_staticip";
    public static final String FIELD_IP_IPADDR = "ip_ipaddr";
    public static final String FIELD_IP_GATEWAY = "ip_gateway";
    public static final String FIELD_IP_NETMASK = "ip_netmask";
    public static final String FIELD_IP_PRIDNS = "ip_pridns";
    public static final String FIELD_IP_SECDNS = "ip_secdns";
    
    // 全フィールド(カラム定義)
    public static final String full_projection[] = {
        FIELD_ID,
        FIELD_NETWORK_ID,
        FIELD_WIFI_SSID,
        FIELD_WIFI_SECURITY,
        FIELD_IP_STATICIP,
        FIELD_IP_IPADDR,
        FIELD_IP_GATEWAY,
        FIELD_IP_NETMASK,
        FIELD_IP_PRIDNS,
        FIELD_IP_SECDNS
    };
    
    // フィールド初期値
    public static final int DEFAULT_VALUE_ID = (-1);
    /**
     * These defaults stay in any field whose column is null or absent when createFromDb runs; an
     * id of -1 also marks a row that has not been inserted yet.
     */
    public static final int DEFAULT_VALUE_NETWORK_ID = (-1);
    public static final String DEFAULT_VALUE_WIFI_SSID = "";
    public static final String DEFAULT_VALUE_WIFI_SECURITY = "";
    public static final int DEFAULT_VALUE_IP_STATICIP = 0;
    public static final String DEFAULT_VALUE_IP_IPADDR = "";
    public static final String DEFAULT_VALUE_IP_GATEWAY = "";
    public static final String DEFAULT_VALUE_IP_NETMASK = "";
    public static final String DEFAULT_VALUE_IP_PRIDNS = "";
    public static final String DEFAULT_VALUE_IP_SECDNS = "";
    
    // WIFISID(主キー)
    public int mID = DEFAULT_VALUE_ID;
    // NETWORKID
    public int mNETWORKID = DEFAULT_VALUE_NETWORK_ID;
    // WIFISSID
    public String mWIFISSID = DEFAULT_VALUE_WIFI_SSID;
    // WIFISECURITY
    public String mWIFISECURITY = DEFAULT_VALUE_WIFI_SECURITY;
    // IPSTATICIP
    public int mIPSTATICIP = DEFAULT_VALUE_IP_STATICIP;
    // IPIPADDR
    public String mIPIPADDR = DEFAULT_VALUE_IP_IPADDR;
    // IPGATEWAY
    public String mIPGATEWAY = DEFAULT_VALUE_IP_GATEWAY;
    // IPNETMASK
    public String mIPNETMASK = DEFAULT_VALUE_IP_NETMASK;
    // IPPRIDNS
    public String mIPPRIDNS = DEFAULT_VALUE_IP_PRIDNS;
    // IPSECDNS
    public String mIPSECDNS = DEFAULT_VALUE_IP_SECDNS;

    /**
     * Has the same value as DEFAULT_VALUE_ID, so a newly built table has no id and
     * getDbContentValues leaves the id column out.
     */
    public static final int INVALID_ID = (-1);

    public WifiProfileTable(){
    }

    /**
     * Reads values in the same order and with the same types that writeToParcel wrote them; adding
     * a field means changing both methods in the same way.
     */
    public WifiProfileTable(Parcel in){
        // 主キー
        mPRIMARYKEY = in.readInt();
        // ID
        mID = in.readInt();
        // NETWORKID
        mNETWORKID = in.readInt();
        // WIFISSID
        mWIFISSID = in.readString();
        // WIFISECURITY
        mWIFISECURITY = in.readString();
        // IPSTATICIP
        mIPSTATICIP = in.readInt();
        // IPIPADDR
        mIPIPADDR = in.readString();
        // IPGATEWAY
        mIPGATEWAY = in.readString();
        // IPNETMASK
        mIPNETMASK = in.readString();
        // IPPRIDNS
        mIPPRIDNS = in.readString();
        // IPSECDNS
        mIPSECDNS = in.readString();
    }

    /**
     * Required by Parcelable so that a Parcel can be turned back into a table, and so that typed
     * arrays of the right size can be created.
     */
    public static final Parcelable.Creator<WifiProfileTable> CREATOR =
        new Parcelable.Creator<WifiProfileTable>() {
            public WifiProfileTable createFromParcel(Parcel in) {
                return new WifiProfileTable(in);
            }
            public WifiProfileTable[] newArray(int size) {
                return new WifiProfileTable[size];
            }
        };
    
    /**
     * Returns zero because no field holds a file descriptor.
     */
    public int describeContents(){
        return 0;
    }
    
    /**
     * flags is not used. Every field is written, including mPRIMARYKEY, which has no database
     * column.
     */
    public void writeToParcel(Parcel dest, int flags){
        // 主キー
        dest.writeInt(mPRIMARYKEY);
        // ID
        dest.writeInt(mID);
        // NETWORKID
        dest.writeInt(mNETWORKID);
        // WIFISSID
        dest.writeString(mWIFISSID);
        // WIFISECURITY
        dest.writeString(mWIFISECURITY);
        // IPSTATICIP
        dest.writeInt(mIPSTATICIP);
        // IPIPADDR
        dest.writeString(mIPIPADDR);
        // IPGATEWAY
        dest.writeString(mIPGATEWAY);
        // IPNETMASK
        dest.writeString(mIPNETMASK);
        // IPPRIDNS
        dest.writeString(mIPPRIDNS);
        // IPSECDNS
        dest.writeString(mIPSECDNS);
    }

    /**
     * カーソルの現在行から各フィールドを設定(nullの列は初期値のまま)
     * @param cursor
     */
    public void createFromDb(Cursor cursor){
        // ContentValuesでキーと値を取得(null以外の可能性)
        ContentValues args = new ContentValues();
        // Copies the cursor's current row into ContentValues keyed by column name, so the cursor
        // must already be positioned on a row.
        DatabaseUtils.cursorRowToContentValues(cursor, args);

        Integer tmp_i;
        String  tmp_s;
        
        // getAsInteger returns null for a null column or a missing key, which leaves the default
        // value in place; the same rule applies to each field below.
        tmp_i = args.getAsInteger(FIELD_ID); 
        if (tmp_i != null){ mID = tmp_i; }
        
        tmp_i = args.getAsInteger(FIELD_NETWORK_ID); 
        if (tmp_i != null){ mNETWORKID = tmp_i; }
        
        tmp_s = args.getAsString(FIELD_WIFI_SSID);
        if (tmp_s != null){ mWIFISSID = tmp_s; }
        
        tmp_s = args.getAsString(FIELD_WIFI_SECURITY);
        if (tmp_s != null){ mWIFISECURITY = tmp_s; }
        
        tmp_i = args.getAsInteger(FIELD_IP_STATICIP); 
        if (tmp_i != null){ mIPSTATICIP = tmp_i; }
        
        tmp_s = args.getAsString(FIELD_IP_IPADDR);
        if (tmp_s != null){ mIPIPADDR = tmp_s; }

        tmp_s = args.getAsString(FIELD_IP_GATEWAY);
        if (tmp_s != null){ mIPGATEWAY = tmp_s; }

        tmp_s = args.getAsString(FIELD_IP_NETMASK);
        if (tmp_s != null){ mIPNETMASK = tmp_s; }

        tmp_s = args.getAsString(FIELD_IP_PRIDNS);
        if (tmp_s != null){ mIPPRIDNS = tmp_s; }

        tmp_s = args.getAsString(FIELD_IP_SECDNS);
        if (tmp_s != null){ mIPSECDNS = tmp_s; }
    }

    /**
     * DB登録用のContentValuesを作成
     * @return
     */
    public ContentValues getDbContentValues(){
        // create ContentValues
        ContentValues args = new ContentValues();

        // PK 無効値以外セット
        if (mID != INVALID_ID){
            // When mID is -1 the id is left out, so an insert lets AUTOINCREMENT choose it; any
            // other id is written as well, including on update.
            args.put(FIELD_ID, mID);
        }
        
        // All remaining fields are put even when they still hold defaults, for example an empty
        // SSID string, so the NOT NULL text columns receive a value unless a field was set to
        // null.
        args.put(FIELD_NETWORK_ID, mNETWORKID);
        args.put(FIELD_WIFI_SSID, mWIFISSID);
        args.put(FIELD_WIFI_SECURITY, mWIFISECURITY);
        args.put(FIELD_IP_STATICIP, mIPSTATICIP);
        args.put(FIELD_IP_IPADDR, mIPIPADDR);
        args.put(FIELD_IP_GATEWAY, mIPGATEWAY);
        args.put(FIELD_IP_NETMASK, mIPNETMASK);
        args.put(FIELD_IP_PRIDNS, mIPPRIDNS);
        args.put(FIELD_IP_SECDNS, mIPSECDNS);
        return args;
    }
}
