/*
 * Lists the vouchers stored in the reprint table and prints each of them again when asked.
 * onCreate reads the table once into reprint_list, which both the list rows and rePrint use.
 * textPrinter() and open() override TextPrinterActivity's choice of printer: mode "2" opens the
 * Bluetooth connection, and any other mode opens the USB printer.
 */
package info.brasanor.slidingmenu;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import easycom.et.evd.R;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import printer.UsbPrinterActivity;

/**
 * Shows the last order's vouchers (the reprint table) and prints them again on the printer that the sale
 * used: VoucherSaleFragment's choice by printer mode and device name.
 */
public class LastOrderRePrintScreenFragment extends TextPrinterActivity {
    List<List<String>> reprint_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_order_reprint);
        // rows: 1 pin, 2 serial, 4 instruction, 5 validity, 6 recharge code, 7 date time, 9 price
        reprint_list = db.getReprintPinsList();
        List<String> rows = new ArrayList<String>();
        for (List<String> pin : reprint_list) {
            // Index 12 of the user info is the currency that rePrint also prints, so a row starts
            // with the currency, then the price, serial, pin and trimmed date time.
            rows.add(db.getUserInfo().get(12) + " " + pin.get(9) + "\nS/N: " + pin.get(2) + "\n" + pin.get(1) + "\n" + pin.get(7).trim());
        }
        ((ListView) findViewById(R.id.reprint_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        findViewById(R.id.reprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rePrint();
            }
        });
    }

    @Override
    protected boolean textPrinter() {
        // Returns false only when the mode is not "2" and the device name contains "alps T1";
        // every other case returns true.
        return db.getPrinterMode().equals("2") || !MainActivity.getDeviceName().contains("alps T1");
    }

    @Override
    protected OutputStream open() {
        return db.getPrinterMode().equals("2") ? BluetoothPrintActivity.connect() : UsbPrinterActivity.connect(this);
    }

    void rePrint() {
        boolean ready;
        try {
            // A status check that throws is treated like a printer that is not ready, and nothing
            // is printed.
            ready = getPrinterStatus() == PRINTER_NORMAL;
        } catch (Exception e) {
            ready = false;
        }
        if (!ready) {
            Toast.makeText(this, "Your Printer is not connected please try again !!", Toast.LENGTH_SHORT).show();
            return;
        }
        String currency = db.getUserInfo().get(12).toUpperCase();
        for (List<String> pin : reprint_list) {
            String code = pin.get(1);
            // The pin is printed in groups of 4, 4 and 6 characters between dashes, e.g.
            // "12345678901234" prints as "1234 5678 901234". Each voucher in reprint_list gets its
            // own printVoucherdata call.
            printVoucherdata("", pin.get(6), pin.get(7), "\nRetailer : " + db.getUserInfo().get(6) + "\nS/N: " + pin.get(2),
                    "----------------\n" + code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8, 14) + "\n----------------",
                    "To Recharge:" + pin.get(6) + "\n" + pin.get(4) + "\n" + "Expiry Date : " + pin.get(5) + "\n", currency + " " + pin.get(9) + "\n");
        }
    }
}
