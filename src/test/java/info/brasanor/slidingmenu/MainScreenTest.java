/*
 * Drives the main screen after a full sign-in, using the helpers in Steps: each test starts
 * StubServer, signs in as pos1 and builds the activity that sign-in started. It checks which
 * fragment sits in the frame container as drawer entries are picked and Back is pressed, that the
 * toolbar's button opens the drawer, that the list adapter sets a recycled row's counter, and that
 * an idle session ends at the sign-in screen. Nothing advances the main looper by itself, so the
 * tests move it with idle, settle and minutes.
 */
package info.brasanor.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import easycom.et.evd.R;
import info.brasanor.slidingmenu.adapter.NavDrawerListAdapter;
import info.brasanor.slidingmenu.model.NavDrawerItem;

import static info.brasanor.slidingmenu.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Built afresh by setUp before each test.
     */
    MainActivity main;

    @Before
    public void setUp() {
        // Must come before the sign-in: it resets StubServer and runs AsyncTask work inline, so
        // the sign-in request finishes within the idle that signIn does.
        Steps.begin();
        // next fails unless the sign-in started MainActivity, and it builds that activity from the
        // intent it was given.
        main = Steps.next(Steps.signIn("pos1", "pass1"), MainActivity.class);
    }

    /**
     * The fragment now attached to the frame container, or null if there is none; tests tell the
     * screens apart by its type.
     */
    static Object shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void drawerLeadsToHomeReportsSettingsAndBackReturnsHome() {
        assertTrue(shown(main) instanceof TicketSale2Fragment);
        assertEquals("Home App Version : 1 (1.0)", text(main, R.id.txt_heading) + " " + text(main, R.id.appversion));
        // Entries are positions in the slider list: 0 home, 1 reports, 2 settings.
        Steps.drawer(main, 1);
        assertTrue(shown(main) instanceof ReportsHomeFragment);
        assertEquals("Reports", text(main, R.id.txt_heading));
        Steps.drawer(main, 2);
        assertTrue(shown(main) instanceof SettingHomeFragment);
        assertEquals("Settings", text(main, R.id.txt_heading));
        // Back from settings must show home, not the reports screen opened before it.
        main.onBackPressed();
        // Runs any work the back press posted to the main looper before the fragment is checked.
        Steps.idle();
        assertTrue(shown(main) instanceof TicketSale2Fragment);
        assertEquals("Home", text(main, R.id.txt_heading));
        Toolbar bar = main.findViewById(R.id.toolbar);
        // The menu icon is found by its type among the toolbar's children and clicked, as a user
        // tapping it would.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(Arrays.asList("Home", "Reports", "Settings"), Steps.column((ListView) main.findViewById(R.id.list_slidermenu), R.id.title));

        // With the drawer open, the first Back must only close it; only the second Back finishes
        // the activity.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void recycledDrawerRowShowsItsCounter() {
        ArrayList<NavDrawerItem> items = new ArrayList<>();
        items.add(new NavDrawerItem("Home", android.R.drawable.ic_menu_view));
        // Overriding getCounterVisibility forces this item's counter to be shown.
        items.add(new NavDrawerItem("Inbox", android.R.drawable.ic_menu_agenda) {
            @Override
            public boolean getCounterVisibility() {
                return true;
            }
        });
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(main, items);
        ListView list = main.findViewById(R.id.list_slidermenu);
        // Passing row 0's view as convertView makes the adapter reuse it for row 1, so the counter
        // must be set from row 1's item and not left as row 0 drew it.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.counter).getVisibility());
    }

    /** Ends the drawer's slide, which only moves as the screen draws. */
    static void settle(DrawerLayout drawer) {
        Steps.idle();
        // The view is never drawn here, so the call a draw pass would make is made by hand to move
        // the slide on.
        drawer.computeScroll();
        Steps.idle();
    }

    static void minutes(int n) {
        // Moves the main looper's clock on by n minutes and runs every message due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
    }

    /** Instrumented, so the Waiter's thread reads the test clock. */
    @Test
    @Config(instrumentedPackages = "info.brasanor.slidingmenu")
    public void idleAppSignsOutToASignInThatStays() throws Exception {
        // The loop below drains the activities started so far, so later checks see only new ones.
        ShadowApplication app = shadowOf(main.getApplication());
        while (app.getNextStartedActivity() != null) ;
        // The touch restarts the idle time, so no more than six idle minutes pass in a row here
        // and no sign-out may start.
        minutes(6);
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        minutes(6);
        // Real time for the Waiter's thread to see the moved clock; a sign-out started now would
        // be caught by the check.
        Thread.sleep(4500);
        assertNull(app.getNextStartedActivity());

        // Seventeen idle minutes since the touch are enough to trigger the sign-out.
        minutes(11);
        Intent intent = null;
        // Polls up to 100 times, 200 ms apart (about 20 seconds), because the sign-out is started
        // from another thread.
        for (int i = 0; i < 100 && intent == null; i++, Thread.sleep(200)) intent = app.getNextStartedActivity();
        assertEquals(ActivitySignin.class.getName(), intent.getComponent().getClassName());
        // The default is true, so this passes only if false was stored.
        assertFalse(main.getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE).getBoolean("is_login", true));
        ActivitySignin signin = Robolectric.buildActivity(ActivitySignin.class, intent).setup().get();
        // The sign-in built from that intent must stay open and not forward anywhere.
        assertFalse(signin.isFinishing());
    }
}
