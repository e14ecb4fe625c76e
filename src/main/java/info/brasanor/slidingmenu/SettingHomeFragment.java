/*
 * Shows the signed-in user's profile summary and a menu of account actions. onCreateView fills
 * five labels from db.getUserInfo() and hides the shared version label on MainActivity. Tapping
 * the name or wallet statement replaces the content of frame_container with another fragment,
 * while settings and notifications start activities. Logout goes through a confirmation dialog
 * that marks the user as logged out and returns to the sign-in screen.
 */
package info.brasanor.slidingmenu;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import aonemaths.iwt.com.myapplication.SettingActivity;

import easycom.et.evd.R;

public class SettingHomeFragment extends Fragment
{
    TextView user_mobile,user_email,user_address,user_name,txt_company;
    DatabaseHandler db;
    LinearLayout settings,logout_app,wallet_stmt,notifications;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restart.
     */
    public SettingHomeFragment(){ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_setting_home, container, false);
        // Created with each view; logoutApp uses it as well, so the logout dialog can only work
        // after onCreateView has run.
        db = new DatabaseHandler(getActivity());

        user_mobile = (TextView)rootView.findViewById(R.id.txt_mobile);
        user_email = (TextView)rootView.findViewById(R.id.txt_email);
        user_address = (TextView)rootView.findViewById(R.id.txt_address);
        user_name = (TextView)rootView.findViewById(R.id.txt_name);
        txt_company = (TextView)rootView.findViewById(R.id.txt_company);
        // appversion is a static view on MainActivity; this screen hides it and
        // TicketSale2Fragment makes it visible again.
        MainActivity.appversion.setVisibility(View.GONE);
        // Each user info entry goes to the label named after it: 5 email, 6 name, 7 company, 10
        // mobile, 14 address.
        user_email.setText(db.getUserInfo().get(5));
        user_name.setText(db.getUserInfo().get(6));
        txt_company.setText(db.getUserInfo().get(7));
        user_mobile.setText(db.getUserInfo().get(10));
        user_address.setText(db.getUserInfo().get(14));
        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserProfileFragment fragment = new UserProfileFragment();
                FragmentManager fragmentManager = getFragmentManager();
                // replace is committed without addToBackStack, so Back does not return here
                // through the fragment back stack.
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, fragment).commit();
            }
        });

        settings = (LinearLayout)rootView.findViewById(R.id.settings);
        logout_app = (LinearLayout) rootView.findViewById(R.id.exit_to_app);
        wallet_stmt = (LinearLayout) rootView.findViewById(R.id.wallet_stmt);
        notifications = (LinearLayout) rootView.findViewById(R.id.notifications);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SettingActivity.class);
                startActivity(i);
            }
        });

        logout_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentScreen is a static on MainActivity and is set before the dialog opens, so
                // it stays logout app even if No is pressed.
                MainActivity.currentScreen = "logout app";
                logoutApp();
            }
        });

        wallet_stmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletStatement fragment = new WalletStatement();
                FragmentManager fragmentManager = getFragmentManager();
                // Same replace pattern as the profile tap, with no back-stack entry.
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, fragment).commit();
            }
        });

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), Notifications.class);
                startActivity(i);
            }
        });


        return rootView;
    }

    /**
     * Unlike the factory reset, logout keeps POS_PREF, etopupsr and the database content. On Yes
     * it only sets is_login to false in CHECK_LOGIN_PREF and passes fixed arguments to setApp_pin.
     */
    public void logoutApp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        // set title
        alertDialogBuilder.setTitle(getString(R.string.lbl_logout_application));

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.lbl_logout))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("is_login",false);
                        editor.apply();
                        db.setApp_pin("123456","false");
                        Intent intent = new Intent(getActivity(), ActivitySignin.class);
                        startActivity(intent);
                        // finish() drops the host activity, so Back from the sign-in screen does
                        // not reopen the logged-out screens.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

}
