/*
 * Exercises the reports screens and the order form after signing in as pos1 with drawer entry 1
 * (reports) open. One order is placed through the form and then read back from the order report,
 * the server stock report and the local pin stock. Other tests stop StubServer to see the order
 * report's failure message, and check that a zero quantity is refused without a new server row.
 */
package info.brasanor.slidingmenu;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import easycom.et.evd.R;
import server.StubServer;

import static info.brasanor.slidingmenu.Steps.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    MainActivity main;

    @Before
    public void setUp() {
        Steps.begin();
        main = Steps.menu("pos1", "pass1", 1);
    }

    /**
     * Picks reports in the drawer again before each link, then returns the text of view id in
     * every report row (the whole row when id is 0), or nothing when the list has no adapter.
     */
    List<String> open(int link, int id) {
        Steps.drawer(main, 1);
        main.findViewById(link).performClick();
        Steps.idle();
        return Steps.column((ListView) main.findViewById(R.id.report_list), id);
    }

    @Test
    public void orderGoesToTheServerAndStockIsCounted() {
        assertEquals("Abebe Kebede, Abebe Shop", text(main, R.id.txt_name) + ", " + text(main, R.id.txt_company));
        main.findViewById(R.id.add_order).performClick();
        Steps.idle();
        ((Spinner) main.findViewById(R.id.sp_operator)).setSelection(1);
        // Lets work set off by the operator choice finish before a denomination is picked.
        Steps.idle();
        ((Spinner) main.findViewById(R.id.sp_denomination)).setSelection(1);
        ((EditText) main.findViewById(R.id.ed_quantity)).setText("5");
        main.findViewById(R.id.btn_submit).performClick();
        Steps.idle();
        // The seed already holds one order, so this one is numbered 2.
        assertEquals("Order 2 placed", text(main, R.id.txt_result));

        List<String> orders = open(R.id.order_report, 0);
        assertEquals(2, orders.size());
        // The newest order comes first; its last two lines are the line total (50.00 x 5 = 250.00)
        // and the status.
        assertTrue(orders.get(0), orders.get(0).endsWith("\nBeta Tel  50.00 x 5 = 250.00\nPENDING"));
        assertEquals("Alpha Mobile  10\nQty: 3", open(R.id.pins_server_stock, 0).get(0));

        // Marks one pin used in the local database, so the local stock shows it among the unused
        // ones.
        new DatabaseHandler(main).pinstatusUpdate("65564639800631");
        assertEquals(asList("unused", "used", "unused"), open(R.id.pins_local_stock, R.id.status).subList(0, 3));
        // Reads a second column from the same list the local stock report just filled.
        assertEquals(asList("2", "1", "3"), Steps.column((ListView) main.findViewById(R.id.report_list), R.id.stock_qty).subList(0, 3));
    }

    @Test
    public void withTheServerStoppedTheOrderReportSaysSo() {
        StubServer.stop();
        // With the server down the report has no rows and shows its message in nodata.
        assertTrue(open(R.id.order_report, 0).isEmpty());
        assertEquals("No answer from the server", text(main, R.id.nodata));
    }

    @Test
    public void orderNeedsAQuantity() {
        main.findViewById(R.id.add_order).performClick();
        Steps.idle();
        ((EditText) main.findViewById(R.id.ed_quantity)).setText("0");
        main.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select a denomination and enter the quantity", ShadowToast.getTextOfLatestToast());
        // Still only the seeded order, so the refused form sent nothing.
        assertEquals(1, StubServer.rows("order").size());
    }
}
