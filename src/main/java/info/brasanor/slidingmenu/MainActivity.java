/*
 * Hosts the signed-in app: onCreate wires the toolbar, the version label and a three-entry drawer,
 * shows home and starts a Waiter for idle sign-out. displayView swaps the fragment in
 * frame_container and keeps the drawer highlight and the heading in step. No back stack is kept,
 * so onBackPressed brings home back itself. The static views and selected_op_* fields are shared
 * state that fragments use directly, so they are set only once onCreate has run.
 */
package info.brasanor.slidingmenu;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.pm.PackageInfoCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.adapter.NavDrawerListAdapter;
import info.brasanor.slidingmenu.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Main screen: toolbar with heading and version, a drawer to home, reports and settings, and the
 * fragments in frame_container. The operator chosen on home is kept in the static selected_op_*.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before any fragment is shown; fragments set their heading through
     * txt_heading.
     */
    public static TextView txt_heading, appversion;
    public static Toolbar toolbar;
    public static String currentScreen = "";
    /**
     * SelectedMNOChooseScreenFragment reads these fields. It uses the name for its heading, the
     * url for the icon and the id for the top-up request. It uses selected_op_position as the row
     * of db.getOperatorNew() that holds the mobile length limits.
     */
    public static String selected_op_id = "", selected_op_code, selected_op_name, selected_op_url,
            selected_op_instruction, selected_op_voucher_url;
    public static int selected_op_position;

    // Idle time after which Waiter signs the user out
    private static final long IDLE_LOGOUT = 10 * 60 * 1000;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private NavDrawerListAdapter adapter;
    private ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
    private Waiter waiter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txt_heading = (TextView) findViewById(R.id.txt_heading);
        appversion = (TextView) findViewById(R.id.appversion);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // getLongVersionCode joins the major version with the version code. The int cast keeps
            // the low 32 bits, the plain version code, e.g. "App Version : 12 (1.2)".
            appversion.setText("App Version : " + (int) PackageInfoCompat.getLongVersionCode(info) + " (" + info.versionName + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        navDrawerItems.add(new NavDrawerItem(getString(R.string.drawer_home), android.R.drawable.ic_menu_view));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.drawer_reports), android.R.drawable.ic_menu_agenda));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.drawer_settings), android.R.drawable.ic_menu_preferences));
        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });
        // The toggle ties the toolbar's menu button to the drawer, and syncState shows the icon
        // for the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Tag "home" (the only tag callers send) opens home
        if (savedInstanceState == null) {
            displayView(0);
        }

        // Started last; until this line waiter is null, which is why onUserInteraction checks it.
        waiter = new Waiter(this, IDLE_LOGOUT);
        waiter.start();
    }

    private void displayView(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new ReportsHomeFragment();
                break;
            case 2:
                fragment = new SettingHomeFragment();
                break;
            default:
                // Any position other than 1 or 2 becomes 0, so the drawer highlight and the title
                // lookup below stay in range.
                position = 0;
                fragment = new TicketSale2Fragment();
                break;
        }
        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        adapter.setSelectedItem(position);
        adapter.notifyDataSetChanged();
        txt_heading.setText(navDrawerItems.get(position).getTitle());
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Sub-screens are replaced without a back stack: Back from one returns home, Back on home leaves.
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, without changing the screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().findFragmentById(R.id.frame_container) instanceof TicketSale2Fragment) {
            super.onBackPressed();
        } else {
            displayView(0);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (waiter != null) {
            waiter.touch();
        }
    }

    @Override
    protected void onDestroy() {
        waiter.stopThread();
        super.onDestroy();
    }

    /**
     * Manufacturer and model as the device reports them, e.g. "alps T1".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
