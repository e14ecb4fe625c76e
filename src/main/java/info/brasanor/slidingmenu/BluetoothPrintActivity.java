package info.brasanor.slidingmenu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * AlpsT1Printer's sale and print flow on a Bluetooth printer: the first paired device that takes a
 * serial port connection, which is sent each voucher as plain text.
 */
public class BluetoothPrintActivity extends TextPrinterActivity {
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    protected OutputStream open() {
        return connect();
    }

    /** The stream of the first paired device that takes a serial port connection (closing it closes the socket), or null. */
    static OutputStream connect() {
        try {
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                try {
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    return socket.getOutputStream();
                } catch (IOException e) {
                    // not this one
                }
            }
        } catch (Exception e) {
            // no adapter, Bluetooth off or not allowed
            e.printStackTrace();
        }
        return null;
    }
}
