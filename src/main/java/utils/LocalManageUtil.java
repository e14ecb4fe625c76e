package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the device's default locale to the app's resources, so strings looked up afterwards
 * follow that locale.
 */
public class LocalManageUtil {

    /** Applies the device's current locale to the app's resources. */
    public static void onConfigurationChanged(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(Locale.getDefault());
        // The changed configuration is pushed back into the Resources object. Setting the locale
        // on the configuration alone would not affect later resource lookups.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
