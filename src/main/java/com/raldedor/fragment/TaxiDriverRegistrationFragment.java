/*
 * Collects a taxi driver's registration details in a form, checks the login fields, and sends
 * everything as one XML request through TaxiRegistrationAsyTask, whose RegistrationListener
 * callbacks either show an error or move the dashboard on to the splash fragment. getInstance
 * caches a single instance in the static mFrg and stores the caller's FragmentManager in the
 * static mFrgMng. The nested DatePickerFragment writes the picked date back through mFrg, so the
 * date lands in whichever instance is cached there. Gender comes from a dialog list whose position
 * chooses both the shown name and the gender_id that is sent. mContext and all view fields are set
 * in onCreateView, which is also where the click handlers are attached.
 */
package com.raldedor.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.raldedor.asytask.TaxiRegistrationAsyTask;
import com.raldedor.data.CommonUtility;
import com.raldedor.data.InternetConnection;
import com.raldedor.data.KeyboadSetting;
import com.raldedor.data.SessionManager;
import com.raldedor.data.ShowUserMessage;
import com.raldedor.data.Validation;
import com.raldedor.taxireader.R;
import com.raldedor.taxireader.TaxiDriverDashboard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TaxiDriverRegistrationFragment extends Fragment {

    /**
     * Log tag is the fully qualified class name, taken from getClass().getName().
     */
    String Tag = this.getClass().getName();
    EditText reg_user_id, reg_password, reg_first_name, reg_last_name, reg_gender, reg_dateOfBirth,
            reg_phoneno, reg_company_id, reg_residency_address, reg_office_address, reg_postal_code,
            reg_emailid;
    Button reg_registered;
    /**
     * Static, so it outlives any one instance; getInstance replaces it on each call, and
     * openCalender only shows the date picker while it is non-null.
     */
    static FragmentManager mFrgMng = null;
    /**
     * Created once and then returned by every later getInstance call; DatePickerFragment.onDateSet
     * also reads it to reach reg_dateOfBirth.
     */
    static Fragment mFrg = null;
    Context mContext;
    /**
     * paramString keeps the last request XML that addToRegisteration built.
     */
    String formattedDate, paramString;

    /**
     * gender_id stays null until a list item is picked; addToRegisteration then sends an empty
     * gender_id element.
     */
    String gender_name, gender_id;

    /**
     * The first call creates the fragment and later calls return that same object, only swapping
     * in the new FragmentManager, so callers share one form.
     */
    public static Fragment getInstance(FragmentManager frmManager) {

        if (mFrg == null) {
            mFrg = new TaxiDriverRegistrationFragment();
        }

        mFrgMng = frmManager;
        return mFrg;
    }

    /**
     * This and the other lifecycle callbacks down to onDetach only log their name at error level
     * under Tag; all setup happens in onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(Tag, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(Tag, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Asks the framework to keep this fragment object instead of building a new one when the
        // activity is re-created on a configuration change.
        setRetainInstance(true);
        View layoutView = inflater.inflate(R.layout.registration_xml, container, false);
        mContext = getActivity();
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        reg_user_id = (EditText) layoutView.findViewById(R.id.reg_user_id);
        reg_password = (EditText) layoutView.findViewById(R.id.reg_password);
        reg_first_name = (EditText) layoutView.findViewById(R.id.reg_first_name);
        reg_last_name = (EditText) layoutView.findViewById(R.id.reg_last_name);
        reg_gender = (EditText) layoutView.findViewById(R.id.reg_gender);
        reg_dateOfBirth = (EditText) layoutView.findViewById(R.id.reg_dateOfBirth);
        reg_phoneno = (EditText) layoutView.findViewById(R.id.reg_phoneno);
        reg_company_id = (EditText) layoutView.findViewById(R.id.reg_company_id);
        reg_residency_address = (EditText) layoutView.findViewById(R.id.reg_residency_address);
        reg_office_address = (EditText) layoutView.findViewById(R.id.reg_office_address);
        reg_postal_code = (EditText) layoutView.findViewById(R.id.reg_postal_code);
        reg_emailid = (EditText) layoutView.findViewById(R.id.reg_emailid);

        reg_registered = (Button) layoutView.findViewById(R.id.reg_registered);

        // Date of birth and gender are filled through pickers opened on click, not through free
        // typing.
        reg_dateOfBirth.setOnClickListener(addDateOfBirth);

        reg_gender.setOnClickListener(addGender);

        reg_registered.setOnClickListener(addRegistered);

        TaxiDriverDashboard.updateTitle(getResources().getString(R.string.registration));
        TaxiDriverDashboard.showTitle();
        TaxiDriverDashboard.hideDrawer();
        TaxiDriverDashboard.hideAppIcon();
        TaxiDriverDashboard.hideExitIcon();
        KeyboadSetting.hideKeyboard(mContext);
        KeyboadSetting.showKeyboard(mContext, reg_user_id);
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(Tag, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(Tag, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(Tag, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(Tag, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(Tag, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(Tag, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(Tag, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(Tag, "onDetach");
    }

    View.OnClickListener addRegistered = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addToRegisteration();
        }
    };

    View.OnClickListener addGender = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Back presses and outside touches cannot close this dialog, so it closes only through
            // the cancel button or a selection; cancelling leaves the earlier gender text and
            // gender_id unchanged.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.gender_xml);

            ListView gender_listview = (ListView) dialog.findViewById(R.id.gender_listview);
            Button gender_cancel = (Button) dialog.findViewById(R.id.gender_cancel);

            // Language code "ja" selects the Japanese names and every other language gets the
            // default list; the same check runs again on selection, so the text written matches
            // the list that was shown.
            String currentLanguage = Locale.getDefault().getLanguage();
            if (currentLanguage.equals("ja")) {
                gender_listview.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, android.R.id.text1, CommonUtility.genderName_ja));
            } else {
                gender_listview.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, android.R.id.text1, CommonUtility.genderName));
            }

            gender_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            gender_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        dialog.dismiss();
                        String currentLanguage = Locale.getDefault().getLanguage();
                        if (currentLanguage.equals("ja"))
                            reg_gender.setText(CommonUtility.genderName_ja[position]);
                        else
                            reg_gender.setText(CommonUtility.genderName[position]);

                        // One list position indexes genderName, genderName_ja and genderId alike,
                        // so the three arrays must keep the same order and length. The name is set
                        // before this lookup, so an out-of-range genderId leaves the new name
                        // showing with the old gender_id; the exception is only logged.
                        gender_id = CommonUtility.genderId[position];
                    } catch (ArrayIndexOutOfBoundsException e1) {
                        Log.e(Tag, e1.toString());
                    } catch (Exception e2) {
                        Log.e(Tag, e2.toString());
                    }
                }
            });
            dialog.show();
        }
    };

    View.OnClickListener addDateOfBirth = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCalender();
        }
    };

    // Add user data for registration
    private void addToRegisteration() {

        // Checks run in this order and stop at the first failure, each with its own toast: empty
        // user id, empty password, user id failing Validation.isEmailAddress, password shorter
        // than six characters. For example, a five-character password passes the empty check but
        // is rejected by the length check. No other field is checked, reg_emailid included, so
        // blank fields go out as empty elements.
        if (reg_user_id.getText().toString().equals("")) {
            ShowUserMessage.showToastMessage(mContext, getResources().getString(R.string.error_registration_user_id));
        } else if (reg_password.getText().toString().equals("")) {
            ShowUserMessage.showToastMessage(mContext, getResources().getString(R.string.error_registration_password));
        } else if (!Validation.isEmailAddress(reg_user_id, true)) {
            ShowUserMessage.showToastMessage(mContext, getResources().getString(R.string.valid_email));
        } else if (reg_password.getText().toString().length() < 6) {
            ShowUserMessage.showToastMessage(mContext, getResources().getString(R.string.pwd_character_length));
        } else {
            // user input is escaped so it cannot break the request XML
            paramString = "<?xml version=\"1.0\" encoding=\"utf-8\"?><taxi version=\"1.0.0.0\"><request>user_register</request><fileids>" +
                    "<fileids id=\"user\"><property name=\"user_id\">" + TextUtils.htmlEncode(reg_user_id.getText().toString()) + "</property>" +
                    "<property name=\"password\">" + TextUtils.htmlEncode(reg_password.getText().toString()) + "</property>" +
                    "<property name=\"first_name\">" + TextUtils.htmlEncode(reg_first_name.getText().toString()) + "</property>" +
                    "<property name=\"last_name\">" + TextUtils.htmlEncode(reg_last_name.getText().toString()) + "</property>" +
                    "<property name=\"company_id\">" + TextUtils.htmlEncode(reg_company_id.getText().toString()) + "</property>" +
                    "<property name=\"gender_id\">" + (gender_id != null ? gender_id : "") + "</property>" +
                    "<property name=\"date_of_birth\">" + TextUtils.htmlEncode(reg_dateOfBirth.getText().toString()) + "</property>" +
                    "<property name=\"phone_no\">" + TextUtils.htmlEncode(reg_phoneno.getText().toString()) + "</property>" +
                    "<property name=\"residency_address\">" + TextUtils.htmlEncode(reg_residency_address.getText().toString()) + "</property>" +
                    "<property name=\"office_address\">" + TextUtils.htmlEncode(reg_office_address.getText().toString()) + "</property>" +
                    "<property name=\"postal_code\">" + TextUtils.htmlEncode(reg_postal_code.getText().toString()) + "</property>" +
                    "<property name=\"email_id\">" + TextUtils.htmlEncode(reg_emailid.getText().toString()) + "</property>" +
                    "<property name=\"user_type\">2</property>" +
                    "<property name=\"is_upd\">0</property>" +
                    "<property name=\"gcm_id\">" + SessionManager.getGCMId(mContext) + "</property>" +
                    "<property name=\"device_type\">" + SessionManager.device_type + "</property>" +
                    "</fileids></fileids></taxi>";

            // The request just built is a user_register call with user_type fixed at 2 and is_upd
            // at 0; gender_id, gcm_id and device_type go in without htmlEncode. Without a
            // connection only a toast is shown and nothing is sent or kept for later.
            if (InternetConnection.isInternetOn(mContext)) {
                // Besides the XML, the task gets the user id and password as raw, unencoded text,
                // plus a new listener bound to this fragment.
                new TaxiRegistrationAsyTask(mContext, paramString, new RegistrationListener(), reg_user_id.getText().toString(), reg_password.getText().toString()).execute();
            } else {
                ShowUserMessage.showToastMessage(mContext, getResources().getString(R.string.internet_connection));
            }
        }
    }

    // calender view
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker always opens on today's date, not on a date already in the field.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker and Calendar both count months from zero, so month passes straight into
            // set; month index 2 is formatted as 03 in the yyyy/MM/dd text. The time of day left
            // from getInstance is not part of the pattern.
            Calendar mcurrentDate = Calendar.getInstance();
            mcurrentDate.set(year, month, day);
            SimpleDateFormat mdformat = new SimpleDateFormat("yyyy/MM/dd");
            // The text goes into reg_dateOfBirth of the instance held in the static mFrg, which
            // getInstance sets.
            String selectedDate = mdformat.format(mcurrentDate.getTime());
            ((TaxiDriverRegistrationFragment) mFrg).reg_dateOfBirth.setText(selectedDate);
        }
    }

    // open calender dialog
    private void openCalender() {
        // mFrgMng is only set by getInstance, so the picker never opens for a fragment that was
        // not obtained that way.
        if (mFrgMng != null) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(mFrgMng, "datePicker");
        }
    }

    // Registration callbacks; on success switch to the splash fragment
    public class RegistrationListener {

        /**
         * Saves the login screen state in SessionManager, hides the keyboard using reg_postal_code
         * as its view, then switches the dashboard to the splash fragment. Any exception in these
         * steps is caught and dropped without a log or message, so a failed switch leaves the form
         * on screen.
         */
        public void onSucess() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SessionManager.saveLoginScreen(mContext);
                        KeyboadSetting.hideKeyboard(mContext, reg_postal_code);
                        TaxiDriverDashboard.switchFragment(TaxiDriverDashboard.SplashFragment_Id);
                    } catch (Exception e) {

                    }
                }
            });
        }

        /**
         * Shows the message text as given, without going through runOnUiThread the way onSucess
         * does.
         */
        public void onError(final String msg) {
            ShowUserMessage.showToastMessage(mContext, msg);
        }
    }
}
