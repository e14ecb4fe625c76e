/*
 * Connects the text printing flow to a USB printer. open hands the parent a stream from connect,
 * which looks for a printer-class interface, makes sure of permission, opens the device, claims
 * the interface and wraps its bulk-out endpoint in Port. Port turns each write into a bulk
 * transfer, and closing it closes the device connection. The parent calls open only while it holds
 * no stream, so a null result is tried again on the next status check.
 */
package printer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.OutputStream;

import info.brasanor.slidingmenu.TextPrinterActivity;

/**
 * AlpsT1Printer's sale and print flow on a USB printer: the first attached printer-class device,
 * which is sent each voucher as plain text over its bulk-out endpoint.
 */
public class UsbPrinterActivity extends TextPrinterActivity {

    @Override
    protected OutputStream open() {
        return connect(this);
    }

    /** The first attached printer's bulk-out endpoint, or null (asking the user's permission when needed). */
    public static OutputStream connect(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
                    continue;
                }
                if (!manager.hasPermission(device)) {
                    // asks the user; the next print tries again
                    manager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                            new Intent("easycom.et.evd.USB_PERMISSION").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
                    // Returns at once rather than looking at other devices, so the permission
                    // request is the only outcome of this call.
                    return null;
                }
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint out = usbInterface.getEndpoint(j);
                    if (out.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && out.getDirection() == UsbConstants.USB_DIR_OUT) {
                        // Only a bulk endpoint pointing out to the device can carry the text. If
                        // opening the device or claiming the interface fails, the search goes on
                        // with the remaining endpoints and devices.
                        UsbDeviceConnection connection = manager.openDevice(device);
                        // claimInterface with force true detaches any kernel driver that holds the
                        // interface, so the app can write to it.
                        if (connection != null && connection.claimInterface(usbInterface, true)) {
                            return new Port(connection, out);
                        }
                    }
                }
            }
        }
        // Reached when no attached device has a printer-class interface with a usable bulk-out
        // endpoint.
        return null;
    }

    /** A printer's bulk-out endpoint as a stream. */
    static class Port extends OutputStream {
        final UsbDeviceConnection connection;
        final UsbEndpoint endpoint;

        Port(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.connection = connection;
            this.endpoint = endpoint;
        }

        @Override
        public void write(int b) throws IOException {
            // Sends a single byte through the array overload, so every write path goes through the
            // same bulk transfer and error check.
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // bulkTransfer returns a negative count on failure or after the 5000 ms timeout.
            // Turning that into an IOException sends the parent down its print-failure path.
            if (connection.bulkTransfer(endpoint, b, off, len, 5000) < 0) {
                throw new IOException("The USB printer did not take the text");
            }
        }

        @Override
        public void close() {
            // Closes the whole device connection, not just the endpoint, so a new stream needs a
            // fresh connect.
            connection.close();
        }
    }
}
