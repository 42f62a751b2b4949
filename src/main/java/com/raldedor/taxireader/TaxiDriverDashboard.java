/*
 * All screen changes and shared chrome go through static members, so onCreate must run before any
 * of them: it fills mActivity, mFrgManager, the action bar buttons and the drawer, and every
 * static helper dereferences one of these. switchFragment is the one path between screens. It maps
 * an id to a fragment and replaces whatever sits in frame_container. Only the registration screen
 * is pushed on the back stack. Permission results come back to the activity and are forwarded to
 * the map fragment, found by the tag that switchFragment gave it.
 */
package com.raldedor.taxireader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.raldedor.adapter.CustomNavigationAdapter;
import com.raldedor.fragment.LoginFragment;
import com.raldedor.fragment.SplashFragment;
import com.raldedor.fragment.TaxiDriverLocationFragment;
import com.raldedor.fragment.TaxiDriverRegistrationFragment;

/**
 * Launcher activity. Hosts every screen in one container, the navigation drawer and the action
 * bar's custom view; the screens reach them through the statics below.
 */
public class TaxiDriverDashboard extends AppCompatActivity {

    String Tag = getClass().getName();
    /**
     * Ids accepted by switchFragment. Any value it does not list, SplashFragment_Id included,
     * falls to the default branch and shows the splash screen.
     */
    public static final int SplashFragment_Id = 0, LoginFragment_Id = 1,
            RegistrationFragment_Id = 2, TaxiDriverLocationFragment_Id = 3;
    /**
     * The map fragment is added under this tag, and onRequestPermissionsResult looks it up by the
     * same tag, so both must use this constant.
     */
    public static final String TaxiDriverLocationFragment_Tag = "TaxiDriverLocationFragment";
    public static final String linksWareUrl = "http://www.example.com/";
    public static boolean STOP_POLLING = false;
    /**
     * These statics hold the views of the most recently created activity. A recreated activity
     * overwrites them in its onCreate.
     */
    public static ActionBar mActionBar;
    public static ImageButton actionbar_exits, actionbar_appicon, actionbar_cancel;
    static TextView actionbar_title;
    static DrawerLayout mDrawerLayout;
    static ListView mDrawerList;
    static FragmentManager mFrgManager;
    static TaxiDriverDashboard mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxidriverdashboard);
        // Set first so that openLinksWareLink can start an activity from a static context.
        mActivity = this;
        mFrgManager = getSupportFragmentManager();

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The custom layout must be set before getCustomView, or the findViewById lookups below
        // have no view to search.
        mActionBar.setCustomView(R.layout.custom_actionbar);
        View actionBarView = mActionBar.getCustomView();
        actionbar_title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        actionbar_exits = (ImageButton) actionBarView.findViewById(R.id.actionbar_exits);
        actionbar_appicon = (ImageButton) actionBarView.findViewById(R.id.actionbar_appicon);
        actionbar_cancel = (ImageButton) actionBarView.findViewById(R.id.actionbar_cancel);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        mDrawerList.setAdapter(new CustomNavigationAdapter(this, mFrgManager, this));

        // Only on a fresh start. After recreation the fragment manager restores the previous
        // screen, and switching here would replace it with the splash.
        if (savedInstanceState == null) {
            switchFragment(SplashFragment_Id);
        }
    }

    /**
     * Example: switchFragment(2) takes the registration fragment from getInstance and adds it to
     * the back stack, so Back returns to the previous screen. switchFragment(3) takes the map
     * fragment from getInstance, tags it and shows the exit icon. Login and splash are new
     * instances on every call.
     */
    public static void switchFragment(int fragmentId) {
        Log.e("TaxiDriverDashboard", "switchFragment: " + fragmentId);
        Fragment mFrg;
        String tag = null;
        boolean isBackStack = false;
        switch (fragmentId) {
            case LoginFragment_Id:
                mFrg = new LoginFragment();
                break;
            case RegistrationFragment_Id:
                mFrg = TaxiDriverRegistrationFragment.getInstance(mFrgManager);
                isBackStack = true;
                break;
            case TaxiDriverLocationFragment_Id:
                mFrg = TaxiDriverLocationFragment.getInstance(mFrgManager);
                tag = TaxiDriverLocationFragment_Tag;
                // the map screen keeps the exit icon whichever screen led to it
                actionbar_exits.setVisibility(View.VISIBLE);
                break;
            default:
                mFrg = new SplashFragment();
                break;
        }
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, for example from a background callback. If the activity is then restored, the
        // swap may be lost.
        if (isBackStack) {
            mFrgManager.beginTransaction().replace(R.id.frame_container, mFrg, tag).addToBackStack(null).commitAllowingStateLoss();
        } else {
            mFrgManager.beginTransaction().replace(R.id.frame_container, mFrg, tag).commitAllowingStateLoss();
        }
    }

    // after logout: the login screen on an empty back stack
    public static void getCleanPopBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. It runs immediately, so the
        // stack is already empty when the login replace is committed and Back cannot bring the
        // registration screen back.
        mFrgManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        switchFragment(LoginFragment_Id);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the map screen asks through ActivityCompat, so the result is handed on to it here
        Fragment mFrg = mFrgManager.findFragmentByTag(TaxiDriverLocationFragment_Tag);
        if (mFrg != null) {
            mFrg.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void openLinksWareLink() {
        // Depends on mActivity, so it works only after onCreate has run.
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linksWareUrl)));
    }

    public static boolean isPlugged(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast registers
        // nothing and returns the last battery intent. When there is none, plugged becomes 0.
        Intent intent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent == null ? 0 : intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // EXTRA_PLUGGED is 0 on battery. Only AC, USB and wireless count as plugged, and any other
        // value returns false.
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    public static void updateTitle(String title) {
        actionbar_title.setText(title);
    }

    public static void showTitle() {
        actionbar_title.setVisibility(View.VISIBLE);
    }

    public static void hideTitle() {
        actionbar_title.setVisibility(View.GONE);
    }

    public static void hideDrawer() {
        // LOCKED_CLOSED closes the drawer and blocks the swipe that opens it. visibleDrawer below
        // unlocks it again.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public static void visibleDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public static void closeDrawer() {
        // Closes the drawer that holds the menu list, with animation.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    public static void hideAppIcon() {
        actionbar_appicon.setVisibility(View.GONE);
    }

    public static void visibleAppIcon() {
        actionbar_appicon.setVisibility(View.VISIBLE);
    }

    public static void hideExitIcon() {
        actionbar_exits.setVisibility(View.GONE);
    }

    public static void hideCancelIcon() {
        actionbar_cancel.setVisibility(View.GONE);
    }

    public static void visibleCanceIcon() {
        actionbar_cancel.setVisibility(View.VISIBLE);
    }

    public static void showActionBar() {
        mActionBar.show();
    }

    public static void hideActionBar() {
        mActionBar.hide();
    }
}
