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
        return out == null ? -1 : 0;
    }

    @Override
    public void printVoucherdata(String disc, String price, String code, String etopTransactionNo, String voucher, String transactionNo, String price_info) {
        if (!textPrinter()) {
            super.printVoucherdata(disc, price, code, etopTransactionNo, voucher, transactionNo, price_info);
        } else if (getPrinterStatus() == 0) {
            try {
                out.write((code + etopTransactionNo + "\n" + price_info + "\n" + voucher + "\n" + transactionNo + "\n\n\n").getBytes());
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
