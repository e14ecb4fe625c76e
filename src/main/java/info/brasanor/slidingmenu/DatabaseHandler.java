/*
 * SQLite store behind the app, plus the server URLs and a few device helpers. Every table is
 * generated from TABLES as an autoincrement id followed by TEXT columns, so every value comes back
 * as a string. Rows are indexed with column 0 as the local id, followed by the table's columns in
 * TABLES order. saveRows replaces a table's contents from a JSON array, the get and set methods
 * read and patch single tables, and getSetting/setSetting keep one value per name in settings for
 * the mode, printer mode and app pin.
 */
package info.brasanor.slidingmenu;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store of the signed-in user, customer, config, operators, denominations, pins, reprint rows,
 * VMNs, notifications and settings. Rows are lists of strings in column order, column 0 the local id.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Base address of every URL below, built at class load from the evd.port system property, or
     * 8480 when that is not set; the constants below copied it then, so reassigning SERVER later
     * does not change them.
     */
    public static String SERVER = "http://127.0.0.1:" + System.getProperty("evd.port", "8480") + "/";
    public static final String LOGIN_URL = SERVER + "login";
    public static final String SYNC_CONFIG = SERVER + "config";
    public static final String SYNC_OPERATORS = SERVER + "operators";
    public static final String SYNC_DENOMINATIONS = SERVER + "denominations";
    public static final String SYNC_PINS = SERVER + "pins";
    public static final String VMN = SERVER + "vmn";
    public static final String BAL_CHK = SERVER + "balance?username=";
    public static final String UPDATE_PINS_STATUS = SERVER + "update_pins_status";
    public static final String REQUEST_THREE = SERVER + "request?channel=app";
    public static final String USER_REGISTRATION = SERVER + "register";
    public static final String UPDATE_PROFILE = SERVER + "profile";
    public static final String CHANGE_PASSWORD = SERVER + "change_password";
    public static final String FORGOT_PASSWORD = SERVER + "forgot_password";
    public static final String URL_GET_NOTIFICATIONS = SERVER + "notifications";
    /**
     * The #USER#, #PAGE#, #TYPE#, #FDATE#, #TDATE# and #CONSI# markers are literal text here;
     * nothing in this class fills them in.
     */
    public static final String URL_WALLETSTATEMENT = SERVER + "wallet_statement?username=#USER#&page=#PAGE#&type=#TYPE#&fdate=#FDATE#&tdate=#TDATE#&consi=#CONSI#";
    public static final String FUND_REQUEST = SERVER + "fund_request";
    public static final String FUND_TRANSFER = SERVER + "fund_transfer";
    public static final String TOPUP = SERVER + "topup";
    public static final String RECENT_TOPUP = SERVER + "recent_topup";
    public static final String PURCHASE_ORDER = SERVER + "purchase_order";
    public static final String ORDER_REPORT = SERVER + "order_report";
    public static final String STOCK_VIEW = SERVER + "stock";
    public static final String LOGIN_KEYWORD = "LOGIN";

    // Table name, then its columns after the local id; JSON keys from the server match the names.
    private static final String[][] TABLES = {
            {"users", "user_id", "username", "customer_id", "role", "email", "name", "firm", "status", "poskey",
                    "mobile", "password", "currency", "is_cp", "address", "printer"},
            {"customer", "customer_id", "name", "credit_limit", "balance"},
            {"config", "company", "support_phone", "support_email", "currency", "country", "bal_keyword",
                    "topup_keyword", "voucher_keyword", "fund_keyword", "login_keyword", "cp_keyword", "sms_limit",
                    "inbox_prefix"},
            {"operators", "operator_id", "name", "code", "status", "country", "instruction", "image", "local_image",
                    "voucher_image", "sort", "min_length", "max_length"},
            {"denominations", "operator_id", "name", "price", "image", "denomination_id"},
            {"pins", "pin_id", "operator_id", "price", "pin", "serial", "batch", "validity", "recharge_code", "status"},
            {"reprint", "pin", "serial", "batch", "instruction", "validity", "recharge_code", "date_time",
                    "voucher_url", "price"},
            {"vmn", "type", "number"},
            {"notifications", "record_id", "title", "message", "url", "created", "status"},
            {"settings", "name", "value"}};

    /**
     * Oldest unused pins first (by local id) for one operator and price, up to the given count;
     * prices compare as REAL, so "10" and "10.00" match.
     */
    private static final String PIN_ROW = "SELECT pin, serial, batch, pin_id, validity, recharge_code FROM pins"
            + " WHERE operator_id=? AND CAST(price AS REAL)=CAST(? AS REAL) AND status='unused' ORDER BY id LIMIT ?";

    private Context context;
    /**
     * Created per handler as a non-cancelable dialog; this class never shows it.
     */
    public ProgressDialog progressbar;

    public DatabaseHandler(Context context) {
        // Schema version 1 in evd.db; raising the version runs onUpgrade.
        super(context, "evd.db", null, 1);
        this.context = context;
        progressbar = new ProgressDialog(context);
        progressbar.setCancelable(false);
    }

    @Override
    public void onCreate(SQLiteDatabase d) {
        for (String[] t : TABLES) {
            // Example: {"vmn", "type", "number"} becomes CREATE TABLE vmn (id INTEGER PRIMARY KEY
            // AUTOINCREMENT, type TEXT, number TEXT).
            StringBuilder sql = new StringBuilder("CREATE TABLE " + t[0] + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 1; i < t.length; i++) {
                sql.append(", ").append(t[i]).append(" TEXT");
            }
            d.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
        for (String[] t : TABLES) {
            // Drops every table and rebuilds the schema, so all stored data, pins included, is
            // lost on any version change.
            d.execSQL("DROP TABLE IF EXISTS " + t[0]);
        }
        onCreate(d);
    }

    /**
     * Runs a raw query with bound string arguments and copies every column of every row as a
     * string, turning SQL NULL into "".
     */
    private List<List<String>> rows(String sql, String... args) {
        List<List<String>> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.add(c.isNull(i) ? "" : c.getString(i));
            }
            list.add(row);
        }
        c.close();
        return list;
    }

    private List<String> column(String sql, String... args) {
        List<String> list = new ArrayList<>();
        for (List<String> row : rows(sql, args)) {
            list.add(row.get(0));
        }
        return list;
    }

    /**
     * Returns the lowest-id row of a table, or an empty list (not null) when the table has no
     * rows.
     */
    private List<String> firstRow(String table) {
        List<List<String>> list = rows("SELECT * FROM " + table + " ORDER BY id LIMIT 1");
        return list.size() > 0 ? list.get(0) : new ArrayList<String>();
    }

    /** Replaces a table's rows with the given objects; pins keep the local used ones and get status "unused". */
    public void saveRows(String table, JSONArray data) throws JSONException {
        // Column list for the table, taken from TABLES; the name has to be one of the entries
        // there.
        String[] cols = null;
        for (String[] t : TABLES) {
            if (t[0].equals(table)) cols = t;
        }
        SQLiteDatabase d = getWritableDatabase();
        // Everything runs in one transaction: a JSONException from a bad element ends it without
        // setTransactionSuccessful, which also rolls back the delete, so the old rows stay.
        d.beginTransaction();
        try {
            boolean pins = table.equals("pins");
            // For pins only the unused rows are cleared; used rows stay.
            d.delete(table, pins ? "status='unused'" : null, null);
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                // An incoming pin whose pin_id is still stored locally is skipped; since unused
                // rows were just deleted, such a pin is a used one, so a sold pin is not put back
                // as unused. Duplicates within the same array are skipped the same way.
                if (pins && column("SELECT id FROM pins WHERE pin_id=?", o.optString("pin_id")).size() > 0) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                for (int j = 1; j < cols.length; j++) {
                    // Keys missing from the object are stored as the empty string that optString
                    // returns for them.
                    cv.put(cols[j], o.optString(cols[j]));
                }
                if (pins) cv.put("status", "unused");
                d.insert(table, null, cv);
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /**
     * 0 id, 1 user_id, 2 username, 3 customer_id, 4 role, and so on in TABLES order, or an empty
     * list when no user is stored.
     */
    public List<String> getUserInfo() {
        return firstRow("users");
    }

    /**
     * 0 id, 1 customer_id, 2 name, 3 credit_limit, 4 balance, or an empty list when no customer is
     * stored.
     */
    public List<String> getCustomerInfo() {
        return firstRow("customer");
    }

    public List<List<String>> getConfigData() {
        // Every config row in insertion order; column indexes follow the config entry of TABLES.
        return rows("SELECT * FROM config ORDER BY id");
    }

    public List<List<String>> getOperatorNew() {
        // sort is TEXT, so it is cast to compare as a number ("10" comes after "9"); ties keep
        // insertion order.
        return rows("SELECT * FROM operators ORDER BY CAST(sort AS INTEGER), id");
    }

    /**
     * One entry per matching operator row, or an empty list when none match.
     */
    public List<String> getOperatorLocalUrl(String op) {
        return column("SELECT local_image FROM operators WHERE operator_id=?", op);
    }

    public List<List<String>> getOperatorDenominatio(String op) {
        // Cheapest first, comparing price as a number.
        return rows("SELECT * FROM denominations WHERE operator_id=? ORDER BY CAST(price AS REAL)", op);
    }

    public List<List<String>> getVmn() {
        // Every VMN row in insertion order: 0 id, 1 type, 2 number.
        return rows("SELECT * FROM vmn ORDER BY id");
    }

    public List<List<String>> getVmn(String type) {
        return rows("SELECT * FROM vmn WHERE type=? ORDER BY id", type);
    }

    public String getPinsQty(String op, String price) {
        // COUNT(*) always returns one row, so get(0) is the count as a string, "0" when nothing
        // matches.
        return column("SELECT COUNT(*) FROM pins WHERE operator_id=? AND CAST(price AS REAL)=CAST(? AS REAL)"
                + " AND status='unused'", op, price).get(0);
    }

    public boolean VALIDATE_STOCK_OPERATOR(String op, String price, String qty) {
        // Example: qty "3" with 5 unused pins gives 3 <= 5, which is true; a non-numeric qty
        // throws NumberFormatException.
        return Integer.parseInt(qty) <= Integer.parseInt(getPinsQty(op, price));
    }

    /** Unused pins: 0 pin, 1 serial, 2 batch, 3 pin id, 4 validity days, 5 recharge code. */
    public List<List<String>> getPinNumber(String op, String price, String qty) {
        return rows(PIN_ROW, op, price, qty);
    }

    public List<String> getPinId(String op, String price, String qty) {
        List<String> ids = new ArrayList<>();
        for (List<String> row : getPinNumber(op, price, qty)) {
            // Index 3 of a PIN_ROW row is pin_id.
            ids.add(row.get(3));
        }
        return ids;
    }

    /** Every pin: 0 pin, 1 serial, 2 batch, 3 pin id, 4 validity, 5 recharge code, 6 operator name, 7 price, 8 status. */
    public List<List<String>> getPinsList() {
        // The LEFT JOIN keeps pins whose operator is not stored, with "" as the operator name.
        return rows("SELECT p.pin, p.serial, p.batch, p.pin_id, p.validity, p.recharge_code, o.name, p.price, p.status"
                + " FROM pins p LEFT JOIN operators o ON o.operator_id=p.operator_id ORDER BY o.name, CAST(p.price AS REAL), p.status, p.id");
    }

    public void pinstatusUpdate(String pin) {
        // Matches on the pin text, so every row with that pin is marked used.
        getWritableDatabase().execSQL("UPDATE pins SET status='used' WHERE pin=?", new Object[]{pin});
    }

    public List<String> getUsedPinSerialList() {
        return column("SELECT pin_id FROM pins WHERE status='used' ORDER BY id");
    }

    /** Ids of the used pins joined with ",", or "" when there are none. */
    public String getUsedPinSerial() {
        // Example: used ids "12" and "15" give "12,15".
        return TextUtils.join(",", getUsedPinSerialList());
    }

    public void deleteSoldPin(String pinId) {
        // Removes the row whatever its status.
        getWritableDatabase().delete("pins", "pin_id=?", new String[]{pinId});
    }

    public void setRePrintPins(String pin, String serial, String batch, String instruction, String validity,
                               String rechargeCode, String dateTime, String voucherUrl, String price) {
        // There is no duplicate check: printing the same pin twice stores two rows.
        getWritableDatabase().execSQL("INSERT INTO reprint (pin, serial, batch, instruction, validity, recharge_code,"
                        + " date_time, voucher_url, price) VALUES (?,?,?,?,?,?,?,?,?)",
                new Object[]{pin, serial, batch, instruction, validity, rechargeCode, dateTime, voucherUrl, price});
    }

    /** 0 id, 1 pin, 2 serial, 3 batch, 4 instruction, 5 validity, 6 recharge code, 7 date time, 8 voucher url, 9 price. */
    public List<List<String>> getReprintPinsList() {
        return rows("SELECT * FROM reprint ORDER BY id");
    }

    public void deletReprintTable() {
        getWritableDatabase().delete("reprint", null, null);
    }

    /** 0 record id, 1 title, 2 message, 3 url, 4 status ("unread" or "read"). */
    public List<List<String>> getNotification() {
        // created is TEXT, so newest-first holds only if its format sorts as text; equal values
        // fall back to insertion order.
        return rows("SELECT record_id, title, message, url, status FROM notifications ORDER BY created DESC, id");
    }

    /** Stores a fetched row (record_id, title, message, url, created) as "unread", unless it is stored already. */
    public void addNotification(List<String> n) {
        // The INSERT ... SELECT ... WHERE NOT EXISTS skips a record_id that is already stored, so
        // fetching again neither duplicates a row nor resets a read one to unread; n needs at
        // least five elements.
        getWritableDatabase().execSQL("INSERT INTO notifications (record_id, title, message, url, created, status)"
                + " SELECT ?,?,?,?,?,'unread' WHERE NOT EXISTS (SELECT 1 FROM notifications WHERE record_id=?)",
                new Object[]{n.get(0), n.get(1), n.get(2), n.get(3), n.get(4), n.get(0)});
    }

    public void editNotification(String recordId) {
        // Matches by record_id; an unknown id changes nothing.
        getWritableDatabase().execSQL("UPDATE notifications SET status='read' WHERE record_id=?", new Object[]{recordId});
    }

    public void deleteAllNotifications() {
        getWritableDatabase().delete("notifications", null, null);
    }

    /** The customer's balance, "" when no customer is stored. */
    public String getcreditlimit() {
        List<String> customer = getCustomerInfo();
        return customer.size() > 0 ? customer.get(4) : "";
    }

    public void setCreditBalance(String balance) {
        // There is no WHERE clause, so every customer row gets the balance.
        getWritableDatabase().execSQL("UPDATE customer SET balance=?", new Object[]{balance});
    }

    private String getSetting(String name) {
        List<String> value = column("SELECT value FROM settings WHERE name=?", name);
        return value.size() > 0 ? value.get(0) : "";
    }

    private void setSetting(String name, String value) {
        SQLiteDatabase d = getWritableDatabase();
        // Deleting before inserting keeps at most one row per name.
        d.delete("settings", "name=?", new String[]{name});
        d.execSQL("INSERT INTO settings (name, value) VALUES (?,?)", new Object[]{name, value});
    }

    public String getMode() {
        return getSetting("mode");
    }

    public void setMode(String mode) {
        setSetting("mode", mode);
    }

    public String getPrinterMode() {
        return getSetting("printer_mode");
    }

    public void setPrinterMode(String mode) {
        setSetting("printer_mode", mode);
    }

    /** {pin, enabled}; {"", ""} when no pin is set. */
    public String[] getAppPin() {
        return new String[]{getSetting("app_pin"), getSetting("app_pin_enabled")};
    }

    public void setApp_pin(String pin, String enabled) {
        setSetting("app_pin", pin);
        setSetting("app_pin_enabled", enabled);
    }

    public void userProfileUpdate(String userId, String name, String email, String mobile, String address) {
        // Matched on the server user_id column, not the local id.
        getWritableDatabase().execSQL("UPDATE users SET name=?, email=?, mobile=?, address=? WHERE user_id=?",
                new Object[]{name, email, mobile, address, userId});
    }

    public void setUserPassword(String password) {
        // There is no WHERE clause, so every users row gets the password.
        getWritableDatabase().execSQL("UPDATE users SET password=?", new Object[]{password});
    }

    public String deviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID, or "" when the platform returns null.
        return id == null ? "" : id;
    }

    public String randomAlphaNumeric() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        // 16 characters, each drawn from the 26 capital letters and 10 digits.
        for (int i = 0; i < 16; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    /** A random number from start to end, both included. */
    public long createRandomInteger(int start, long end, Random random) {
        // Example: start 1 and end 10 give 1 + (long)(10 * d) with d in [0, 1), so the result is 1
        // to 10; the cast truncates toward zero.
        return start + (long) ((end - start + 1) * random.nextDouble());
    }

    /** Signs out: sign-in then asks for the password again instead of forwarding. */
    public void LogoutApp() {
        // Only the login flag changes; stored tables stay.
        context.getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE).edit().putBoolean("is_login", false).apply();
    }

    public void ResetApp() {
        SQLiteDatabase d = getWritableDatabase();
        // Empties every table but keeps the schema; DELETE does not reset AUTOINCREMENT counters,
        // and SharedPreferences are untouched.
        for (String[] t : TABLES) {
            d.delete(t[0], null, null);
        }
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void sendSMS(String number, String text, Context context) {
        try {
            SmsManager sms = SmsManager.getDefault();
            // divideMessage splits long text into parts sent as one multipart SMS. No sent or
            // delivery intents are passed, so only an exception thrown here is reported, as a
            // toast.
            sms.sendMultipartTextMessage(number, null, sms.divideMessage(text), null, null);
        } catch (Exception e) {
            Toast.makeText(context, "SMS failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
