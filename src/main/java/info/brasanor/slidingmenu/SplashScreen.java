/*
 * Shows a splash layout with the app name and version, then after a fixed delay opens the sign-in
 * screen and finishes itself. Before setting the layout it builds a DatabaseHandler and starts
 * Crashlytics through Fabric.
 */
package info.brasanor.slidingmenu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.pm.PackageInfoCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import easycom.et.evd.R;

import io.fabric.sdk.android.Fabric;

public class SplashScreen extends AppCompatActivity {
    /**
     * Delay in milliseconds handed to postDelayed: 2300 ms, about 2.3 seconds.
     */
    private static int SPLASH_TIME_OUT =2300;
    AnimationDrawable frameAnimation;
    DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DatabaseHandler(this);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        ImageView imageView = findViewById(R.id.title_logo);

        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);

            // getLongVersionCode packs versionCodeMajor into the upper 32 bits, and the (int) cast
            // below keeps only the lower 32, the plain versionCode. For versionCode 12 the label
            // reads the app name, V : 12, then the versionName in brackets.
            long versionCode = PackageInfoCompat.getLongVersionCode(info);

            TextView appTitle = findViewById(R.id.app_name);
            appTitle.setText(getString(R.string.app_name) + " V : " + (int) versionCode+" ("+info.versionName+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Showing splash screen with a timer, then open the sign-in screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashScreen.this, ActivitySignin.class);
                startActivity(i);
                // finish() removes the splash from the back stack, so Back from sign-in does not
                // return to it.
                finish();
            }
        }, SPLASH_TIME_OUT);

    }
}
