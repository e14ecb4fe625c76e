/*
 * Tests the wallet statement that pos1 opens from drawer entry 2. The list shows the server's
 * narrations, filtered by a date range, a type and a search text, and it loads ten rows a page as
 * it is scrolled to its end. Further tests cover paging, that new rows reach the adapter only on
 * the UI thread, that a failed page is fetched again, and the dialog shown offline.
 */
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import easycom.et.evd.R;
import info.brasanor.slidingmenu.model.ConnectionBuilder;
import server.StubServer;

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
        // When nodata_text is shown the result is "no data", so a search with no match cannot be
        // confused with rows left over from an earlier search.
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
        // DatePickerDialog months count from zero, so 0 is January.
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
        // The range from 5 to 6 January 2024 keeps two rows.
        assertEquals(asList("Topup 0912345678", "Opening deposit"), rows());
        click(R.id.type);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        // The last type is chosen by clicking the description view of its row, which is built
        // straight from the dialog's adapter.
        types.getAdapter().getView(types.getCount() - 1, null, types).findViewById(R.id.description).performClick();
        click(R.id.tvSearch);
        assertEquals(asList("Opening deposit"), rows());
        ((EditText) main.findViewById(R.id.etReload)).setText("usbpos");
        click(R.id.tvSearch);
        assertEquals(asList("no data"), rows());
        click(R.id.tvReset);
        // After reset there are four rows, two more than on opening, and the type field is empty.
        assertEquals(4, rows().size());
        assertEquals("", ((TextView) main.findViewById(R.id.type)).getText().toString());
        ((EditText) main.findViewById(R.id.etReload)).setText("usbpos");
        click(R.id.tvSearch);
        // The search text alone, with no type, matches the transfer row.
        assertEquals(asList("Transfer to usbpos"), rows());
    }

    /** Nine top-ups today, so today's statement has 11 rows: a page of 10 and one more. */
    static void topups() {
        // Each top-up of 1 is posted straight to the server as pos1, with the loop index as the
        // last digit of the mobile, so no screen is involved.
        for (int i = 0; i < 9; i++) {
            HashMap<String, String> topup = new HashMap<>();
            topup.put("username", "pos1");
            topup.put("pass", "pass1");
            topup.put("operator_id", "1");
            topup.put("mobile", "091234567" + i);
            topup.put("amount", "1");
            new ConnectionBuilder().methodPost(DatabaseHandler.TOPUP, topup);
        }
    }

    void scrollToEnd() {
        // Scrolling to the last row is what asks for the next page.
        list().smoothScrollToPosition(list().getCount() - 1);
        Steps.idle();
    }

    @Test
    public void nextPageOnScrollingToTheEnd() {
        topups();
        open();
        assertEquals(10, list().getCount());
        // Reaching row 9, the last of the first page, loads the 11th row. Reaching row 10 then
        // finds no further page, so the count stays at 11.
        list().smoothScrollToPosition(9);
        Steps.idle();
        assertEquals(11, list().getCount());
        list().smoothScrollToPosition(10);
        Steps.idle();
        assertEquals(11, list().getCount());
    }

    /** The shown list's rows change only when a load ends on the UI thread, never while it runs. */
    @Test
    public void rowsArriveWhenTheLoadEnds() throws InterruptedException {
        topups();
        List<Runnable> loads = new ArrayList<>();
        // Async task bodies are collected instead of run. Each one is run on its own thread and
        // joined, and the shown count must still match the adapter until idle delivers the rows:
        // 10 after the first load and 11 after the second.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        open();
        for (int rows : new int[]{10, 11}) {
            Thread load = new Thread(loads.remove(0));
            load.start();
            load.join();
            assertEquals(list().getCount(), list().getAdapter().getCount());
            Steps.idle();
            assertEquals(rows, list().getCount());
            scrollToEnd();
        }
    }

    @Test
    public void failedPageIsAskedForAgain() {
        topups();
        open();
        // The scroll made while the server is down fails. After the restart, scrolling again
        // fetches that same page, giving 11 rows.
        StubServer.stop();
        scrollToEnd();
        StubServer.start();
        scrollToEnd();
        assertEquals(11, list().getCount());
    }

    @Test
    public void offlineItExplains() {
        // With no active network, opening the statement shows the offline dialog.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals("Please check your internet connection.\nReports are available in internet mode only", Steps.dialogMessage());
    }
}
