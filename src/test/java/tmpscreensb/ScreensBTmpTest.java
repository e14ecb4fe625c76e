package tmpscreensb;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.iposprinter.iposprinterservice.PrinterStandInService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import aonemaths.iwt.com.myapplication.SettingActivity;
import easycom.et.evd.R;
import info.brasanor.slidingmenu.*;
import printer.UsbPrinterActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensBTmpTest {
    void seed(DatabaseHandler db) throws Exception {
        db.saveRows("users", new JSONArray("[{\"user_id\":\"7\",\"username\":\"u\",\"name\":\"Ret\",\"mobile\":\"0911\",\"currency\":\"etb\",\"password\":\"p\"}]"));
        db.saveRows("operators", new JSONArray("[{\"operator_id\":\"1\",\"name\":\"OpA\",\"min_length\":\"9\",\"max_length\":\"10\"}]"));
        db.saveRows("pins", new JSONArray("[{\"pin_id\":\"11\",\"operator_id\":\"1\",\"price\":\"10\",\"pin\":\"12345678901234\",\"serial\":\"S1\"},{\"pin_id\":\"12\",\"operator_id\":\"1\",\"price\":\"10\",\"pin\":\"22345678901234\",\"serial\":\"S2\"},{\"pin_id\":\"13\",\"operator_id\":\"1\",\"price\":\"5\",\"pin\":\"32345678901234\",\"serial\":\"S3\"}]"));
        db.pinstatusUpdate("12345678901234");
    }

    static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> th(org.robolectric.android.controller.ActivityController<T> c) { c.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar); return c; }

    @Test
    public void reprint() throws Exception {
        DatabaseHandler db = new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication());
        seed(db);
        java.io.File img = java.io.File.createTempFile("opimg", ".png");
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(img));
        db.saveRows("operators", new JSONArray("[{\"operator_id\":\"1\",\"name\":\"OpA\",\"local_image\":\"" + img.getPath() + "\"}]"));
        MainActivity.selected_op_id = "1";
        db.setRePrintPins("12345678901234", "S1", "B1", "Dial *705*", "30", "*705*12345678901234#", "2024/01/01          10:00:00\n", "", "10");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage("com.iposprinter.iposprinterservice").setAction("com.iposprinter.iposprinterservice.IPosPrintService"),
                new ComponentName("com.iposprinter.iposprinterservice", "x"),
                Robolectric.buildService(PrinterStandInService.class).create().get().onBind(null));
        LastOrderRePrintScreenFragment a = th(Robolectric.buildActivity(LastOrderRePrintScreenFragment.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView l = a.findViewById(R.id.reprint_list);
        assertEquals(1, l.getAdapter().getCount());
        System.out.println("ROW: " + l.getAdapter().getItem(0));
        a.findViewById(R.id.reprint).performClick();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        System.out.println("PRINTED: " + PrinterStandInService.printed());
    }

    @Test
    public void usbAndBt() throws Exception {
        DatabaseHandler db = new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication());
        seed(db);
        VoucherSaleFragment.productOrders.clear();
        Intent i = new Intent().putExtra("from", "voucher").putExtra("netAmount", "10").putExtra("netQty", "1");
        UsbPrinterActivity u = th(Robolectric.buildActivity(UsbPrinterActivity.class, i)).setup().get();
        assertEquals(-1, u.getPrinterStatus());
        BluetoothPrintActivity b = th(Robolectric.buildActivity(BluetoothPrintActivity.class, i)).setup().get();
        assertEquals(-1, b.getPrinterStatus());
    }

    @Test
    public void settingsAndReports() throws Exception {
        DatabaseHandler db = new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication());
        seed(db);
        MainActivity.txt_heading = new TextView(org.robolectric.RuntimeEnvironment.getApplication());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.printerSetting(null);
        ShadowLooper.idleMainLooper();
        assertNotNull(s.findViewById(R.id.setmode));
        s.resetApp(null);
        ShadowLooper.idleMainLooper();
        assertNotNull(s.findViewById(R.id.btnreset));
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.FrameLayout f = new android.widget.FrameLayout(host);
        f.setId(R.id.frame_container);
        host.setContentView(f);
        host.getFragmentManager().beginTransaction().replace(R.id.frame_container, new LocalStockView()).commitNow();
        ShadowLooper.idleMainLooper();
        ListView l = host.findViewById(R.id.report_list);
        assertEquals(3, l.getAdapter().getCount());
        for (int k = 0; k < 3; k++) {
            android.view.View v = l.getAdapter().getView(k, null, l);
            System.out.println("STOCK: " + ((TextView) v.findViewById(R.id.op_name)).getText() + " " + ((TextView) v.findViewById(R.id.price)).getText() + " " + ((TextView) v.findViewById(R.id.status)).getText() + " " + ((TextView) v.findViewById(R.id.stock_qty)).getText());
        }
        host.getFragmentManager().beginTransaction().replace(R.id.frame_container, new FragmentAddUserPurchaseOrder()).commitNow();
        ShadowLooper.idleMainLooper();
        android.widget.Spinner sp = host.findViewById(R.id.sp_operator);
        System.out.println("OPS: " + sp.getAdapter().getCount() + " sel=" + sp.getSelectedItemPosition());
    }
}
