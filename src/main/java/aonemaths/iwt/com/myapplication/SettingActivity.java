/*
 * Settings screen whose two buttons swap a printer-setting fragment or a reset fragment into the
 * setting_container view.
 */
package aonemaths.iwt.com.myapplication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.PrinterSettingFragment;
import info.brasanor.slidingmenu.ResetAppFragment;

/**
 * Settings: opens the printer setting or the factory reset below its two buttons.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    public void printerSetting(View view) {
        show(new PrinterSettingFragment());
    }

    public void resetApp(View view) {
        show(new ResetAppFragment());
    }

    /**
     * replace() drops whatever fragment the container held, so tapping both buttons in turn shows
     * only the last one; the transaction is not added to the back stack.
     */
    void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.setting_container, fragment).commit();
    }
}
