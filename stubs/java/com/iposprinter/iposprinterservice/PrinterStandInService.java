// Stand-in for the printer device's service (not served): keeps what it is asked to print in a list that a
// run can read back (printed()), and answers the callbacks as the printer does.
package com.iposprinter.iposprinterservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterStandInService extends Service {
    private static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

    public static List<String> printed() {
        return PRINTED;
    }

    private final IPosPrinterService.Stub binder = new IPosPrinterService.Stub() {
        @Override
        public int getPrinterStatus() {
            // This always gives 0, the normal state, whatever the device is doing; the real
            // service's status changes with the printer's condition.
            return 0;
        }

        @Override
        public void printerInit(IPosPrinterCallback callback) throws RemoteException {
            done(callback);
        }

        @Override
        public void PrintSpecFormatText(String text, String typeface, int fontsize, int alignment, IPosPrinterCallback callback) throws RemoteException {
            // Typeface, font size and alignment are ignored: only the text is kept, one list entry
            // per line, trailing empty lines included.
            Collections.addAll(PRINTED, String.valueOf(text).split("\n", -1));
            done(callback);
        }

        @Override
        public void printBlankLines(int lines, int height, IPosPrinterCallback callback) throws RemoteException {
            for (int i = 0; i < lines; i++) {
                PRINTED.add("");
            }
            done(callback);
        }

        @Override
        public void printBitmap(int alignment, int bitmapSize, Bitmap mBitmap, IPosPrinterCallback callback) throws RemoteException {
            PRINTED.add(mBitmap == null ? "[no bitmap]" : "[bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() + "]");
            done(callback);
        }

        @Override
        public void printerPerformPrint(int feedlines, IPosPrinterCallback callback) throws RemoteException {
            done(callback);
            sendBroadcast(new Intent("com.iposprinter.iposprinterservice.CURRENT_TASK_PRINT_COMPLETE_ACTION"));
        }
    };

    private static void done(IPosPrinterCallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
