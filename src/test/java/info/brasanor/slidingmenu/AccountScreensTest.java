/*
 * Robolectric tests that drive the sign-in side screens through their views. Each test checks the
 * messages shown and what the stub server and local database hold afterwards. A test opens a
 * screen through a sign-in link or by signing in, fills fields with type, submits with press, and
 * follows each screen change with Steps.next. Registration, password recovery, a forced password
 * change and the app pin lock are each tried first with input that must be refused, then with
 * input that goes through.
 */
package info.brasanor.slidingmenu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import easycom.et.evd.R;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() {
        Steps.begin();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Types into the given fields: id, text, id, text, ... */
    private static void type(Activity a, Object... idText) {
        // Arguments come in id and text pairs. An odd count fails on the missing text, and the
        // wrong types fail the casts.
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    private static void press(Activity a, int id) {
        a.findViewById(id).performClick();
        // Every click is followed by Steps.idle before the caller asserts on the toast or dialog
        // it produced.
        Steps.idle();
    }

    /** Opens the screen behind a sign-in link with the given text. */
    private static <T extends Activity> T link(String text, Class<T> type) {
        ActivitySignin signin = Robolectric.buildActivity(ActivitySignin.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        signin.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view showing that text. If none is found, get(0) throws and the test
        // fails.
        found.get(0).performClick();
        return Steps.next(signin, type);
    }

    @Test
    public void registerChecksTheFormThenTheServerKeepsTheNewUser() {
        RegisterActivity reg = link("Register", RegisterActivity.class);
        // The two passwords differ on purpose, so the first press must stop at the password check
        // before the mobile number reaches the server.
        type(reg, R.id.signin_username, "Hana Girma", R.id.user_mobile, "0911000001", R.id.user_email, "hana@example.com",
                R.id.password, "hana1", R.id.confirm_password, "hana2");
        press(reg, R.id.btn_proceed);
        assertEquals("Password Does not matched !", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.confirm_password, "hana1");
        press(reg, R.id.btn_proceed);
        // 0911000001 already belongs to pos1, as the forgot-password test shows, so the server
        // refuses it.
        assertEquals("This mobile number is already registered", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.user_mobile, "0911000009");
        press(reg, R.id.btn_proceed);
        // The new account's username is its mobile number, and the message names it.
        assertEquals("Registration successful. Sign in with username 0911000009", Steps.dialogMessage());
        Steps.confirm();
        assertTrue(reg.isFinishing());
        // Signing in with the new number and password reaches MainActivity, which shows the server
        // kept the user.
        Steps.next(Steps.signIn("0911000009", "hana1"), MainActivity.class);
    }

    @Test
    public void forgotPasswordSetsATemporaryOneThatMustBeChanged() {
        ForgotPasswordActivity forgot = link("Forgot password?", ForgotPasswordActivity.class);
        type(forgot, R.id.signin_username, "pos1", R.id.user_mobile, "0911000002");
        press(forgot, R.id.btn_proceed);
        // 0911000002 is not pos1's mobile, so the server refuses the pair.
        assertEquals("Username and mobile number do not match", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.user_mobile, "0911000001");
        press(forgot, R.id.btn_proceed);
        assertEquals("A temporary password was sent to 0911000001", Steps.dialogMessage());
        Steps.confirm();
        assertTrue(forgot.isFinishing());
        // The temporary password is read back from the server instead of fixed in the test. The
        // test then checks that the first sent SMS's text carries that same value.
        String temp = StubServer.user("pos1").get("password");
        assertEquals("Your temporary password is " + temp, StubServer.sentSms().get(0)[1]);
        // Signing in with the temporary password leads to the password change screen, not to
        // MainActivity.
        Steps.next(Steps.signIn("pos1", temp), ChangePasswordActivity.class);
    }

    @Test
    public void firstSignInChangesThePasswordOnceTheServerAccepts() {
        ChangePasswordActivity cp = Steps.next(Steps.signIn("newpos", "temp123"), ChangePasswordActivity.class);
        // Both the old password and the confirmation are wrong. Only the mismatch is reported, so
        // the form is checked before the server.
        type(cp, R.id.old_password, "wrong", R.id.new_password, "new123", R.id.confirm_password, "new124");
        press(cp, R.id.btn_change_password);
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
        type(cp, R.id.confirm_password, "new123");
        press(cp, R.id.btn_change_password);
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
        // The default of false means this passes only if is_cp is stored and true while the change
        // is refused.
        assertTrue(cp.getSharedPreferences("POS_PREF", Context.MODE_PRIVATE).getBoolean("is_cp", false));
        type(cp, R.id.old_password, "temp123");
        press(cp, R.id.btn_change_password);
        Steps.next(cp, MainActivity.class);
        // The default is true here, so the flag must be stored as false once the server accepts
        // the change.
        assertFalse(cp.getSharedPreferences("POS_PREF", Context.MODE_PRIVATE).getBoolean("is_cp", true));
        assertEquals("new123", StubServer.user("newpos").get("password"));
        DatabaseHandler db = new DatabaseHandler(cp);
        // Index 11 of the stored user info holds the password, and it must now be the new one.
        assertEquals("new123", db.getUserInfo().get(11));
        // Logs out so the next sign-in goes to the server with the new password.
        db.LogoutApp();
        Steps.next(Steps.signIn("newpos", "new123"), MainActivity.class);
    }

    @Test
    public void appPinUnlocksOnlyWithTheStoredPin() {
        Steps.signIn("pos1", "pass1");
        // Sets pin 4321 with the flag "true" after signing in. Opening sign-in again then leads to
        // the pin screen instead of the home screen.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).setApp_pin("4321", "true");
        ActivityAppPin pin = Steps.next(Robolectric.buildActivity(ActivitySignin.class).setup().get(), ActivityAppPin.class);
        type(pin, R.id.app_pin, "1111");
        press(pin, R.id.btn_proceed);
        assertEquals("Wrong pin", ShadowToast.getTextOfLatestToast());
        // A wrong pin also clears the field for the next try.
        assertEquals("", ((EditText) pin.findViewById(R.id.app_pin)).getText().toString());
        type(pin, R.id.app_pin, "4321");
        press(pin, R.id.btn_proceed);
        // Unlocking opens MainActivity with its Tag extra set to "home".
        assertEquals("home", Steps.next(pin, MainActivity.class).getIntent().getStringExtra("Tag"));
    }
}
