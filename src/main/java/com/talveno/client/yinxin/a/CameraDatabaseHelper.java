/*
 * Creates and versions the SQLite file that holds saved cameras in one table, one row per camera
 * with its name, device credentials, access-point and Wi-Fi credentials, flags, two image blobs
 * and four reserved columns. Android's SQLiteOpenHelper calls onCreate the first time the database
 * is opened and onUpgrade when the stored version is lower than DATABASE_VERSION. Both build the
 * table from the same public column-name constants that other code uses to read and write rows.
 */
package com.talveno.client.yinxin.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CameraDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "remoteclient.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops the camera table and
     * every saved row before recreating it.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CAMERAS = "TableCameras";
    

    /**
     * Android cursor adapters require a key column named _id, and this one provides it.
     */
    public static final String Cam_ID = "_id";
    public static final String Cam_NAME = "cam_name";
    public static final String Dev_ID = "dev_id";
    public static final String Dev_PASS = "dev_pwd";
    public static final String Dev_AP_NAME = "dev_ap_ssid";
    public static final String Dev_AP_PASS = "dev_ap_pwd";
    public static final String WIFI_SSID = "wifi_ssid";
    public static final String WIFI_PASS = "wifi_pwd";
    public static final String Dev_FAV = "favorite";
    public static final String Dev_Type = "dev_type";
    public static final String Product_Type = "product_type";
    public static final String Snapshot1 = "snapshot1";
    public static final String Snapshot2 = "snapshot2";
    public static final String Reserv1 = "reserv1";
    public static final String Reserv2 = "reserv2";
    public static final String Reserv3 = "reserv3";
    public static final String Reserv4 = "reserv4";

    
    public CameraDatabaseHelper(Context context)
    {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }    
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
	    // Rows inserted without these values get 0 for the favorite and device-type columns, -1
	    // for product type, 0 for the last two reserved columns and NULL for the rest.
	    // AUTOINCREMENT assigns the key and never reuses the ids of deleted rows.
	    String DATABASE_CREATE_CAMERAS = "CREATE TABLE " + TABLE_CAMERAS
				+ "(" + Cam_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ Cam_NAME + "\tVARCHAR(30) NULL, "
				+ Dev_ID + "\t        VARCHAR(30) NULL, "
				+ Dev_PASS + " \tVARCHAR(30) NULL, "
				+ Dev_AP_NAME + " VARCHAR(30) NULL, "
				+ Dev_AP_PASS + "  VARCHAR(30) NULL, "
				+ WIFI_SSID + "\tVARCHAR(30) NULL, "
				+ WIFI_PASS + "\tVARCHAR(30) NULL, "
				+ Dev_FAV + "\tINTEGER DEFAULT(0), "
				+ Dev_Type + "\tINTEGER DEFAULT(0), "
				+ Product_Type + "\tINTEGER DEFAULT(-1), "
				+ Snapshot1 + "\tBLOB, "
				+ Snapshot2 + "\tBLOB, "
				+ Reserv1 + "\tVARCHAR(30) NULL, "
				+ Reserv2 + " \tVARCHAR(50) NULL, "
				+ Reserv3 + " \tNUMERIC DEFAULT 0,"
				+ Reserv4 + " \tNUMERIC DEFAULT 0);";
	    System.out.println(DATABASE_CREATE_CAMERAS);
        db.execSQL(DATABASE_CREATE_CAMERAS);
    }
                         
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        System.out.println("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMERAS);
        onCreate(db);
    }
}
