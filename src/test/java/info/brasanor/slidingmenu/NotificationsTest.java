/*
 * Checks the notifications screen against the rows StubServer is seeded with. One test opens an
 * entry and expects it to be marked read; the other strips every notification row from the seed
 * and expects the no-data view. open signs in, picks drawer entry 2 (settings), presses the
 * notifications control and builds the screen that started.
 */
package info.brasanor.slidingmenu;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import easycom.et.evd.R;
import server.StubServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void setUp() {
        Steps.begin();
    }

    Notifications open() {
        MainActivity main = Steps.menu("pos1", "pass1", 2);
        main.findViewById(R.id.notifications).performClick();
        Notifications screen = Steps.next(main, Notifications.class);
        // Lets the screen finish loading its rows from the server.
        Steps.idle();
        return screen;
    }

    @Test
    public void openingOneMarksItRead() {
        Notifications screen = open();
        ListView list = screen.findViewById(R.id.notifications);
        assertEquals(asList("New vouchers", "Welcome"), Steps.column(list, R.id.title));
        assertEquals(asList("New", "New"), Steps.column(list, R.id.status));
        list.performItemClick(null, 0, 0);
        assertEquals("Gamma Net 100 vouchers are now available, see https://example.com", Steps.dialogMessage());
        // Confirming the dialog updates the list: the first row's status turns empty while the
        // second stays New.
        Steps.confirm();
        assertEquals(asList("New vouchers", "Welcome"), Steps.column(list, R.id.title));
        assertEquals(asList("", "New"), Steps.column(list, R.id.status));
    }

    @Test
    public void noDataView() throws Exception {
        // seedPath is static and shared by every test in the run, so the finally block puts it
        // back and resets the server from the original seed.
        String seed = StubServer.seedPath;
        Path empty = Files.createTempFile("seed", ".txt");
        List<String> lines = Files.readAllLines(Paths.get(seed));
        // Keeps every line of the seed except those starting with notification|.
        Files.write(empty, lines.stream().filter(l -> !l.startsWith("notification|")).collect(Collectors.toList()));
        StubServer.seedPath = empty.toString();
        try {
            // Reset after the path change, so the server holds the reduced data.
            StubServer.reset();
            Notifications screen = open();
            assertTrue(screen.findViewById(R.id.nodata).isShown());
        } finally {
            StubServer.seedPath = seed;
            StubServer.reset();
            Files.delete(empty);
        }
    }
}
