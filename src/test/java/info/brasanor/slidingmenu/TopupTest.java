/*
 * Tests the top-up form of MainActivity for usbpos on an alps T1, with the request answered by
 * StubServer. Each test fills the mobile and amount fields through topUp. topUp submits the form
 * and returns either the receipt screen or null. The tests then check the receipt text, the
 * printed lines, the server balance and the recent top-ups list. The balance starts at 2000.00,
 * and the refused cases assert it is left unchanged.
 */
package info.brasanor.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iposprinter.iposprinterservice.PrinterStandInService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import easycom.et.evd.R;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopupTest {
    MainActivity main;

    @Before
    public void setUp() {
        Steps.begin();
        // The build values are set before Steps.menu creates the activity, so the app sees an alps
        // T1 from launch.
        ShadowBuild.setManufacturer("alps");
        ShadowBuild.setModel("T1");
        Steps.printer();
        main = Steps.operator(Steps.menu("usbpos", "pass3", 0), false);
    }

    /**
     * Returns null when the click started no activity, which separates a form refusal from a
     * receipt. Otherwise Steps.next opens the started screen as AlpsT1Printer and idles again so
     * it finishes loading before any assertion.
     */
    AlpsT1Printer topUp(String mobile, String amount) {
        ((TextView) main.findViewById(R.id.topup_mobile)).setText(mobile);
        ((TextView) main.findViewById(R.id.topup_amount)).setText(amount);
        main.findViewById(R.id.btn_topup).performClick();
        Steps.idle();
        // peekNextStartedActivity leaves the started intent queued, so Steps.next can still take
        // it.
        if (shadowOf(main).peekNextStartedActivity() == null) {
            return null;
        }
        AlpsT1Printer receipt = Steps.next(main, AlpsT1Printer.class);
        Steps.idle();
        return receipt;
    }

    @Test
    public void topUpPrintsItsReceiptAndListsIt() throws Exception {
        assertEquals("Alpha Mobile", Steps.text(main, R.id.op_name));
        AlpsT1Printer receipt = topUp("0912345670", "50");
        assertEquals("Top-up Successful", Steps.text(receipt, R.id.status));
        assertTrue(Steps.printed().contains("0912345670"));
        // The amount is printed with two decimals: 50 becomes 50.00.
        assertTrue(PrinterStandInService.printed().contains("Topup of 50.00 to 0912345670 successful"));
        // 2000.00 less the 50 top-up leaves 1950.00.
        assertEquals("1950.00", StubServer.balance("usbpos"));
        Steps.drawer(main, 0);
        View row = ((RecyclerView) Steps.operator(main, false).findViewById(R.id.recent_topups)).findViewHolderForAdapterPosition(0).itemView;
        TextView status = row.findViewById(R.id.status);
        assertEquals("0912345670 Success", ((TextView) row.findViewById(R.id.mobile_numb)).getText() + " " + status.getText());
        // A successful row has its status text coloured with R.color.green.
        assertEquals(main.getResources().getColor(R.color.green), status.getCurrentTextColor());
    }

    @Test
    public void mobileOutsideTheOperatorsLengthIsNotSent() {
        // "091234567" has 9 digits, one short of the 10 the operator allows, so nothing is sent
        // and topUp returns null.
        assertNull(topUp("091234567", "50"));
        assertEquals("Mobile length between 10 and 10", ShadowToast.getTextOfLatestToast());
        assertEquals("2000.00", StubServer.balance("usbpos"));
    }

    @Test
    public void refusedTopUpShowsAndPrintsTheServersReason() throws Exception {
        // 9000 is more than the 2000.00 balance, so the server refuses, yet the receipt screen
        // still opens and shows the reason.
        AlpsT1Printer receipt = topUp("0912345670", "9000");
        assertEquals("Top-up Failed DistMsg:- Insufficient balance", Steps.text(receipt, R.id.status) + " " + Steps.text(receipt, R.id.displayMsg));
        assertTrue(Steps.printed().contains("Insufficient balance"));
        assertEquals("2000.00", StubServer.balance("usbpos"));
    }
}
