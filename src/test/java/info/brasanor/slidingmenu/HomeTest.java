/*
 * Robolectric tests for the home screen of a signed-in pos1. They cover the balance sync online
 * and offline, a refused sync, and opening an operator from the icon grid. received has usbpos
 * send pos1 money on the stub server, so a sync that works must show a higher balance than the
 * stored one. Sync results are checked on screen, in the local database and, offline, in the
 * encrypted SMS that is sent.
 */
package info.brasanor.slidingmenu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import easycom.et.evd.R;
import info.brasanor.slidingmenu.model.ConnectionBuilder;
import utils.MCrypt;

import static info.brasanor.slidingmenu.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    MainActivity main;
    DatabaseHandler db;

    @Before
    public void setUp() {
        Steps.begin();
        main = Steps.next(Steps.signIn("pos1", "pass1"), MainActivity.class);
        db = new DatabaseHandler(main);
    }

    /** Another retailer's transfer to pos1, made on the server. */
    static void received(String amount) {
        HashMap<String, String> p = new HashMap<>();
        p.put("username", "usbpos");
        p.put("pass", "pass3");
        p.put("to_username", "pos1");
        p.put("amount", amount);
        new ConnectionBuilder().methodPost(DatabaseHandler.FUND_TRANSFER, p);
    }

    @Test
    public void balanceSyncAsksToGoOnlineThenShowsAndKeepsTheServerBalance() {
        assertEquals("Abebe Shop 5000.00 ETB", text(main, R.id.firm_name) + " " + text(main, R.id.window_name));
        // Empty until the first sync that works.
        assertEquals("", text(main, R.id.balanceSynctext));
        received("100");
        main.findViewById(R.id.balance_sync).performClick();
        // The first sync with a network asks to switch to online mode, and confirming it runs the
        // sync.
        assertEquals("Internet is available. Switch to online mode?", Steps.dialogMessage());
        Steps.confirm();
        assertEquals("5100.00 ETB", text(main, R.id.window_name));
        // The synced balance is also stored locally, so screens opened later show it without
        // another call.
        assertEquals("5100.00", db.getcreditlimit());
        String synced = text(main, R.id.balanceSynctext);
        assertTrue(synced, synced.matches("Last Sync \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        received("50");
        // Once online mode is on, the next sync runs without a dialog, so idling is enough.
        main.findViewById(R.id.balance_sync).performClick();
        Steps.idle();
        assertEquals("5150.00 ETB", text(main, R.id.window_name));
        // Reopening home from the drawer shows the stored 5150.00 and the last sync time.
        Steps.drawer(main, 0);
        assertEquals("5150.00 ETB", text(main, R.id.window_name));
        assertTrue(text(main, R.id.balanceSynctext).startsWith("Last Sync "));
    }

    @Test
    public void refusedBalanceCheckKeepsTheStoredBalance() {
        // The server now expects a different password from the one stored on the device, so the
        // balance check is refused.
        Steps.serverPassword("pos1", "pass1", "other1");
        main.findViewById(R.id.balance_sync).performClick();
        // button2 is the dialog's negative button, which declines switching to online mode.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        Steps.idle();
        assertEquals("Updating...", ShadowToast.getTextOfLatestToast());
        assertEquals("5000.00 ETB", text(main, R.id.window_name));
        // Both are empty: no sync time was recorded and no mode was stored.
        assertEquals("", text(main, R.id.balanceSynctext) + db.getMode());
    }

    @Test
    public void offlineBalanceSyncTextsTheKeywordToTheVmn() throws Exception {
        Steps.smsService();
        // With no active network, the sync offers to ask for the balance by SMS instead.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.balance_sync).performClick();
        assertEquals("Do you want to get balance via sms?", Steps.dialogMessage());
        Steps.confirm();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("8181", sms.getDestinationAddress());
        // The parts joined together form the hex ciphertext. Trimming removes the space fill that
        // MCrypt adds.
        String text = new String(new MCrypt().decrypt(String.join("", sms.getParts()))).trim();
        assertTrue(text, text.matches("BAL [A-Z0-9]{16}"));
    }

    @Test
    public void operatorIconOpensItsChoiceWithTheOperatorInMainActivity() {
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Measuring and laying out the grid creates its view holders, so the third row can be
        // found and clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 1200);
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(2);
        assertEquals("Gamma Net", ((TextView) row.itemView.findViewById(R.id.textview)).getText().toString());
        row.itemView.findViewById(R.id.opImage).performClick();
        Steps.idle();
        assertTrue(MainScreenTest.shown(main) instanceof SelectedMNOChooseScreenFragment);
        assertEquals("Gamma Net", text(main, R.id.txt_heading));
        // The chosen operator's details are kept in MainActivity's static fields for the screens
        // that follow.
        assertEquals("3 GAM 2 Dial *905*PIN# to recharge", MainActivity.selected_op_id + " " + MainActivity.selected_op_code
                + " " + MainActivity.selected_op_position + " " + MainActivity.selected_op_instruction);
        assertTrue(MainActivity.selected_op_url.endsWith("/img/op3.png") && MainActivity.selected_op_voucher_url.endsWith("/img/voucher3.png"));
    }

    @Test
    public void balanceSyncPostsThePasswordAndLeavesTheScreenFreeUntilTheReply() throws Exception {
        // A password with '&' must reach the server form-encoded, or the server would split it and
        // refuse the check.
        Steps.serverPassword("pos1", "pass1", "pass&1");
        db.setUserPassword("pass&1");
        CountDownLatch reply = new CountDownLatch(1);
        // Holds the server's reply until the latch is released, so the screen can be checked while
        // the call is still waiting.
        List<Thread> call = Steps.heldUntil(reply);
        received("100");
        main.findViewById(R.id.balance_sync).performClick();
        Steps.confirm();
        // Confirming returned while the reply is still held, and the old balance is still shown.
        assertEquals("5000.00 ETB", text(main, R.id.window_name));
        Steps.release(reply, call);
        Steps.idle();
        // After the release the reply arrives and the balance rises by the 100 received.
        assertEquals("5100.00 ETB", text(main, R.id.window_name));
    }
}
