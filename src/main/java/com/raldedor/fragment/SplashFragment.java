/*
 * Startup screen that hides the dashboard's bar and drawer and then decides where to go. With the
 * login flag set, it replays user_login through LoginAsyTask using the saved user id and password,
 * and SplashListener picks the next screen from the result. Without the flag, it goes straight to
 * the login screen.
 */
package com.raldedor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.raldedor.asytask.LoginAsyTask;
import com.raldedor.data.SessionManager;
import com.raldedor.taxireader.R;
import com.raldedor.taxireader.TaxiDriverDashboard;

/**
 * Start screen. With a saved login it logs in again without a dialog and opens the map screen;
 * otherwise, or when that login fails, it opens the login screen.
 */
public class SplashFragment extends Fragment {

    String Tag = this.getClass().getName();
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.splash_xml, container, false);
        mContext = getActivity();
        TaxiDriverDashboard.hideActionBar();
        TaxiDriverDashboard.hideDrawer();
        if (SessionManager.isLoginScreen(mContext)) {
            // The request comes from LoginFragment's shared builder, so both screens send the same
            // format.
            new LoginAsyTask(mContext, new SplashListener(), LoginFragment.getLoginRequest(mContext,
                    SessionManager.getUser_Id(mContext), SessionManager.getPassword(mContext)), 2).execute();
        } else {
            TaxiDriverDashboard.switchFragment(TaxiDriverDashboard.LoginFragment_Id);
        }
        return layoutView;
    }

    public class SplashListener {

        public void onSuccess() {
            Log.e(Tag, "onSuccess");
            TaxiDriverDashboard.switchFragment(TaxiDriverDashboard.TaxiDriverLocationFragment_Id);
        }

        /**
         * A failed replay falls back to the login screen, and the saved flag is left untouched
         * here.
         */
        public void onError() {
            Log.e(Tag, "onError");
            TaxiDriverDashboard.switchFragment(TaxiDriverDashboard.LoginFragment_Id);
        }
    }
}
