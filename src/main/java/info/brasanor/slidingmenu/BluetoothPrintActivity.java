package info.brasanor.slidingmenu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * AlpsT1Printer's sale and print flow on a Bluetooth printer: the first paired device that takes a
 * serial port connection, which is sent each voucher as plain text.
 */
public class BluetoothPrintActivity extends AlpsT1Printer {
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    BluetoothSocket socket;

    @Override
    public int getPrinterStatus() {
        if (socket == null) {
            connect();
        }
        return socket == null ? -1 : 0;
    }

    void connect() {
        try {
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    return;
                } catch (IOException e) {
                    socket = null;
                }
            }
        } catch (Exception e) {
            // no adapter, Bluetooth off or not allowed
            e.printStackTrace();
        }
    }

    @Override
    public void printVoucherdata(String disc, String price, String code, String etopTransactionNo, String voucher, String transactionNo, String price_info) {
        try {
            if (getPrinterStatus() == 0) {
                socket.getOutputStream().write((code + etopTransactionNo + "\n" + price_info + "\n" + voucher + "\n" + transactionNo + "\n\n\n").getBytes());
            }
        } catch (IOException e) {
            socket = null;
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
