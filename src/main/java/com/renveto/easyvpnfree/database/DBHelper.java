/*
 * Stores VPN server records and country lists in a local SQLite database and picks servers from it
 * at random. Servers live in one table whose text score column also works as a tag. The JSON save
 * methods write '99999999', '88888888' or '777777777' when Operator is a dotted IPv4 address, and
 * '31221' otherwise. The random pickers filter on exactly those strings. Country names and codes
 * go to two tables that share one three-column layout. Reads rebuild Server objects by column
 * position through parseServer, so the column order set in createTable must stay in step with it.
 */
package com.renveto.easyvpnfree.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import lorredor.vpn.utils.LogUtils;

import com.renveto.easyvpnfree.model.Country;
import com.renveto.easyvpnfree.model.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method opens the database through getWritableDatabase or getReadableDatabase on every call,
 * and closes every cursor it opens before returning.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Holds all server rows of every kind. Unlike the two country table names it is public, so
     * callers can pass it to getServersByCountryCode.
     */
    public static final String TABLE_APP_TONG_HOP_VPN = "server_app_tong_hop_vpn";
    /**
     * Regular country list, filled by saveListCountry and read by getListCountry; it has the same
     * three-column layout as the super-VIP table below.
     */
    private static final String TABLE_APP_TONG_HOP_COUNTRY = "server_app_tong_hop_country";
    private static final String TABLE_APP_TONG_HOP_COUNTRY_SUPER_VIP = "server_app_tong_hop_country_super_vip";
    private static final String DATABASE_NAME = "Records.db";
    /**
     * Raising this number makes onUpgrade drop and recreate all three tables on the next open, so
     * every stored server and country is lost rather than migrated.
     */
    private static final int DATABASE_VERSION = 11;

    private static final String KEY_HOST_NAME = "hostName";
    private static final String KEY_IP = "ip";
    private static final String KEY_SCORE = "score";
    private static final String KEY_PING = "ping";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_COUNTRY_LONG = "countryLong";
    private static final String KEY_COUNTRY_SHORT = "countryShort";
    private static final String KEY_NUM_VPN_SESSIONS = "numVpnSessions";
    private static final String KEY_UPTIME = "uptime";
    private static final String KEY_TOTAL_USERS = "totalUsers";
    private static final String KEY_TOTAL_TRAFFIC = "totalTraffic";
    private static final String KEY_LOG_TYPE = "logType";
    private static final String KEY_OPERATOR = "operator";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CONFIG_DATA = "configData";
    /**
     * Column 0 of the server table; parseServer starts reading at column 1 and skips it.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_QUALITY = "quality";
    private static final String KEY_CITY = "city";
    private static final String KEY_TYPE = "type";
    private static final String KEY_REGION_NAME = "regionName";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";


    /**
     * The country tables use these constant names themselves as column names, unlike the
     * camel-case server columns above.
     */
    private static final String KEY_COUNTRY_NAME = "KEY_COUNTRY_NAME";
    private static final String KEY_COUNTRY_CODE = "KEY_COUNTRY_CODE";

    private static final String TAG = "DBHelper";
    private static final String IPV4_REGEX =
            "^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
    /**
     * Compiled once, so isValidInet4Address reuses it instead of compiling the expression on every
     * call.
     */
    private static final Pattern IPV4_PATTERN = Pattern.compile(IPV4_REGEX);

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_APP_TONG_HOP_VPN);
        createTable(db, TABLE_APP_TONG_HOP_COUNTRY);
        createTable(db, TABLE_APP_TONG_HOP_COUNTRY_SUPER_VIP);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped without migration whatever oldVersion is, then rebuilt empty by
        // onCreate.
        db.execSQL("drop table if exists " + TABLE_APP_TONG_HOP_VPN);
        db.execSQL("drop table if exists " + TABLE_APP_TONG_HOP_COUNTRY);
        db.execSQL("drop table if exists " + TABLE_APP_TONG_HOP_COUNTRY_SUPER_VIP);
        onCreate(db);
    }

    private void createTable(SQLiteDatabase db, String tableName) {
        // The table name is compared case-insensitively. Any name other than the two country
        // tables gets the server layout.
        if (tableName.equalsIgnoreCase(TABLE_APP_TONG_HOP_COUNTRY) || tableName.equalsIgnoreCase(TABLE_APP_TONG_HOP_COUNTRY_SUPER_VIP)) {
            // Country score is an integer column, unlike the text score in the server table.
            String createTableCountries = "create table " + tableName + " (" + KEY_COUNTRY_NAME + " text," + KEY_COUNTRY_CODE + " text,"
                    + KEY_SCORE + " integer);";

            db.execSQL(createTableCountries);
        } else {
            // This column order fixes the indices that parseServer and parseGoodRandomServer read:
            // 0 _id, 1 hostName, 2 ip, 3 score, through 15 configData, then 16 quality, 17 city,
            // 18 type, 19 regionName, 20 lat, 21 lon. Inserting or moving a column shifts every
            // later index. Score is text, so the marker filters in the queries compare strings.
            String createTableServers = "create table " + tableName
                    + "(" + KEY_ID + " integer primary key,"
                    + KEY_HOST_NAME + " text,"
                    + KEY_IP + " text,"
                    + KEY_SCORE + " text,"
                    + KEY_PING + " text,"
                    + KEY_SPEED + " text,"
                    + KEY_COUNTRY_LONG + " text,"
                    + KEY_COUNTRY_SHORT + " text,"
                    + KEY_NUM_VPN_SESSIONS + " text,"
                    + KEY_UPTIME + " text,"
                    + KEY_TOTAL_USERS + " text,"
                    + KEY_TOTAL_TRAFFIC + " text,"
                    + KEY_LOG_TYPE + " text,"
                    + KEY_OPERATOR + " text,"
                    + KEY_MESSAGE + " text,"
                    + KEY_CONFIG_DATA + " text,"
                    + KEY_QUALITY + " integer,"
                    + KEY_CITY + " text,"
                    + KEY_TYPE + " integer,"
                    + KEY_REGION_NAME + " text,"
                    + KEY_LAT + " real,"
                    + KEY_LON + " real);";

            db.execSQL(createTableServers);
        }
    }

    public void clearListServer() {
        // Removes every server row but keeps the table, so checkDBHasLocalBackup and all random
        // pickers see nothing until servers are saved again.
        getWritableDatabase().delete(TABLE_APP_TONG_HOP_VPN, null, null);
    }

    public void clearListCountry() {
        // Both the regular and the super-VIP country tables are emptied.
        getWritableDatabase().delete(TABLE_APP_TONG_HOP_COUNTRY, null, null);
        getWritableDatabase().delete(TABLE_APP_TONG_HOP_COUNTRY_SUPER_VIP, null, null);
    }

    /**
     * For each array element, optString gives "" when name or code is missing. Every inserted row
     * gets score 999999999.
     */
    public void saveListCountry(JSONArray countriesArray) {
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < countriesArray.length(); i++) {
            ContentValues contentValues = new ContentValues();
            try {
                // getJSONObject throws JSONException when element i is not an object. The catch
                // below skips only that element and the loop carries on.
                final String countryName = countriesArray.getJSONObject(i).optString("name");
                contentValues.put(KEY_COUNTRY_NAME, countryName);
                final String countryCode = countriesArray.getJSONObject(i).optString("code");
                contentValues.put(KEY_COUNTRY_CODE, countryCode);
                contentValues.put(KEY_SCORE, 999999999L);

                // Only these five codes are looked up and skipped if already present. Any other
                // code, US included, is inserted every time, so calling this twice without
                // clearListCountry stores those countries twice.
                if (countryCode.equalsIgnoreCase("FR") || countryCode.equalsIgnoreCase("PL") || countryCode.equalsIgnoreCase("DE") || countryCode.equalsIgnoreCase("CA") || countryCode.equalsIgnoreCase("GB")) {
                    String selectCountryCode = "select * from " + TABLE_APP_TONG_HOP_COUNTRY + " where " + KEY_COUNTRY_CODE + " = ?";
                    Cursor checkCursor = getReadableDatabase().rawQuery(selectCountryCode, new String[]{countryCode});
                    int countCheckCountryCode = checkCursor.getCount();
                    checkCursor.close();
                    if (countCheckCountryCode <= 0) {
                        db.insert(TABLE_APP_TONG_HOP_COUNTRY, null, contentValues);
                    }
                } else {
                    db.insert(TABLE_APP_TONG_HOP_COUNTRY, null, contentValues);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts one super-VIP country with score -54 unless a row with the same code already exists,
     * so repeated calls for one code leave a single row.
     */
    public void saveCountrySuperVip(String countryName, String countryCode) {
        LogUtils.INSTANCE.d("Save CountrySuperVip in DB" + countryName + " - " + countryCode);
        SQLiteDatabase db = getWritableDatabase();

        String selectCountryCode = "select * from " + TABLE_APP_TONG_HOP_COUNTRY_SUPER_VIP + " where " + KEY_COUNTRY_CODE + " = ?";
        // String.valueOf makes a null code into the text "null" for this lookup.
        Cursor checkCursor = getReadableDatabase().rawQuery(selectCountryCode, new String[]{String.valueOf(countryCode)});
        int countCheckCountryCode = checkCursor.getCount();
        checkCursor.close();
        if (countCheckCountryCode <= 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_COUNTRY_NAME, countryName);
            contentValues.put(KEY_COUNTRY_CODE, countryCode);
            contentValues.put(KEY_SCORE, -54L);

            // insert returns the new row id, or -1 when SQLite rejects the row. The value is only
            // logged.
            long result = db.insert(TABLE_APP_TONG_HOP_COUNTRY_SUPER_VIP, null, contentValues);
            LogUtils.INSTANCE.d("Save CountrySuperVip in DB Result" + countryName + " - " + countryCode + "; result = " + result);
        }
    }


    /**
     * Reads every row of the regular country table with no ORDER BY. Columns 0, 1 and 2 are name,
     * code and score, as laid out in createTable. An empty table gives an empty list.
     */
    public ArrayList<Country> getListCountry() {
        ArrayList<Country> countryList = new ArrayList<>();
        String selectQuery = "select * from " + TABLE_APP_TONG_HOP_COUNTRY;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        // The count is checked first because the do-while body reads the current row before any
        // moveToNext test.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Country country = new Country(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
                // These six codes get priority 2 and all others get 1. The list includes US, which
                // the duplicate check in saveListCountry does not.
                if (country.getCountryCode().equalsIgnoreCase("US")
                        || country.getCountryCode().equalsIgnoreCase("GB")
                        || country.getCountryCode().equalsIgnoreCase("CA")
                        || country.getCountryCode().equalsIgnoreCase("DE")
                        || country.getCountryCode().equalsIgnoreCase("FR")
                        || country.getCountryCode().equalsIgnoreCase("PL")
                ) {
                    country.setPriority(2);
                } else {
                    country.setPriority(1);
                }
                countryList.add(country);

                LogUtils.INSTANCE.d(cursor.getString(0) + " - " + cursor.getString(1) + " - " + cursor.getLong(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        LogUtils.INSTANCE.d("ListCountrySize = " + countryList.size());


        return countryList;
    }

    /**
     * Same read as getListCountry but for the super-VIP table, and no priority is set.
     */
    public ArrayList<Country> getListCountrySuperVip() {
        ArrayList<Country> countryList = new ArrayList<>();
        String selectQuery = "select * from " + TABLE_APP_TONG_HOP_COUNTRY_SUPER_VIP;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Country country = new Country(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
                countryList.add(country);
                LogUtils.INSTANCE.d(cursor.getString(0) + " - " + cursor.getString(1) + " - " + cursor.getLong(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return countryList;
    }

    /**
     * Counts by loading the full select into a cursor. countryCount returns the same number
     * through a COUNT query via DatabaseUtils.queryNumEntries.
     */
    public int getNumberOfCountryInDB() {
        String selectQuery = "select * from " + TABLE_APP_TONG_HOP_COUNTRY;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Same row count for the server table as serverCount, obtained by loading the full select into
     * a cursor.
     */
    public int getNumberOfServerInDB() {
        String selectQuery = "select * from " + TABLE_APP_TONG_HOP_VPN;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * Writes only the first fifteen server columns, so quality, city, type, regionName, lat and
     * lon stay NULL. Score is whatever the Server holds, not one of the marker strings.
     */
    public void saveServer(Server server) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_HOST_NAME, server.getHostName());
        contentValues.put(KEY_IP, server.getIp());
        contentValues.put(KEY_SCORE, server.getScore());
        contentValues.put(KEY_PING, server.getPing());
        contentValues.put(KEY_SPEED, server.getSpeed());
        contentValues.put(KEY_COUNTRY_LONG, server.getCountryLong());
        contentValues.put(KEY_COUNTRY_SHORT, server.getCountryShort());
        contentValues.put(KEY_NUM_VPN_SESSIONS, server.getNumVpnSessions());
        contentValues.put(KEY_UPTIME, server.getUptime());
        contentValues.put(KEY_TOTAL_USERS, server.getTotalUsers());
        contentValues.put(KEY_TOTAL_TRAFFIC, server.getTotalTraffic());
        contentValues.put(KEY_LOG_TYPE, server.getLogType());
        contentValues.put(KEY_OPERATOR, server.getOperator());
        contentValues.put(KEY_MESSAGE, server.getMessage());
        contentValues.put(KEY_CONFIG_DATA, server.getConfigData());

        db.insert(TABLE_APP_TONG_HOP_VPN, null, contentValues);
    }

    /**
     * Copies the JSON fields from their capitalised keys. optString gives "" for a missing key, so
     * absent fields are stored as empty strings, not NULL. Score is copied as sent, so the row
     * matches a random-pick filter only if the JSON score is one of the marker strings. Returns
     * the row id, or -1 if the insert fails.
     */
    public long saveServer(JSONObject server) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_HOST_NAME, server.optString("HostName"));
        contentValues.put(KEY_IP, server.optString("IP"));
        contentValues.put(KEY_SCORE, server.optString("Score"));
        contentValues.put(KEY_PING, server.optString("Ping"));
        contentValues.put(KEY_SPEED, server.optString("Speed"));
        contentValues.put(KEY_COUNTRY_LONG, server.optString("CountryLong"));
        contentValues.put(KEY_COUNTRY_SHORT, server.optString("CountryShort"));
        contentValues.put(KEY_NUM_VPN_SESSIONS, server.optString("NumVpnSessions"));
        contentValues.put(KEY_UPTIME, server.optString("Uptime"));
        contentValues.put(KEY_TOTAL_USERS, server.optString("TotalUsers"));
        contentValues.put(KEY_TOTAL_TRAFFIC, server.optString("TotalTraffic"));
        contentValues.put(KEY_LOG_TYPE, server.optString("LogType"));
        contentValues.put(KEY_OPERATOR, server.optString("Operator"));
        contentValues.put(KEY_MESSAGE, server.optString("Message"));
        contentValues.put(KEY_CONFIG_DATA, server.optString("OpenVPN_ConfigData_Base64"));

        return db.insert(TABLE_APP_TONG_HOP_VPN, null, contentValues);
    }

    public long saveServerVip(JSONObject server) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_HOST_NAME, server.optString("HostName"));
        contentValues.put(KEY_IP, server.optString("IP"));
        // A missing Operator becomes "", which never matches the IPv4 pattern, so such rows get
        // '31221'.
        String operator = server.optString("Operator", "");
        if (isValidInet4Address(operator)) {
            contentValues.put(KEY_SCORE, "99999999");
        } else {
            contentValues.put(KEY_SCORE, "31221");
        }
        contentValues.put(KEY_PING, server.optString("Ping"));
        contentValues.put(KEY_SPEED, server.optString("Speed"));
        contentValues.put(KEY_COUNTRY_LONG, server.optString("CountryLong"));
        contentValues.put(KEY_COUNTRY_SHORT, server.optString("CountryShort"));
        contentValues.put(KEY_NUM_VPN_SESSIONS, server.optString("NumVpnSessions"));
        contentValues.put(KEY_UPTIME, server.optString("Uptime"));
        contentValues.put(KEY_TOTAL_USERS, server.optString("TotalUsers"));
        contentValues.put(KEY_TOTAL_TRAFFIC, server.optString("TotalTraffic"));
        contentValues.put(KEY_LOG_TYPE, server.optString("LogType"));
        contentValues.put(KEY_OPERATOR, server.optString("Operator"));
        contentValues.put(KEY_MESSAGE, server.optString("Message"));
        contentValues.put(KEY_CONFIG_DATA, server.optString("OpenVPN_ConfigData_Base64"));

        return db.insert(TABLE_APP_TONG_HOP_VPN, null, contentValues);
    }

    /**
     * Local-backup variant of saveServerVip. A row whose Operator is not a dotted IPv4 address
     * gets '31221' instead of the backup marker, so checkDBHasLocalBackup does not count it.
     */
    public long saveServerLocalBackup(JSONObject server) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_HOST_NAME, server.optString("HostName"));
        contentValues.put(KEY_IP, server.optString("IP"));
        String operator = server.optString("Operator", "");
        if (isValidInet4Address(operator)) {
            // The '777777777' marker is what checkDBHasLocalBackup and getRandomServerLocalBackup
            // look for.
            contentValues.put(KEY_SCORE, "777777777");
        } else {
            contentValues.put(KEY_SCORE, "31221");
        }
        contentValues.put(KEY_PING, server.optString("Ping"));
        contentValues.put(KEY_SPEED, server.optString("Speed"));
        contentValues.put(KEY_COUNTRY_LONG, server.optString("CountryLong"));
        contentValues.put(KEY_COUNTRY_SHORT, server.optString("CountryShort"));
        contentValues.put(KEY_NUM_VPN_SESSIONS, server.optString("NumVpnSessions"));
        contentValues.put(KEY_UPTIME, server.optString("Uptime"));
        contentValues.put(KEY_TOTAL_USERS, server.optString("TotalUsers"));
        contentValues.put(KEY_TOTAL_TRAFFIC, server.optString("TotalTraffic"));
        contentValues.put(KEY_LOG_TYPE, server.optString("LogType"));
        contentValues.put(KEY_OPERATOR, server.optString("Operator"));
        contentValues.put(KEY_MESSAGE, server.optString("Message"));
        contentValues.put(KEY_CONFIG_DATA, server.optString("OpenVPN_ConfigData_Base64"));

        return db.insert(TABLE_APP_TONG_HOP_VPN, null, contentValues);
    }

    /**
     * True when at least one server row carries exactly the text '777777777'. Backup rows saved
     * with a non-IPv4 Operator are not counted.
     */
    public boolean checkDBHasLocalBackup() {
        String executiveQuery = "select * from " + TABLE_APP_TONG_HOP_VPN + " where " + KEY_SCORE + " = '777777777'";
        Cursor cursor = getReadableDatabase().rawQuery(executiveQuery, null);
        LogUtils.INSTANCE.d("CheckDBHasLocalBackup: " + cursor.getCount());

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Writes '88888888', the marker that getRandomServerFromCountry tries first and
     * getRandomServerFromCountryVip2 requires.
     */
    public long saveServerSuperVip(JSONObject server) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_HOST_NAME, server.optString("HostName"));
        contentValues.put(KEY_IP, server.optString("IP"));
        String operator = server.optString("Operator", "");
        if (isValidInet4Address(operator)) {
            contentValues.put(KEY_SCORE, "88888888");
        } else {
            contentValues.put(KEY_SCORE, "31221");
        }
        contentValues.put(KEY_PING, server.optString("Ping"));
        contentValues.put(KEY_SPEED, server.optString("Speed"));
        contentValues.put(KEY_COUNTRY_LONG, server.optString("CountryLong"));
        contentValues.put(KEY_COUNTRY_SHORT, server.optString("CountryShort"));
        contentValues.put(KEY_NUM_VPN_SESSIONS, server.optString("NumVpnSessions"));
        contentValues.put(KEY_UPTIME, server.optString("Uptime"));
        contentValues.put(KEY_TOTAL_USERS, server.optString("TotalUsers"));
        contentValues.put(KEY_TOTAL_TRAFFIC, server.optString("TotalTraffic"));
        contentValues.put(KEY_LOG_TYPE, server.optString("LogType"));
        contentValues.put(KEY_OPERATOR, server.optString("Operator"));
        contentValues.put(KEY_MESSAGE, server.optString("Message"));
        contentValues.put(KEY_CONFIG_DATA, server.optString("OpenVPN_ConfigData_Base64"));

        return db.insert(TABLE_APP_TONG_HOP_VPN, null, contentValues);
    }


    public Server getRandomServer() {
        // Only rows whose score text is exactly '99999999', '88888888' or '777777777' qualify.
        // Those values are written by saveServerVip, saveServerSuperVip and saveServerLocalBackup
        // when Operator is a dotted IPv4 address. Returns null if no row qualifies.
        String executiveQuery = "select * from " + TABLE_APP_TONG_HOP_VPN + " where " + KEY_SCORE + " = '99999999' or " + KEY_SCORE + " = '88888888' or " + KEY_SCORE + " = '777777777' order by random() limit 1";
        Cursor cursor = getReadableDatabase().rawQuery(executiveQuery, null);

        // order by random() limit 1 leaves the cursor with zero or one row, so a positive count
        // means exactly one random row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Server server = parseServer(cursor);
            cursor.close();
            return server;
        }
        cursor.close();
        return null;
    }

    /**
     * Picks only rows with the local-backup marker. Returns null when none exist, for example
     * right after clearListServer.
     */
    public Server getRandomServerLocalBackup() {
        String executiveQuery = "select * from " + TABLE_APP_TONG_HOP_VPN + " where " + KEY_SCORE + " = '777777777' order by random() limit 1";
        Cursor cursor = getReadableDatabase().rawQuery(executiveQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Server server = parseServer(cursor);
            cursor.close();
            return server;
        }
        cursor.close();
        return null;
    }

    /**
     * Runs up to two queries. The first takes a random '88888888' row for the country code; the
     * second runs only if none is found and takes any row with that code, whatever its score. The
     * result is null only when the country has no server rows at all. The code must equal
     * countryShort exactly, so with SQLite's default text comparison "us" does not match "US".
     */
    public Server getRandomServerFromCountry(Country country) {
        Server server = null;
        String executiveQuery = "select * from " + TABLE_APP_TONG_HOP_VPN + " where " + KEY_COUNTRY_SHORT + " = ? and score = '88888888' order by random() limit 1";
        Cursor cursor = getReadableDatabase().rawQuery(executiveQuery, new String[]{String.valueOf(country.getCountryCode())});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            server = parseServer(cursor);
        }
        cursor.close();

        // Fall back to any server of the country
        if (server == null) {
            String anyServerQuery = "select * from " + TABLE_APP_TONG_HOP_VPN + " where " + KEY_COUNTRY_SHORT + " = ? order by random() limit 1";
            Cursor anyServerCursor = getReadableDatabase().rawQuery(anyServerQuery, new String[]{String.valueOf(country.getCountryCode())});
            if (anyServerCursor.getCount() > 0) {
                anyServerCursor.moveToFirst();
                server = parseServer(anyServerCursor);
            }
            anyServerCursor.close();
        }

        return server;
    }


    /**
     * Same first query as getRandomServerFromCountry but with no fallback, so it returns null when
     * the country has no '88888888' row.
     */
    public Server getRandomServerFromCountryVip2(Country country) {

        String executiveQuery = "select * from " + TABLE_APP_TONG_HOP_VPN + " where " + KEY_COUNTRY_SHORT + " = ? and score= '88888888' order by random() limit 1";
        Cursor cursor = getReadableDatabase().rawQuery(executiveQuery, new String[]{String.valueOf(country.getCountryCode())});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Server server = parseServer(cursor);
            cursor.close();
            return server;
        }
        cursor.close();
        return null;
    }


    /**
     * Delegates entirely, so it too falls back to servers of any score for the country.
     */
    public Server getRandomServerFromCountrySuperVip(Country country) {
        return getRandomServerFromCountry(country);
    }

    /**
     * Counts only the regular country table, not the super-VIP one.
     */
    public long countryCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_APP_TONG_HOP_COUNTRY);
    }

    public long serverCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_APP_TONG_HOP_VPN);
    }


    /**
     * Returns all rows of tableName whose countryShort equals the code, highest quality first. A
     * null code returns an empty list without touching the database. Rows are built by
     * parseServer, so tableName needs the server column layout.
     */
    public List<Server> getServersByCountryCode(String countryCode, String tableName) {
        List<Server> wantedServer = new ArrayList<>();

        if (countryCode != null) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            // Rows from the save methods have NULL quality, and SQLite sorts NULL below every
            // value, so in DESC order they come after any graded rows.
            Cursor cursor = sqLiteDatabase.query(tableName, null, "countryShort=?", new String[]{countryCode}, null, null, KEY_QUALITY + " DESC");
            if (cursor.moveToFirst()) {
                do {
                    wantedServer.add(parseServer(cursor));

                } while (cursor.moveToNext());
            } else {
                Log.d(TAG, "0 rows");
            }

            cursor.close();
        }
        return wantedServer;
    }

    /**
     * Sorts rows into buckets for quality 3, 2 and 1, ignoring any other quality value, and
     * returns a random pick from the best non-empty bucket. For example, qualities 2, 1, 2 leave
     * the top bucket empty, so one of the two quality-2 servers is returned with equal chance and
     * the quality-1 server is never chosen. Returns null when no row has quality 1 to 3.
     */
    private Server parseGoodRandomServer(Cursor cursor, SQLiteDatabase sqLiteDatabase) {
        List<Server> topGoodServers = new ArrayList<>();
        List<Server> middleGoodServers = new ArrayList<>();
        List<Server> worstGoodServers = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                // Column 16 is quality
                int quality = cursor.getInt(16);

                switch (quality) {
                    case 3:
                        topGoodServers.add(parseServer(cursor));
                        break;
                    case 2:
                        middleGoodServers.add(parseServer(cursor));
                        break;
                    case 1:
                        worstGoodServers.add(parseServer(cursor));
                        break;
                }
            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "0 rows");
        }

        // The cursor passed in is closed here, so callers must not read it afterwards.
        cursor.close();
        // A new Random is created per call; the choice among equal-quality servers is uniform
        // within one bucket.
        Random rand = new Random();

        if (topGoodServers.size() > 0) {
            return topGoodServers.get(rand.nextInt(topGoodServers.size()));
        } else if (middleGoodServers.size() > 0) {
            return middleGoodServers.get(rand.nextInt(middleGoodServers.size()));
        } else if (worstGoodServers.size() > 0) {
            return worstGoodServers.get(rand.nextInt(worstGoodServers.size()));
        }
        return null;
    }

    /**
     * Maps columns 1 to 21, in createTable order, onto the Server constructor and skips _id at
     * column 0. Quality and type are read as int, lat and lon as double, and everything else as
     * text.
     */
    private Server parseServer(Cursor cursor) {
        return new Server(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11),
                cursor.getString(12), cursor.getString(13), cursor.getString(14),
                cursor.getString(15), cursor.getInt(16), cursor.getString(17), cursor.getInt(18), cursor.getString(19), cursor.getDouble(20), cursor.getDouble(21));
    }


    /**
     * Null returns false before the pattern is used. Otherwise the whole string must match
     * IPV4_PATTERN, so surrounding spaces make it fail.
     */
    public boolean isValidInet4Address(String ip) {
        if (ip == null) {
            return false;
        }

        boolean validIP = IPV4_PATTERN.matcher(ip).matches();
        // Every checked value is logged together with its result, once per save call that tests
        // Operator.
        LogUtils.INSTANCE.d("isValidInet4Address " + ip + " = " + validIP);
        return validIP;
    }
}
