/*
 * Robolectric tests for the fund transfer and fund request forms of a signed-in pos1, starting
 * from a balance of 5000.00. Tests fill each form through submit and check the toast, the form
 * fields, the stub server's balances and rows, and later screens such as the balance sync and the
 * wallet statement. Refused submissions must leave balances and stored rows unchanged.
 */
package info.brasanor.slidingmenu;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import easycom.et.evd.R;
import server.StubServer;

import static info.brasanor.slidingmenu.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FundsTest {
    MainActivity main;

    @Before
    public void setUp() {
        Steps.begin();
        main = Steps.next(Steps.signIn("pos1", "pass1"), MainActivity.class);
    }

    /** Fills the form's fields in order and submits it; returns the toast shown. */
    String submit(String... values) {
        // Request form fields, in the order submit fills them. The transfer form uses its own
        // order, set on the next line.
        int[] ids = {R.id.amount, R.id.bank, R.id.reference, R.id.remark};
        if (MainScreenTest.shown(main) instanceof FundTransferFragment) ids = new int[]{R.id.to_username, R.id.amount};
        // Fields past the given values keep their text, so submit() with no values presses submit
        // on the form as it stands.
        for (int i = 0; i < values.length; i++) {
            ((EditText) main.findViewById(ids[i])).setText(values[i]);
        }
        main.findViewById(R.id.btn_submit).performClick();
        Steps.idle();
        // Returns the latest toast, which may be an older one if this press showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void transferMovesTheBalanceThatTheNextSyncAndTheStatementShow() {
        main.findViewById(R.id.fund_transfer).performClick();
        Steps.idle();
        assertEquals("Fund Transfer", text(main, R.id.txt_heading));
        // 5000.00 - 250 = 4750.00 stays with pos1.
        assertEquals("250.00 transferred to usbpos. Balance 4750.00", submit("usbpos", "250"));
        assertEquals("", text(main, R.id.to_username) + text(main, R.id.amount));
        // usbpos goes from 2000.00 to 2000.00 + 250 = 2250.00.
        assertEquals("2250.00", StubServer.balance("usbpos"));

        main.onBackPressed();
        Steps.idle();
        main.findViewById(R.id.balance_sync).performClick();
        // Confirms the go-online dialog that the first sync opens. The shown balance then comes
        // from the server.
        Steps.confirm();
        assertEquals("4750.00 ETB", text(main, R.id.window_name));
        Steps.drawer(main, 2);
        main.findViewById(R.id.wallet_stmt).performClick();
        Steps.idle();
        ListView list = main.findViewById(R.id.list_wallet_statement);
        // The newest statement row comes first, and it must be this transfer.
        assertEquals("Transfer to usbpos 250.00", Steps.column(list, R.id.message).get(0) + " " + Steps.column(list, R.id.txt_amount).get(0));
    }

    @Test
    public void transferChecksItsFormAndShowsTheServerRefusal() {
        main.findViewById(R.id.fund_transfer).performClick();
        Steps.idle();
        // Checks run in order, so each call adds one field and is stopped by the next missing
        // field, then by the server.
        assertEquals("Enter username", submit());
        assertEquals("Enter amount", submit("usbpos"));
        assertEquals("Unknown receiver", submit("nobody", "10"));
        // 5000.01 is one cent more than pos1's 5000.00, so the server refuses it.
        assertEquals("Insufficient balance", submit("usbpos", "5000.01"));
        // A refused transfer keeps what was typed.
        assertEquals("usbpos5000.01", text(main, R.id.to_username) + text(main, R.id.amount));
        assertEquals("5000.00 2000.00", StubServer.balance("pos1") + " " + StubServer.balance("usbpos"));
    }

    @Test
    public void fundRequestChecksItsFormThenIsRecordedPendingAndMovesNoBalance() {
        main.findViewById(R.id.fund_request).performClick();
        Steps.idle();
        assertEquals("Fund Request", text(main, R.id.txt_heading));
        assertEquals("Enter amount", submit());
        // Fields are checked in order: amount, then bank, then reference. The remark may be left
        // empty.
        assertEquals("Enter bank", submit("1000"));
        assertEquals("Enter reference", submit("1000", "CBE"));
        // A zero amount is refused on the device, before anything is sent, as the next check
        // shows.
        assertEquals("Enter a valid amount", submit("0", "CBE", "TX-77"));
        assertTrue(StubServer.rows("fund_request").isEmpty());
        // The server numbers the first request 1 and stores the remark with it.
        assertEquals("Fund request 1 submitted", submit("1000", "CBE", "TX-77", "deposit slip"));
        assertEquals("", text(main, R.id.amount) + text(main, R.id.bank) + text(main, R.id.reference));
        Map<String, String> row = StubServer.rows("fund_request").get(0);
        assertEquals("pos1 1000.00 CBE TX-77 deposit slip PENDING", row.get("user") + " " + row.get("amount") + " " + row.get("bank")
                + " " + row.get("reference") + " " + row.get("remark") + " " + row.get("status"));
        // A request moves no money, so pos1 keeps 5000.00.
        assertEquals("5000.00", StubServer.balance("pos1"));
    }
}
