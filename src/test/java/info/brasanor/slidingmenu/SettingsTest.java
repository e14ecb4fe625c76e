/*
 * Covers the settings side after signing in as pos1 with drawer entry 2 open: logging out,
 * resetting the app pin on logout, choosing the printer type, and the factory reset with and
 * without a network. settings opens SettingActivity and clicks a sibling of setting_container by
 * index, so the order of those views in the layout decides which button is pressed. Tests check
 * the screen and the stored state, through DatabaseHandler, SharedPreferences and StubServer rows.
 */
package info.brasanor.slidingmenu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import aonemaths.iwt.com.myapplication.SettingActivity;
import easycom.et.evd.R;
import printer.UsbPrinterActivity;
import server.StubServer;

import static info.brasanor.slidingmenu.Steps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    MainActivity main;

    @Before
    public void setUp() {
        Steps.begin();
        main = Steps.menu("pos1", "pass1", 2);
    }

    /** Opens SettingActivity from the settings home and presses its button (0 printer, 1 reset). */
    SettingActivity settings(int button) {
        main.findViewById(R.id.settings).performClick();
        SettingActivity settings = Steps.next(main, SettingActivity.class);
        ((ViewGroup) settings.findViewById(R.id.setting_container).getParent()).getChildAt(button).performClick();
        Steps.idle();
        return settings;
    }

    @Test
    public void logoutReturnsToSignIn() {
        assertEquals("Abebe Kebede 0911000001", text(main, R.id.txt_name) + " " + text(main, R.id.txt_mobile));
        main.findViewById(R.id.exit_to_app).performClick();
        assertEquals("Do you want to log out?", Steps.dialogMessage());
        Steps.confirm();
        // The default is true, so this passes only if false was stored.
        assertFalse(main.getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE).getBoolean("is_login", true));
        // Fails unless the logout started ActivitySignin.
        Steps.next(main, ActivitySignin.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void appPinIsResetOnlyWhenLogoutIsConfirmed() {
        DatabaseHandler db = new DatabaseHandler(main);
        db.setApp_pin("2468", "true");
        main.findViewById(R.id.exit_to_app).performClick();
        // button2 is the dialog's negative button; declining must leave the pin as it was set.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertArrayEquals(new String[]{"2468", "true"}, db.getAppPin());
        main.findViewById(R.id.exit_to_app).performClick();
        Steps.confirm();
        // Only the confirmed logout puts the pin pair back to 123456 and false.
        assertArrayEquals(new String[]{"123456", "false"}, db.getAppPin());
    }

    @Test
    public void printerChosenHereIsUsedByTheVoucherSale() {
        SettingActivity settings = settings(0);
        // Bluetooth is chosen before anything has been saved.
        assertTrue(((RadioButton) settings.findViewById(R.id.bluetoothp)).isChecked());
        ((RadioButton) settings.findViewById(R.id.usbp)).setChecked(true);
        settings.findViewById(R.id.setmode).performClick();
        assertEquals("USB Printer Set", ShadowToast.getTextOfLatestToast());
        // Reopening settings shows USB, so the choice was stored and not only shown.
        assertTrue(((RadioButton) settings(0).findViewById(R.id.usbp)).isChecked());

        Steps.drawer(main, 0);
        // The sale must then open UsbPrinterActivity; the next call inside sell fails otherwise.
        Steps.sell(Steps.operator(main, true), 1, UsbPrinterActivity.class);
    }

    @Test
    public void factoryResetUploadsUsedPinsThenClears() {
        // A used pin gives the reset something to upload.
        new DatabaseHandler(main).pinstatusUpdate("65564639800631");
        SettingActivity settings = settings(1);
        settings.findViewById(R.id.btnreset).performClick();
        assertEquals("All data on this device will be erased. Continue?", Steps.dialogMessage());
        Steps.confirm();
        // The server's first pin row now has sold 1, so the used pin was sent before the device
        // was cleared.
        assertEquals("1", StubServer.rows("pin").get(0).get("sold"));
        DatabaseHandler db = new DatabaseHandler(settings);
        // The sum is zero only when both the user info and the pin list are empty.
        assertEquals(0, db.getUserInfo().size() + db.getPinsList().size());
        assertTrue(settings.getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE).getAll().isEmpty());
        Steps.next(settings, ActivitySignin.class);
    }

    @Test
    public void factoryResetNeedsTheInternet() {
        SettingActivity settings = settings(1);
        // Null network info makes the device look offline.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.btnreset).performClick();
        Steps.confirm();
        assertEquals("To reset you have to must connect to Internet.", ShadowToast.getTextOfLatestToast());
        // The user row survives; its index 2 holds the username.
        assertEquals("pos1", new DatabaseHandler(settings).getUserInfo().get(2));
    }
}
