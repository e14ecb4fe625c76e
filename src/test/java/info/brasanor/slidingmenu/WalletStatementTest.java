package info.brasanor.slidingmenu;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import easycom.et.evd.R;
import info.brasanor.slidingmenu.model.ConnectionBuilder;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletStatementTest {
    MainActivity main;

    @Before
    public void setUp() {
        Steps.begin();
        WalletStatement.pageCount = 0; // a static, as a fresh process has it
        main = Steps.menu("pos1", "pass1", 2);
    }

    void open() {
        main.findViewById(R.id.wallet_stmt).performClick();
        Steps.idle();
    }

    ListView list() {
        return main.findViewById(R.id.list_wallet_statement);
    }

    /** Narrations of the rows shown, or "no data". */
    List<String> rows() {
        boolean none = main.findViewById(R.id.nodata_text).isShown();
        return none ? asList("no data") : Steps.column(list(), R.id.message);
    }

    void click(int id) {
        main.findViewById(id).performClick();
        Steps.idle();
    }

    void pick(int field, int year, int month, int day) {
        click(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        Steps.confirm();
    }

    @Test
    public void filtersByDateTypeAndSearch() {
        open();
        assertEquals(asList("Topup 0912345678", "Transfer to usbpos"), rows());
        pick(R.id.etFromDate, 2024, 0, 5);
        pick(R.id.etToDate, 2024, 0, 6);
        click(R.id.tvSearch);
        assertEquals(asList("Topup 0912345678", "Opening deposit"), rows());
        click(R.id.type);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        types.getAdapter().getView(types.getCount() - 1, null, types).findViewById(R.id.description).performClick();
        click(R.id.tvSearch);
        assertEquals(asList("Opening deposit"), rows());
        ((EditText) main.findViewById(R.id.etReload)).setText("usbpos");
        click(R.id.tvSearch);
        assertEquals(asList("no data"), rows());
        click(R.id.tvReset);
        assertEquals(4, rows().size());
        assertEquals("", ((TextView) main.findViewById(R.id.type)).getText().toString());
        ((EditText) main.findViewById(R.id.etReload)).setText("usbpos");
        click(R.id.tvSearch);
        assertEquals(asList("Transfer to usbpos"), rows());
    }

    @Test
    public void nextPageOnScrollingToTheEnd() {
        for (int i = 0; i < 9; i++) {
            HashMap<String, String> topup = new HashMap<>();
            topup.put("username", "pos1");
            topup.put("pass", "pass1");
            topup.put("operator_id", "1");
            topup.put("mobile", "091234567" + i);
            topup.put("amount", "1");
            new ConnectionBuilder().methodPost(DatabaseHandler.TOPUP, topup);
        }
        open();
        assertEquals(10, list().getCount());
        list().smoothScrollToPosition(9);
        Steps.idle();
        assertEquals(11, list().getCount());
        list().smoothScrollToPosition(10);
        Steps.idle();
        assertEquals(11, list().getCount());
    }

    @Test
    public void offlineItExplains() {
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals("Please check your internet connection.\nReports are available in internet mode only", Steps.dialogMessage());
    }
}
