/*
 * Lets the user choose between a USB and a Bluetooth printer. On creation it reads the stored mode
 * from DatabaseHandler to pre-check a radio button, and the set button writes "1" for USB or "2"
 * for Bluetooth back and confirms with a toast.
 */
package info.brasanor.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import easycom.et.evd.R;

public class PrinterSettingFragment extends Fragment {
    /**
     * Static, so the handler created by the latest onCreateView is shared by every instance of
     * this fragment.
     */
    static DatabaseHandler db;
    TextView setmode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_printer_setting, container, false);
        db = new DatabaseHandler(getActivity());
        // Writes into MainActivity's static heading view, so that view must already exist when
        // this fragment is created.
        MainActivity.txt_heading.setText(getString(R.string.lbl_printer_setting));
        ((TextView) view.findViewById(R.id.window_name)).setText(getString(R.string.lbl_printer_setting));
        ImageView img = (ImageView) view.findViewById(R.id.window_icon);
        img.setBackgroundResource(R.drawable.mode);
        setmode = (TextView) view.findViewById(R.id.setmode);
        RadioButton usbButton = (RadioButton) view.findViewById(R.id.usbp);
        RadioButton bluetoothButton = (RadioButton) view.findViewById(R.id.bluetoothp);
        // Only "1" means USB; any other stored value, including "2", pre-checks Bluetooth.
        if (db.getPrinterMode().equals("1"))
            usbButton.setChecked(true);
        else
            bluetoothButton.setChecked(true);
        setmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get selected printer mode
                RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.moderadiogroup);
                // Stays 0 if reading the group fails. With 0, or with no button checked (-1), no
                // case matches, so nothing is saved and no toast appears.
                int selectedId = 0;
                try {
                    selectedId = radioGroup.getCheckedRadioButtonId();
                } catch (Exception e) {
                }

                switch (selectedId) {
                    case R.id.bluetoothp:
                        db.setPrinterMode("2");
                        Toast.makeText(getActivity(), "Bluetooth Printer Set", Toast.LENGTH_SHORT).show();
                        break;

                    case R.id.usbp:
                        db.setPrinterMode("1");
                        Toast.makeText(getActivity(), "USB Printer Set", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        return view;
    }
}
