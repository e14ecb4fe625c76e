/*
 * Tests the voucher sale list of usbpos on an alps T1. Each RecyclerView row shows a denomination
 * with its price and stock, and its plus and minus buttons change the quantity. Submit either
 * opens the print screen with the chosen vouchers or refuses with a dialog. text and tap reach a
 * row through findViewHolderForAdapterPosition, so the row must be laid out; otherwise the holder
 * is null and the call fails.
 */
package info.brasanor.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import easycom.et.evd.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoucherSaleTest {
    MainActivity main;

    @Before
    public void setUp() {
        Steps.begin();
        ShadowBuild.setManufacturer("alps");
        ShadowBuild.setModel("T1");
        main = Steps.operator(Steps.menu("usbpos", "pass3", 0), true);
    }

    String text(int row, int id) {
        RecyclerView list = main.findViewById(R.id.customListView);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    void tap(int row, int id) {
        ((RecyclerView) main.findViewById(R.id.customListView)).findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
    }

    @Test
    public void denominationsWithStockGoToTheDevicesPrintScreen() {
        assertEquals("Alpha 10 ETB 10 Stock: 2", text(0, R.id.op_name) + " " + text(0, R.id.price) + " " + text(0, R.id.stock_qty));
        // Selling 2 of the 10 ETB vouchers passes netAmount "20.0" to the print screen, whose
        // first line reads ETB10 x 2.
        AlpsT1Printer print = Steps.sell(main, 2, AlpsT1Printer.class);
        assertEquals("20.0", print.getIntent().getStringExtra("netAmount"));
        ViewGroup line = (ViewGroup) ((ViewGroup) print.findViewById(R.id.voucher_container)).getChildAt(0);
        assertEquals("ETB10 x 2", ((TextView) line.findViewById(R.id.item)).getText() + " x " + ((TextView) line.findViewById(R.id.item_quantity)).getText());
    }

    @Test
    public void quantityBeyondStockIsRefusedOnSubmit() {
        // The third tap asks for one more than the stock of 2 and shows Not Available. Submit
        // still refuses with a dialog naming the stock left, and starts nothing.
        for (int i = 0; i < 3; i++) {
            tap(0, R.id.ib_addnew);
        }
        assertEquals("Not Available", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.submit_ticketsale).performClick();
        assertEquals("The Selected qty is not available , you only have 2 voucher of SRD 10 left.", Steps.dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void quantityStaysAtZeroAndTotalsCoverEveryRow() {
        // Remove at quantity 0 leaves it at 0. Tapping the quantity of row 1 opens a dialog, and
        // its edit box sets the quantity to 3.
        tap(0, R.id.ib_remove);
        assertEquals("0", text(0, R.id.editTextQuantity));
        tap(0, R.id.ib_addnew);
        tap(1, R.id.editTextQuantity);
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).setText("3");
        Steps.confirm();
        // One of row 0 at 10 plus three of row 1 gives 85.0, so row 1 costs 25. Removing one from
        // row 1 leaves 1 + 2 = 3 vouchers and 10 + 50 = 60.0.
        assertEquals("3 4 85.0", text(1, R.id.editTextQuantity) + " " + Steps.text(main, R.id.total_qty) + " " + Steps.text(main, R.id.net_amount));
        tap(1, R.id.ib_remove);
        assertEquals("3 60.0", Steps.text(main, R.id.total_qty) + " " + Steps.text(main, R.id.net_amount));
    }

    @Test
    public void submitWithAnEmptyCartSaysNoPinIsChosen() {
        main.findViewById(R.id.submit_ticketsale).performClick();
        assertEquals("Sorry ! No pin select", Steps.dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backFromThePrintScreenKeepsOneMarginPerRow() {
        Steps.sell(main, 1, AlpsT1Printer.class).findViewById(R.id.back_login_textbtn).performClick();
        ((VoucherSaleFragment) MainScreenTest.shown(main)).onResume();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.customListView)).getItemDecorationCount());
    }
}
