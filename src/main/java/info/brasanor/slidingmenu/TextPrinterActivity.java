package info.brasanor.slidingmenu;

import java.io.IOException;
import java.io.OutputStream;

/**
 * AlpsT1Printer's sale and print flow on a printer that is sent each voucher as plain text through a
 * stream: USB (UsbPrinterActivity) or Bluetooth (BluetoothPrintActivity). The reprint screen prints
 * through it on those printers too.
 */
public abstract class TextPrinterActivity extends AlpsT1Printer {
    OutputStream out;

    /** The printer's stream, or null when none answers now. */
    protected abstract OutputStream open();

    /** False where the built-in printer's service prints instead. */
    protected boolean textPrinter() {
        return true;
    }

    @Override
    public int getPrinterStatus() {
        if (!textPrinter()) {
            return super.getPrinterStatus();
        }
        if (out == null) {
            out = open();
        }
        return out == null ? -1 : PRINTER_NORMAL;
    }

    @Override
    public void printVoucherdata(String content, String number, String dateTime, String retailer, String voucher, String footer, String price_info) {
        if (!textPrinter()) {
            super.printVoucherdata(content, number, dateTime, retailer, voucher, footer, price_info);
        } else if (getPrinterStatus() == PRINTER_NORMAL) {
            try {
                out.write((dateTime + retailer + "\n" + price_info + "\n" + voucher + "\n" + footer + "\n\n\n").getBytes());
            } catch (IOException e) {
                out = null;
                e.printStackTrace();
                printFailed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
