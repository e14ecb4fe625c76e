package info.brasanor.slidingmenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iposprinter.iposprinterservice.PrinterStandInService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import easycom.et.evd.R;
import info.brasanor.slidingmenu.model.ConnectionBuilder;
import server.StubServer;
import utils.ThreadPoolManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: the server replacement from its seed, background tasks run in line, a user's sign-in. */
final class Steps {

    private Steps() {
    }

    static void begin() {
        StubServer.start();
        StubServer.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Types the user's name and password into the sign-in form and submits it, as a user does. */
    static ActivitySignin signIn(String username, String password) {
        ActivitySignin signin = Robolectric.buildActivity(ActivitySignin.class).setup().get();
        ((EditText) signin.findViewById(R.id.signin_username)).setText(username);
        ((EditText) signin.findViewById(R.id.password)).setText(password);
        signin.findViewById(R.id.btn_proceed).performClick();
        idle();
        return signin;
    }

    /** Opens the activity that {@code from} started, which must be of the given type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs the user in and opens the main screen's drawer entry (0 home, 1 reports, 2 settings). */
    static MainActivity menu(String username, String password, int entry) {
        MainActivity main = next(signIn(username, password), MainActivity.class);
        drawer(main, entry);
        return main;
    }

    static void drawer(MainActivity main, int entry) {
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, entry, entry);
        idle();
    }

    /** The text of view {@code id} in each row of a list (of the row itself when id is 0). */
    static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** Binds the printer service stand-in with the intent AlpsT1Printer binds, and empties its receipt. */
    static void printer() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent i = new Intent("com.iposprinter.iposprinterservice.IPosPrintService").setPackage("com.iposprinter.iposprinterservice");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new android.content.ComponentName(app, PrinterStandInService.class),
                Robolectric.setupService(PrinterStandInService.class).onBind(i));
        PrinterStandInService.printed().clear();
    }

    /** What the printer stand-in received, once the print jobs queued so far have run. */
    static List<String> printed() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadPoolManager.getInstance().executeTask(done::countDown);
        done.await();
        return PrinterStandInService.printed();
    }

    /** From home, opens the first operator (Alpha Mobile), and its voucher sale when {@code sale}. */
    static MainActivity operator(MainActivity main, boolean sale) {
        shadowOf(main).clearNextStartedActivities();
        ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textview).performClick();
        idle();
        if (sale) {
            main.findViewById(R.id.voucher_sale).performClick();
            idle();
        }
        return main;
    }

    /** Adds {@code qty} of the first denomination on the voucher sale, submits, opens the print screen and confirms. */
    static <T extends Activity> T sell(MainActivity main, int qty, Class<T> type) {
        View row = ((RecyclerView) main.findViewById(R.id.customListView)).findViewHolderForAdapterPosition(0).itemView;
        while (qty-- > 0) {
            row.findViewById(R.id.ib_addnew).performClick();
        }
        main.findViewById(R.id.submit_ticketsale).performClick();
        T print = next(main, type);
        idle();
        print.findViewById(R.id.confirm_voucher).performClick();
        return print;
    }

    /** The phone's SMS service, which a test host lacks; ShadowSmsManager then records what is sent. */
    static void smsService() {
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", com.android.internal.telephony.ISms.class,
                new com.android.internal.telephony.ISms.Default() {
                    @Override
                    public int getPreferredSmsSubscription() {
                        return 1;
                    }

                    @Override
                    public android.os.IBinder asBinder() {
                        return new android.os.Binder();
                    }
                });
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Changes a user's password on the server, as the change password screen asks it to. */
    static void serverPassword(String username, String old, String now) {
        HashMap<String, String> p = new HashMap<>();
        p.put("username", username);
        p.put("pass", old);
        p.put("new_pass", now);
        new ConnectionBuilder().methodPost(DatabaseHandler.CHANGE_PASSWORD, p);
    }

    /** From now on each background task runs on a thread of its own once {@code reply} opens; the threads started. */
    static List<Thread> heldUntil(CountDownLatch reply) {
        List<Thread> threads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(() -> {
                try {
                    reply.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                r.run();
            });
            threads.add(t);
            t.start();
        });
        return threads;
    }

    /** Opens {@code reply} and waits for the held threads. */
    static void release(CountDownLatch reply, List<Thread> threads) throws InterruptedException {
        reply.countDown();
        for (Thread t : new ArrayList<>(threads)) {
            t.join();
        }
    }
}
