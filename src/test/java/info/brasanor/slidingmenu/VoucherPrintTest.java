/*
 * Tests what happens once a voucher sale reaches a print screen. Sliding the slider to its end
 * prints the vouchers, sends them by SMS or shows QR codes. The tests check the printed lines, the
 * sold flags on StubServer, the local pin and reprint lists in DatabaseHandler, and the bytes a
 * USB or Bluetooth printer received. sale sets up the usual path, slide plays the gesture and sold
 * reads two server flags as one string, so "10" means the first pin sold and the second not. The
 * USB helpers attach a printer-class device before the sale and later read what its connection
 * received.
 */
package info.brasanor.slidingmenu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import easycom.et.evd.R;
import printer.UsbPrinterActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoucherPrintTest {

    @Before
    public void setUp() {
        Steps.begin();
    }

    /** usbpos sells qty of its two Alpha 10 vouchers on the alps T1. */
    AlpsT1Printer sale(int qty, boolean printer) {
        // The build values are set before Steps.menu creates the activity. Passing false skips
        // Steps.printer, so the slide finds no printer.
        ShadowBuild.setManufacturer("alps");
        ShadowBuild.setModel("T1");
        if (printer) {
            Steps.printer();
        }
        return Steps.sell(Steps.operator(Steps.menu("usbpos", "pass3", 0), true), qty, AlpsT1Printer.class);
    }

    static void slide(AlpsT1Printer print) {
        // The slider is the first child of slide2 and must be shown for the touch events to act on
        // it.
        View slider = ((ViewGroup) print.findViewById(R.id.slide2)).getChildAt(0);
        assertTrue(slider.isShown());
        // All three events share one timestamp. The move and the up at x 5000 carry the slider
        // well past its width, so the slide counts as done. idle then lets the printing or sending
        // finish.
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5000, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5000, 0, 0));
        Steps.idle();
    }

    /** The server's sold flags of usbpos's pins 5022 and 5023. */
    static String sold() {
        // Rows 21 and 22 are picked by index, so this relies on StubServer returning the pin rows
        // in a fixed order.
        List<Map<String, String>> pins = StubServer.rows("pin");
        return pins.get(21).get("sold") + pins.get(22).get("sold");
    }

    static String read(InputStream in) throws Exception {
        // The buffer is sized from available() and filled with one read, and the string is cut to
        // the count read. With nothing available the buffer is empty, read returns 0 and the
        // result is "".
        byte[] b = new byte[in.available()];
        return new String(b, 0, in.read(b));
    }

    @Test
    public void slideToPrintPrintsMarksAndUploadsTheSoldPins() throws Exception {
        AlpsT1Printer print = sale(1, true);
        slide(print);
        List<String> printed = Steps.printed();
        assertTrue(printed.containsAll(Arrays.asList("S/N: 7700005022", "ETB 10", "9034 6459 120064", "To Recharge:*705*90346459120064#")));
        // The preview shows one voucher with the amount as a double, 10.0.
        assertEquals("1 10.0", Steps.text(print, R.id.total_preview_qty) + " " + Steps.text(print, R.id.net_preview_amount));
        DatabaseHandler db = new DatabaseHandler(print);
        // The printed pin now heads the reprint list, with its serial at index 2. The unsold pin
        // stays in the pin list, with its serial at index 1.
        assertEquals("7700005022", db.getReprintPinsList().get(0).get(2));
        assertEquals("10", sold());
        assertEquals(1, db.getPinsList().size());
        assertEquals("7700005023", db.getPinsList().get(0).get(1));
    }

    @Test
    public void smsSendsTheVouchersThroughTheServer() throws Exception {
        AlpsT1Printer print = sale(2, true);
        // Ticking the checkbox makes the slide send by SMS. A 3-digit number is refused with a
        // toast and nothing is sent; the 10-digit number then goes through.
        print.findViewById(R.id.sms_voucht_checkbox).performClick();
        ((TextView) print.findViewById(R.id.mobile_number)).setText("123");
        slide(print);
        assertEquals("Mobile Length Between 10 To 10", ShadowToast.getTextOfLatestToast());
        ((TextView) print.findViewById(R.id.mobile_number)).setText("0912345670");
        slide(print);
        List<String[]> sms = StubServer.sentSms();
        // One SMS is sent per voucher. Both pins are marked sold, nothing is printed and the local
        // pin list is emptied.
        assertEquals(2, sms.size());
        assertEquals("0912345670 Alpha Mobile 10 ETB PIN: 90346459120064 Serial: 7700005022 Dial *705*90346459120064#", sms.get(0)[0] + " " + sms.get(0)[1]);
        assertEquals("11", sold());
        assertTrue(Steps.printed().isEmpty());
        assertTrue(new DatabaseHandler(print).getPinsList().isEmpty());
    }

    @Test
    public void qrViewShowsOneCodePerVoucher() {
        AlpsT1Printer print = sale(2, true);
        // With the QR view chosen, each of the two vouchers gets its own child in
        // qr_code_container, and both are still marked sold.
        print.findViewById(R.id.view_qr).performClick();
        slide(print);
        ViewGroup codes = print.findViewById(R.id.qr_code_container);
        assertEquals(2, codes.getChildCount());
        assertEquals("*705*88848334539320#", ((TextView) codes.getChildAt(1).findViewById(R.id.qr_code_with_ussd)).getText().toString());
        assertEquals("11", sold());
    }

    @Test
    public void noPrinterAnsweringShowsTheAlertAndKeepsThePins() {
        AlpsT1Printer print = sale(2, false);
        slide(print);
        assertEquals("Your Printer is not connected please try again !!", Steps.dialogMessage());
        // "00" shows that neither pin was marked sold. The local row keeps "unused" at index 8, so
        // the pins can be sold again.
        assertEquals("00", sold());
        assertEquals("unused", new DatabaseHandler(print).getPinsList().get(1).get(8));
    }

    @Test
    public void reprintPrintsTheLastOrderAgain() throws Exception {
        AlpsT1Printer print = sale(1, true);
        slide(print);
        // The printed list is cleared, so the later containsAll proves the reprint itself printed
        // the lines.
        Steps.printed().clear();
        print.findViewById(R.id.print_content).performClick();
        LastOrderRePrintScreenFragment reprint = Steps.next(print, LastOrderRePrintScreenFragment.class);
        // The first reprint row joins value, serial and PIN with newlines.
        assertTrue(Steps.column((ListView) reprint.findViewById(R.id.reprint_list), 0).get(0).startsWith("ETB 10\nS/N: 7700005022\n90346459120064"));
        reprint.findViewById(R.id.reprint).performClick();
        assertTrue(Steps.printed().containsAll(Arrays.asList("S/N: 7700005022", "9034 6459 120064")));
    }

    /** usbpos on a phone with a USB printer attached, at home. */
    static MainActivity usbPrinterAttached() {
        // Builds a device whose one interface has the USB printer class and a single bulk
        // endpoint, inside one configuration. Its serial reader returns an empty serial.
        UsbInterface port = new UsbInterface(0, 0, "", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        port.setEndpoints(new Parcelable[]{new UsbEndpoint(1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "", 0, 0);
        config.setInterfaces(new Parcelable[]{port});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "", "", "1",
                new UsbConfiguration[]{config}, "", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String p) {
                        return "";
                    }
                });
        MainActivity main = Steps.menu("usbpos", "pass3", 0);
        // The device is added with permission granted. This happens after MainActivity exists,
        // because the UsbManager is taken from it.
        shadowOf((UsbManager) main.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        return main;
    }

    /** What the USB printer that the screen opened received. */
    static String usbReceived(AlpsT1Printer screen) throws Exception {
        // Reaches through the screen's out field to its connection by reflection, then returns
        // everything written to that connection's outgoing stream.
        UsbDeviceConnection usb = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "out"), "connection");
        return read(shadowOf(usb).getOutgoingDataStream());
    }

    @Test
    public void usbPrinterGetsTheVoucherText() throws Exception {
        // No alps build values and no Steps.printer are set here, and with the printer attached
        // the sale opens UsbPrinterActivity.
        UsbPrinterActivity print = Steps.sell(Steps.operator(usbPrinterAttached(), true), 1, UsbPrinterActivity.class);
        slide(print);
        // The voucher arrives as one block: serial, value, a blank line, a dashed rule, then the
        // PIN in groups.
        assertTrue(usbReceived(print).contains("S/N: 7700005022\nETB 10\n\n----------------\n9034 6459 120064"));
        assertEquals("10", sold());
    }

    @Test
    public void reprintOnAUsbPrinterSendsTheLastOrderThereAndSellsNothing() throws Exception {
        UsbPrinterActivity print = Steps.sell(Steps.operator(usbPrinterAttached(), true), 1, UsbPrinterActivity.class);
        slide(print);
        print.findViewById(R.id.print_content).performClick();
        LastOrderRePrintScreenFragment reprint = Steps.next(print, LastOrderRePrintScreenFragment.class);
        reprint.findViewById(R.id.reprint).performClick();
        // The reprint goes to the USB connection, yet the flags stay "10" and one local pin
        // remains, so reprinting sold nothing more.
        assertTrue(usbReceived(reprint).contains("S/N: 7700005022\nETB 10\n\n----------------\n9034 6459 120064"));
        assertEquals("10", sold());
        assertEquals(1, new DatabaseHandler(reprint).getPinsList().size());
    }

    @Test
    public void bluetoothPrinterGetsTheVoucherText() throws Exception {
        // With a bonded Bluetooth device and pos1, the sale opens BluetoothPrintActivity. The
        // socket made for its SERIAL_PORT holds the sent text, and pos1's pin in row 0 is marked
        // sold.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        BluetoothPrintActivity print = Steps.sell(Steps.operator(Steps.menu("pos1", "pass1", 0), true), 1, BluetoothPrintActivity.class);
        slide(print);
        assertTrue(read(shadowOf(printer.createRfcommSocketToServiceRecord(BluetoothPrintActivity.SERIAL_PORT)).getOutputStreamSink()).contains("S/N: 7700005001\nETB 10\n\n----------------\n6556 4639 800631"));
        assertEquals("1", StubServer.rows("pin").get(0).get("sold"));
    }

    @Test
    public void smsKeepsThePasswordOutOfTheAddressAndASecondSendFindsNoneLeft() {
        // The server password is changed to one containing '&' and the app logs in with it. Both
        // messages still being sent shows the password did not break the request.
        Steps.serverPassword("usbpos", "pass3", "pass&3");
        ShadowBuild.setManufacturer("alps");
        ShadowBuild.setModel("T1");
        AlpsT1Printer print = Steps.sell(Steps.operator(Steps.menu("usbpos", "pass&3", 0), true), 2, AlpsT1Printer.class);
        print.findViewById(R.id.sms_voucht_checkbox).performClick();
        // The first slide sends both vouchers. The second slide finds none left and shows the
        // dialog, while the SMS count stays at 2.
        for (int i = 0; i < 2; i++) {
            ((TextView) print.findViewById(R.id.mobile_number)).setText("0912345670");
            slide(print);
        }
        assertEquals(2, StubServer.sentSms().size());
        assertEquals("Sorry no voucher to send", Steps.dialogMessage());
    }

    @Test
    public void smsWithoutAServerAnswerSaysSoAndKeepsThePins() {
        AlpsT1Printer print = sale(2, true);
        print.findViewById(R.id.sms_voucht_checkbox).performClick();
        ((TextView) print.findViewById(R.id.mobile_number)).setText("0912345670");
        // The server is down only for the slide and is started again, so later steps and tests
        // find it running.
        StubServer.stop();
        slide(print);
        StubServer.start();
        assertEquals("No answer from the server", ShadowToast.getTextOfLatestToast());
        assertEquals("unused", new DatabaseHandler(print).getPinsList().get(1).get(8));
    }

    @Test
    public void printingVouchersLeavesTheScreenFree() throws Exception {
        AlpsT1Printer print = sale(2, true);
        long start = System.currentTimeMillis();
        slide(print);
        // The slide, including its idle, must return within 2000 ms, and both serials must be
        // printed by then.
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertTrue(Steps.printed().containsAll(Arrays.asList("S/N: 7700005022", "S/N: 7700005023")));
    }
}
