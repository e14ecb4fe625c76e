package info.brasanor.slidingmenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import easycom.et.evd.R;
import server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: the server replacement from its seed, background tasks run in line, a user's sign-in. */
final class Steps {

    private Steps() {
    }

    static void begin() {
        StubServer.start();
        StubServer.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Types the user's name and password into the sign-in form and submits it, as a user does. */
    static ActivitySignin signIn(String username, String password) {
        ActivitySignin signin = Robolectric.buildActivity(ActivitySignin.class).setup().get();
        ((EditText) signin.findViewById(R.id.signin_username)).setText(username);
        ((EditText) signin.findViewById(R.id.password)).setText(password);
        signin.findViewById(R.id.btn_proceed).performClick();
        idle();
        return signin;
    }

    /** Opens the activity that {@code from} started, which must be of the given type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
