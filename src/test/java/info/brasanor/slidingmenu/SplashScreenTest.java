/*
 * Builds the splash screen, checks the name and version label, then moves the main looper on 2.3
 * seconds and expects sign-in to have started and the splash to be finishing.
 */
package info.brasanor.slidingmenu;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import easycom.et.evd.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void showsNameAndVersionThenOpensSignIn() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TextView name = splash.findViewById(R.id.app_name);
        assertEquals("EVD V : 1 (1.0)", name.getText().toString());

        // 2300 ms of looper time is enough for the delayed start of sign-in to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertEquals(ActivitySignin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
