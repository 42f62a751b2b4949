/*
 * Builds the login screen, checks both fields and sends a user_login XML request through
 * LoginAsyTask. The task reports back through LoginListener, which either moves on or shows an
 * error toast. The request builder is static so that SplashFragment can reuse it with the saved
 * credentials.
 */
package com.raldedor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.raldedor.asytask.LoginAsyTask;
import com.raldedor.data.InternetConnection;
import com.raldedor.data.KeyboadSetting;
import com.raldedor.data.SessionManager;
import com.raldedor.data.ShowUserMessage;
import com.raldedor.taxireader.R;
import com.raldedor.taxireader.TaxiDriverDashboard;

/**
 * Login screen. Sends user_login with LoginAsyTask; on success it saves the login screen flag and
 * opens the map screen.
 */
public class LoginFragment extends Fragment {

    String Tag = this.getClass().getName();
    Context mContext;
    EditText login_user_id, login_password;
    Button login_btn, login_registration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.login_xml, container, false);
        mContext = getActivity();
        login_user_id = (EditText) layoutView.findViewById(R.id.login_user_id);
        login_password = (EditText) layoutView.findViewById(R.id.login_password);
        login_btn = (Button) layoutView.findViewById(R.id.login_btn);
        login_registration = (Button) layoutView.findViewById(R.id.login_registration);
        login_btn.setOnClickListener(addLogin);
        login_registration.setOnClickListener(addRegistration);

        // The dashboard's action bar, title, drawer and icons are shared across screens, so each
        // screen sets the state it needs: here, a titled bar with no drawer and no icons.
        TaxiDriverDashboard.showActionBar();
        TaxiDriverDashboard.updateTitle(getResources().getString(R.string.login));
        TaxiDriverDashboard.showTitle();
        TaxiDriverDashboard.hideDrawer();
        TaxiDriverDashboard.hideAppIcon();
        TaxiDriverDashboard.hideExitIcon();
        TaxiDriverDashboard.hideCancelIcon();
        return layoutView;
    }

    /**
     * user_id and password are escaped with htmlEncode, so characters such as & or < cannot break
     * the XML; for example, "a&b" becomes "a&amp;b". The messaging token and device_type are
     * inserted as they are, and the token is empty when none has been saved.
     */
    public static String getLoginRequest(Context mContext, String user_id, String password) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><taxi version=\"1.0.0.0\"><request>user_login</request><fileids>" +
                "<fileids id=\"user\"><property name=\"user_id\">" + TextUtils.htmlEncode(user_id) + "</property>" +
                "<property name=\"password\">" + TextUtils.htmlEncode(password) + "</property>" +
                "<property name=\"gcm_id\">" + SessionManager.getGCMId(mContext) + "</property>" +
                "<property name=\"device_type\">" + SessionManager.device_type + "</property>" +
                "</fileids></fileids></taxi>";
    }

    View.OnClickListener addLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String user_id = login_user_id.getText().toString();
            String password = login_password.getText().toString();
            // Fields are not trimmed, so only a truly empty field is rejected. The user id is
            // checked first, and only one message is shown at a time.
            if (user_id.equals("")) {
                ShowUserMessage.showToastMessage(mContext, getResources().getString(R.string.error_registration_user_id));
            } else if (password.equals("")) {
                ShowUserMessage.showToastMessage(mContext, getResources().getString(R.string.error_registration_password));
            } else if (InternetConnection.isInternetOn(mContext)) {
                new LoginAsyTask(mContext, new LoginListener(), getLoginRequest(mContext, user_id, password), user_id, password).execute();
            } else {
                ShowUserMessage.showToastMessage(mContext, getResources().getString(R.string.internet_connection));
            }
        }
    };

    View.OnClickListener addRegistration = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TaxiDriverDashboard.switchFragment(TaxiDriverDashboard.RegistrationFragment_Id);
        }
    };

    /**
     * Callbacks given to LoginAsyTask to report the result of the request.
     */
    public class LoginListener {

        public void onSuccess() {
            // This flag makes SplashFragment log in again with the saved details on the next
            // start.
            SessionManager.saveLoginScreen(mContext);
            // The password field supplies the window token used to hide the keyboard.
            KeyboadSetting.hideKeyboard(mContext, login_password);
            TaxiDriverDashboard.switchFragment(TaxiDriverDashboard.TaxiDriverLocationFragment_Id);
        }

        public void onError() {
            ShowUserMessage.showToastMessage(mContext, getResources().getString(R.string.error_login));
        }
    }
}
