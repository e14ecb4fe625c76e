package printer;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import info.brasanor.slidingmenu.AlpsT1Printer;

/**
 * AlpsT1Printer's sale and print flow on a USB printer: the first attached printer-class device,
 * which is sent each voucher as plain text over its bulk-out endpoint.
 */
public class UsbPrinterActivity extends AlpsT1Printer {
    UsbDeviceConnection connection;
    UsbEndpoint endpoint;

    @Override
    public int getPrinterStatus() {
        if (endpoint == null) {
            connect();
        }
        return endpoint == null ? -1 : 0;
    }

    void connect() {
        UsbManager manager = (UsbManager) getSystemService(USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
                    continue;
                }
                if (!manager.hasPermission(device)) {
                    // asks the user; the next print tries again
                    manager.requestPermission(device, PendingIntent.getBroadcast(this, 0,
                            new Intent("easycom.et.evd.USB_PERMISSION").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE));
                    return;
                }
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint out = usbInterface.getEndpoint(j);
                    if (out.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && out.getDirection() == UsbConstants.USB_DIR_OUT) {
                        connection = manager.openDevice(device);
                        if (connection != null && connection.claimInterface(usbInterface, true)) {
                            endpoint = out;
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void printVoucherdata(String disc, String price, String code, String etopTransactionNo, String voucher, String transactionNo, String price_info) {
        byte[] text = (code + etopTransactionNo + "\n" + price_info + "\n" + voucher + "\n" + transactionNo + "\n\n\n").getBytes();
        if (getPrinterStatus() == 0 && connection.bulkTransfer(endpoint, text, text.length, 5000) < 0) {
            endpoint = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (connection != null) {
            connection.close();
        }
        super.onDestroy();
    }
}
