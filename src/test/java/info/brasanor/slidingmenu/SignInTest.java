/*
 * Tests the sign-in screen end to end against StubServer: online sign-in and what it stores, form
 * checks, the server's refusal, remember me and show password, request threading and where the
 * password travels, forwarding of a returning user, the reset a new user must accept, offline
 * sign-in by SMS, and the cipher for those messages. Steps.begin runs AsyncTask work inline before
 * each test. The db and crypt fields are built on the shared application, and the assertions use
 * db to read what the activities stored. Offline tests send through ShadowSmsManager and feed
 * replies back as SMS Retriever broadcasts encrypted with MCrypt.
 */
package info.brasanor.slidingmenu;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import easycom.et.evd.R;
import server.StubServer;
import utils.MCrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = new DatabaseHandler(app);
    private final MCrypt crypt = new MCrypt();

    @Before
    public void setUp() {
        Steps.begin();
        // Granted before any activity is built, so every sign-in starts with location permission
        // held.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The screen a fresh sign-in forwards to by itself, or null when it stays. */
    private static String forwardsTo() {
        // A new screen each call decides from the stored state at that moment; clearing the
        // started list keeps this call's intent from being read by the next.
        ActivitySignin s = Robolectric.buildActivity(ActivitySignin.class).setup().get();
        Intent i = shadowOf(s).getNextStartedActivity();
        shadowOf(s).clearNextStartedActivities();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void onlineSignInStoresTheUserAndOpensHome() {
        ActivitySignin signin = Steps.signIn("pos1", "pass1");
        MainActivity main = Steps.next(signin, MainActivity.class);
        assertEquals("home", main.getIntent().getStringExtra("Tag"));
        // User info index 2 holds the username and index 11 the password.
        assertEquals("pos1 pass1", db.getUserInfo().get(2) + " " + db.getUserInfo().get(11));
        assertEquals("5000.00", db.getcreditlimit());
        assertEquals("POS", db.getConfigData().get(0).get(13));
        assertEquals(3, db.getOperatorNew().size());
        assertEquals("Alpha 25", db.getOperatorDenominatio("1").get(1).get(2));
        assertEquals("3", db.getPinsQty("1", "10"));
        assertEquals("8181", db.getVmn("1").get(0).get(2));
        // Printer mode 2 for this user; the usbpos user below gets 1.
        assertEquals("2", db.getPrinterMode());
    }

    @Test
    public void usbUserGetsTheUsbPrinterMode() {
        Steps.signIn("usbpos", "pass3");
        assertEquals("1", db.getPrinterMode());
    }

    @Test
    public void formChecksNameAndPasswordBeforeCallingTheServer() {
        // Each case gives a name, a password and the expected dialog; a space inside either field
        // is refused just like an empty field.
        String[][] cases = {{"", "pass1", "Please enter your username."}, {"pos 1", "pass1", "Spaces are not allowed."},
                {"pos1", "", "Please enter your password."}, {"pos1", "pa ss", "Spaces are not allowed."}};
        for (String[] c : cases) {
            ActivitySignin s = Steps.signIn(c[0], c[1]);
            assertEquals(c[2], Steps.dialogMessage());
            // No screen may start for any case, and after the loop nothing is stored.
            assertNull(shadowOf(s).getNextStartedActivity());
        }
        assertTrue(db.getUserInfo().isEmpty());
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndKeepsTheForm() {
        ActivitySignin signin = Steps.signIn("pos1", "wrong");
        assertEquals("Invalid username or password", Steps.dialogMessage());
        // The button label is Submit again after the refusal, and the same form then succeeds once
        // the password is corrected.
        assertEquals("Submit", Steps.text(signin, R.id.btn_proceed));
        assertTrue(db.getUserInfo().isEmpty());
        ((EditText) signin.findViewById(R.id.password)).setText("pass1");
        signin.findViewById(R.id.btn_proceed).performClick();
        Steps.idle();
        Steps.next(signin, MainActivity.class);
    }

    @Test
    public void rememberMeKeepsTheNameNotThePasswordAndShowPasswordUnmasksIt() {
        ActivitySignin s = Robolectric.buildActivity(ActivitySignin.class).setup().get();
        EditText pass = s.findViewById(R.id.password);
        CheckBox visible = s.findViewById(R.id.visible);
        visible.setChecked(true);
        assertTrue(pass.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        visible.setChecked(false);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) s.findViewById(R.id.remember)).setChecked(true);
        ((EditText) s.findViewById(R.id.signin_username)).setText("pos1");
        pass.setText("pass1");
        s.findViewById(R.id.btn_proceed).performClick();
        Steps.idle();
        // LogoutApp clears the signed-in state, so the next sign-in screen shows the form instead
        // of forwarding.
        db.LogoutApp();
        ActivitySignin again = Robolectric.buildActivity(ActivitySignin.class).setup().get();
        assertEquals("pos1", Steps.text(again, R.id.signin_username));
        assertTrue(((CheckBox) again.findViewById(R.id.remember)).isChecked());
        // Only the name is kept; no password key is written to MyPREFERENCES.
        assertFalse(app.getSharedPreferences(ActivitySignin.MyPREFERENCES, Context.MODE_PRIVATE).contains("password"));
    }

    @Test
    public void onlineSignInTalksToTheServerOffTheUiThread() throws Exception {
        CountDownLatch server = new CountDownLatch(1);
        // From here each AsyncTask runs on its own thread and waits, up to 10 seconds, for the
        // latch to open.
        List<Thread> background = Steps.heldUntil(server);
        ActivitySignin signin = Steps.signIn("pos1", "pass1");
        // The user is still missing while the task waits, so the request did not run on the thread
        // that clicked.
        assertTrue("the UI thread waited for the server", db.getUserInfo().isEmpty());
        // Opens the latch and joins the threads; idle then runs what the task posted back to the
        // main looper.
        Steps.release(server, background);
        Steps.idle();
        Steps.next(signin, MainActivity.class);
        assertEquals("pos1", db.getUserInfo().get(2));
    }

    @Test
    public void passwordGoesInTheRequestBodyNotTheUrl() {
        List<URI> asked = new ArrayList<>();
        ProxySelector before = ProxySelector.getDefault();
        // Records every URL the connection code asks a proxy for, while still connecting directly.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            Steps.next(Steps.signIn("pos1", "pass1"), MainActivity.class);
        } finally {
            // The default selector is JVM-wide, so it is put back even if the sign-in fails.
            ProxySelector.setDefault(before);
        }
        // At least six requests must be seen, so the check below cannot pass on no traffic.
        assertTrue(asked.size() >= 6);
        for (URI u : asked) {
            // No URL may contain the password, so it must travel in the request body.
            assertFalse(u.toString(), u.toString().contains("pass1"));
        }
    }

    @Test
    public void returningUserIsForwardedByWhatTheDeviceHolds() {
        Steps.signIn("pos1", "pass1");
        // Each step adds stored state that takes over: a signed-in user goes home, the is_cp flag
        // goes to ChangePasswordActivity, an enabled app pin wins over both, and after LogoutApp
        // the form stays.
        assertEquals(MainActivity.class.getName(), forwardsTo());
        // commit writes at once, so the next screen built already sees the flag.
        app.getSharedPreferences("POS_PREF", Context.MODE_PRIVATE).edit().putBoolean("is_cp", true).commit();
        assertEquals(ChangePasswordActivity.class.getName(), forwardsTo());
        db.setApp_pin("4321", "true");
        assertEquals(ActivityAppPin.class.getName(), forwardsTo());
        db.LogoutApp();
        assertNull(forwardsTo());
    }

    @Test
    public void anotherUsersResetUploadsUsedPinsAndClearsTheDevice() {
        Steps.signIn("pos1", "pass1");
        // A used pin gives the reset something to upload.
        db.pinstatusUpdate("65564639800631");
        db.LogoutApp();
        // A different user on a device still holding pos1's data gets the reset dialog instead of
        // a sign-in.
        ActivitySignin signin = Steps.signIn("usbpos", "pass3");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Another user is signed in on this device. Reset the app to sign in as a new user.", Steps.dialogMessage());
        // In this dialog the negative button is the one that accepts the reset.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Steps.idle();
        assertEquals("1", StubServer.rows("pin").get(0).get("sold"));
        assertTrue(db.getUserInfo().isEmpty() && db.getPinsList().isEmpty());
        assertTrue(app.getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE).getAll().isEmpty());
        // The reset also empties the username field, and the new user can then sign in.
        assertEquals("", Steps.text(signin, R.id.signin_username));
        Steps.next(Steps.signIn("usbpos", "pass3"), MainActivity.class);
    }

    @Test
    public void resetRefusedByTheServerKeepsTheUnreportedSoldPins() throws Exception {
        Steps.signIn("pos1", "pass1");
        db.pinstatusUpdate("65564639800631");
        db.LogoutApp();
        Path seed = Files.createTempFile("seed", ".txt");
        // Reseeds the server from a copy with one value replaced, so the reset below must be
        // refused with Invalid POS key.
        Files.write(seed, new String(Files.readAllBytes(Paths.get(StubServer.seedPath))).replace("PK101X7Q2M", "PK101NEWKEY").getBytes());
        String seedPath = StubServer.seedPath;
        StubServer.seedPath = seed.toString();
        StubServer.reset();
        // The path is restored right after the reset, so later resets read the original seed.
        StubServer.seedPath = seedPath;
        Files.delete(seed);
        Steps.signIn("usbpos", "pass3");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Steps.idle();
        assertEquals("Invalid POS key", ShadowToast.getTextOfLatestToast());
        // The used pin's serial stays listed and pos1 stays on the device.
        assertEquals("[5001]", db.getUsedPinSerialList().toString());
        assertEquals("pos1", db.getUserInfo().get(2));
    }

    @Test
    public void offlineSignInTextsTheVmnAndTheReplyDecides() throws Exception {
        // An online sign-in first stores pos1 and the number the SMS goes to (8181, as the first
        // test shows).
        Steps.signIn("pos1", "pass1");
        db.LogoutApp();
        // Registers the SMS service so SmsManager can send and the shadow records the message.
        Steps.smsService();
        // Null network info makes the sign-in go offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivitySignin signin = Steps.signIn("pos1", "pass1");
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("8181", sms.getDestinationAddress());
        // The parts are joined and decrypted, then split on spaces: words 0 and 1 read POS LOGIN,
        // and word 2 is a second encrypted block holding the name and password.
        String[] m = new String(crypt.decrypt(String.join("", sms.getParts()))).split(" ");
        assertEquals("POS LOGIN", m[0] + " " + m[1]);
        assertEquals("pos1 pass1", new String(crypt.decrypt(m[2])));
        // After signIn's idle has moved the looper 3 seconds, the countdown reads 00:00:57.
        assertEquals("00:00:57", Steps.text(signin, R.id.countdownTimerText));

        // A reply starting N| shows its text on the form.
        reply("N|Wrong password");
        assertEquals("Wrong password", Steps.text(signin, R.id.message));
    }

    @Test
    public void eachOfflineTryListensOnceSoTheAnswerOpensHomeOnce() throws Exception {
        // Clears the online sign-in's start, so the final check sees only starts from the offline
        // tries.
        shadowOf(Steps.signIn("pos1", "pass1")).clearNextStartedActivities();
        db.LogoutApp();
        Steps.smsService();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivitySignin signin = Steps.signIn("pos1", "pass1");
        // Two refused tries, each followed by pressing Submit again, and then an accepted reply.
        reply("N|Wrong password");
        signin.findViewById(R.id.btn_proceed).performClick();
        reply("N|Wrong password");
        signin.findViewById(R.id.btn_proceed).performClick();
        reply("Y|Welcome back");
        Steps.next(signin, MainActivity.class);
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
        // A second start here would mean a listener left over from an earlier try also acted on
        // the reply.
        assertNull(shadowOf(signin).getNextStartedActivity());
    }

    @Test
    public void passwordWithPlusAndAmpersandSignsInOnline() {
        // Registers a user whose password holds + and &; the server must store it unchanged, and
        // online sign-in must accept it.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int[] ids = {R.id.signin_username, R.id.user_mobile, R.id.user_email, R.id.password, R.id.confirm_password};
        String[] values = {"Yared", "0911000008", "yared@example.com", "Yb+2024&x", "Yb+2024&x"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) reg.findViewById(ids[i])).setText(values[i]);
        }
        reg.findViewById(R.id.btn_proceed).performClick();
        Steps.idle();
        assertEquals("Yb+2024&x", StubServer.user("0911000008").get("password"));
        Steps.next(Steps.signIn("0911000008", "Yb+2024&x"), MainActivity.class);
    }

    /**
     * Sends text to the app as a retrieved SMS: the hex of the encrypted text followed by trailing
     * words, then idles so the receiver runs.
     */
    private void reply(String text) throws Exception {
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, MCrypt.bytesToHex(crypt.encrypt(text)) + " Thank you."));
        Steps.idle();
    }

    @Test
    public void mcryptRoundTripsWholeAndPaddedBlocks() throws Exception {
        // One input of exactly 16 characters and one of 26, which is not a multiple of 16, so both
        // a whole block and a padded one are tested.
        for (String t : new String[]{"exactly16chars!!", "POS LOGIN 0a1b2c3d4e5f KEY"}) {
            byte[] c = crypt.encrypt(t);
            // The ciphertext always fills whole 16-byte blocks.
            assertEquals(0, c.length % 16);
            // decrypt takes the hex text that bytesToHex produces.
            assertEquals(t, new String(crypt.decrypt(MCrypt.bytesToHex(c))));
        }
    }
}
