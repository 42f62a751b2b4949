/*
 * Drives a one-row navigation drawer. The adapter reports a single item, and getView inflates the
 * whole drawer layout, caches its rows in a ViewHolderItem and wires each row to a click listener
 * held in a field. Link rows pass a SessionManager constant to goToBrowser, which maps it to a URL
 * and opens it with an ACTION_VIEW intent; they then close the drawer through TaxiDriverDashboard.
 * The accident row and the cancel row swap which rows are visible by writing through the shared
 * viewHolder field, so getView must have run before they fire. The time-interval row opens a
 * dialog that checks a location interval and stores it in SessionManager.
 */
package com.raldedor.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.raldedor.data.SessionManager;
import com.raldedor.data.ShowUserMessage;
import com.raldedor.fragment.TaxiDriverLocationFragment;
import com.raldedor.taxireader.BuildConfig;
import com.raldedor.taxireader.PersonAccidentActivity;
import com.raldedor.taxireader.R;
import com.raldedor.taxireader.TaxiDriverDashboard;
import com.raldedor.taxireader.VehicleAccidentActivity;

public class CustomNavigationAdapter extends BaseAdapter {
    String Tag = this.getClass().getName();
    Context mContext;
    FragmentManager mFrgManager;
    Activity act;
    /**
     * Rebuilt on every goToBrowser call and only used between building the intent and starting it.
     */
    Intent browserIntent;
    /**
     * Holder of the most recently bound drawer view. addCancel and addAccidentInfo change row
     * visibility through it, so it is null until getView has run once.
     */
    ViewHolderItem viewHolder;

    /**
     * mContext is used to inflate layouts, read SessionManager values, start activities and host
     * the dialogs.
     */
    public CustomNavigationAdapter(Context mContext, FragmentManager frgManager, Activity act) {
        this.mContext = mContext;
        mFrgManager = frgManager;
        this.act = act;
    }

    @Override
    public int getCount() {
        // The whole drawer is one row, so the list only ever asks for position 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // No backing data list exists, so the position itself is returned, boxed as an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first call inflates the layout and caches the view lookups. Later calls reuse the
        // recycled view and recover the holder from its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.customnavigationdrawer, parent, false);
            // set up the ViewHolder
            viewHolder = new ViewHolderItem();
            viewHolder.nav_event = (TextView) convertView.findViewById(R.id.nav_event);
            viewHolder.nav_support = (TextView) convertView.findViewById(R.id.nav_support);
            viewHolder.nav_service = (TextView) convertView.findViewById(R.id.nav_service);
            viewHolder.nav_privacyPlice = (TextView) convertView.findViewById(R.id.nav_privacyPlice);
            viewHolder.nav_emailid = (TextView) convertView.findViewById(R.id.nav_emailid);
            viewHolder.nva_versionname = (TextView) convertView.findViewById(R.id.nva_versionname);
            viewHolder.nav_accidentinfo = (TextView) convertView.findViewById(R.id.nav_accidentinfo);
            viewHolder.nva_vechicleInfo = (TextView) convertView.findViewById(R.id.nva_vechicleInfo);
            viewHolder.nva_personInfo = (TextView) convertView.findViewById(R.id.nva_personInfo);
            viewHolder.nva_cancel = (TextView) convertView.findViewById(R.id.nva_cancel);
            viewHolder.nav_time_interval = (TextView) convertView.findViewById(R.id.nav_time_interval);
            viewHolder.nav_traffic_info = (TextView) convertView.findViewById(R.id.nav_trafic_info);
            viewHolder.divider_three = convertView.findViewById(R.id.divider_three);
            viewHolder.divider_seven = convertView.findViewById(R.id.divider_seven);
            viewHolder.divider_four = convertView.findViewById(R.id.divider_four);
            viewHolder.divider_five = convertView.findViewById(R.id.divider_five);
            viewHolder.divider_eight = convertView.findViewById(R.id.divider_eight);
            viewHolder.divider_nine = convertView.findViewById(R.id.divider_nine);
            viewHolder.divider_ten = convertView.findViewById(R.id.divider_ten);
            viewHolder.divider_eleven = convertView.findViewById(R.id.divider_eleven);
            // The tag lets the else branch get the holder back without repeating every
            // findViewById call.
            convertView.setTag(viewHolder);

        } else {
            // retrieve the ViewHolder from the tag
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        // Text is refreshed on every bind, so a changed user id shows on the next getView.
        viewHolder.nav_emailid.setText(SessionManager.getUser_Id(mContext));
        viewHolder.nva_versionname.setText(BuildConfig.VERSION_NAME);
        // The same listener field instances are set on every bind. Setting them again only
        // attaches them to whichever views are bound now.
        viewHolder.nav_privacyPlice.setOnClickListener(addPrivacyPolicy);
        viewHolder.nav_service.setOnClickListener(addService);
        viewHolder.nav_support.setOnClickListener(addSupport);
        viewHolder.nav_accidentinfo.setOnClickListener(addAccidentInfo);
        viewHolder.nva_cancel.setOnClickListener(addCancel);
        viewHolder.nva_vechicleInfo.setOnClickListener(addVechicleInfo);
        viewHolder.nva_personInfo.setOnClickListener(addPersonalInfo);
        viewHolder.nav_event.setOnClickListener(addEventInfo);
        viewHolder.nav_traffic_info.setOnClickListener(addTrafficInfo);
        viewHolder.nav_time_interval.setOnClickListener(timeInterval);

        return convertView;
    }

    /**
     * Each link listener passes its SessionManager key to goToBrowser and then closes the drawer.
     * The drawer still closes when no browser can start, because goToBrowser catches that failure
     * and only shows a dialog.
     */
    View.OnClickListener addTrafficInfo = new View.OnClickListener() {
        public void onClick(View v) {
            goToBrowser(SessionManager.trafficInfo);
            TaxiDriverDashboard.closeDrawer();
        }
    };

    View.OnClickListener addPrivacyPolicy = new View.OnClickListener() {
        public void onClick(View v) {
            goToBrowser(SessionManager.privacyPolicy);
            TaxiDriverDashboard.closeDrawer();
        }
    };
    View.OnClickListener addService = new View.OnClickListener() {
        public void onClick(View v) {
            goToBrowser(SessionManager.service);
            TaxiDriverDashboard.closeDrawer();
        }
    };
    View.OnClickListener addSupport = new View.OnClickListener() {
        public void onClick(View v) {
            goToBrowser(SessionManager.support);
            TaxiDriverDashboard.closeDrawer();
        }
    };
    View.OnClickListener addEventInfo = new View.OnClickListener() {
        public void onClick(View v) {
            goToBrowser(SessionManager.event);
            TaxiDriverDashboard.closeDrawer();
        }
    };

    /**
     * Opens an OK/Cancel dialog for the location interval in seconds. OK closes it only after the
     * value passes the range check.
     */
    View.OnClickListener timeInterval = new View.OnClickListener() {
        public void onClick(View v) {
            // The buttons get null listeners here so the real handlers can be attached in onShow,
            // once the dialog's buttons exist and getButton returns them.
            final AlertDialog alert = new AlertDialog.Builder(mContext)
                    .setTitle("Time Interval")
                    .setMessage("Add interval in seconds")
                    .setPositiveButton("OK", null)
                    .setNegativeButton("Cancel", null)
                    .create();

            // The custom layout holds a TextInputLayout. It is attached before show so it is part
            // of the shown dialog.
            View view1 = LayoutInflater.from(mContext).inflate(R.layout.time_interval_dialog, null);
            alert.setView(view1);

            final EditText intervalEditText = view1.findViewById(R.id.edt_time_interval);
            final TextInputLayout textInputLayout = view1.findViewById(R.id.til_time_interval);
            textInputLayout.setHint("Seconds");
            // Prefills the field with the stored interval string.
            intervalEditText.setText(SessionManager.getLocationInterval(mContext));

            alert.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The cast is to the androidx AlertDialog, because alert was built with that
                    // Builder.
                    AlertDialog dialog = (AlertDialog) dialogInterface;
                    Button buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button buttonCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    // replace the default handlers so the dialog stays open on invalid input
                    buttonOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Log.e("TAG", "onClick: " + intervalEditText.getText());

                            // An empty field is ignored: the dialog stays open and no error is
                            // set. A value from 20 to 100 inclusive is saved and closes the
                            // dialog. For example, 45 is saved, while 19 or 101 sets the range
                            // error and keeps the dialog open.
                            if (!intervalEditText.getText().toString().equals("")) {
                                if (Integer.parseInt(intervalEditText.getText().toString()) >= 20 &&
                                        Integer.parseInt(intervalEditText.getText().toString()) <= 100) {
                                    // Stored as the raw text, so getLocationInterval later returns
                                    // a string such as "45", not an int.
                                    SessionManager.saveLocationInterval(mContext, intervalEditText.getText().toString());
                                    alert.dismiss();
                                } else {
                                    textInputLayout.setError("Minimum = 20sec  Maximum = 100sec");
                                }
                            }

                        }
                    });

                    // Cancel only dismisses; nothing is saved and no error is cleared.
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                }
            });

            // The drawer is closed right after the dialog is shown. The dialog does not depend on
            // the drawer staying open.
            alert.show();
            TaxiDriverDashboard.closeDrawer();
        }
    };
    View.OnClickListener addToCancel = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                TaxiDriverDashboard.closeDrawer();
                Fragment objFrg = mFrgManager.findFragmentByTag(TaxiDriverDashboard.TaxiDriverLocationFragment_Tag);
                if (objFrg.isAdded() && objFrg.isVisible()) {
                    ( (TaxiDriverLocationFragment) objFrg).cancelTrack();
                }
            } catch (Exception e) {
                ShowUserMessage.showToastMessage(mContext, e.toString());
            }
        }
    };
    /**
     * Restores the main menu. It shows the link rows and dividers three, four, five and seven, and
     * hides the accident submenu rows and dividers eight and nine. It is the exact inverse of
     * addAccidentInfo, so a row added to one list should be added to the other.
     */
    View.OnClickListener addCancel = new View.OnClickListener() {
        public void onClick(View v) {
            viewHolder.nav_event.setVisibility(View.VISIBLE);
            viewHolder.nav_accidentinfo.setVisibility(View.VISIBLE);
            viewHolder.nav_support.setVisibility(View.VISIBLE);
            viewHolder.nav_service.setVisibility(View.VISIBLE);
            viewHolder.nav_privacyPlice.setVisibility(View.VISIBLE);
            viewHolder.divider_three.setVisibility(View.VISIBLE);
            viewHolder.divider_seven.setVisibility(View.VISIBLE);
            viewHolder.divider_four.setVisibility(View.VISIBLE);
            viewHolder.divider_five.setVisibility(View.VISIBLE);
            viewHolder.nva_vechicleInfo.setVisibility(View.GONE);
            viewHolder.nva_personInfo.setVisibility(View.GONE);
            viewHolder.nva_cancel.setVisibility(View.GONE);
            viewHolder.divider_eight.setVisibility(View.GONE);
            viewHolder.divider_nine.setVisibility(View.GONE);
            // The views have already been changed directly. notifyDataSetChanged makes the single
            // row rebind, and getView sets text and listeners but never visibility, so the toggled
            // state stays while the same view is reused.
            notifyDataSetChanged();
        }
    };

    /**
     * Switches the drawer to the accident submenu. It hides the link rows and their dividers and
     * shows the vehicle, person and cancel rows with dividers eight and nine. The drawer stays
     * open so the user can pick a form.
     */
    View.OnClickListener addAccidentInfo = new View.OnClickListener() {
        public void onClick(View v) {
            viewHolder.nav_event.setVisibility(View.GONE);
            viewHolder.nav_accidentinfo.setVisibility(View.GONE);
            viewHolder.nav_support.setVisibility(View.GONE);
            viewHolder.nav_service.setVisibility(View.GONE);
            viewHolder.nav_privacyPlice.setVisibility(View.GONE);
            viewHolder.divider_three.setVisibility(View.GONE);
            viewHolder.divider_seven.setVisibility(View.GONE);
            viewHolder.divider_four.setVisibility(View.GONE);
            viewHolder.divider_five.setVisibility(View.GONE);
            viewHolder.nva_vechicleInfo.setVisibility(View.VISIBLE);
            viewHolder.nva_personInfo.setVisibility(View.VISIBLE);
            viewHolder.nva_cancel.setVisibility(View.VISIBLE);
            viewHolder.divider_eight.setVisibility(View.VISIBLE);
            viewHolder.divider_nine.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
        }
    };

    View.OnClickListener addVechicleInfo = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the vehicle accident form. It leaves the drawer open and keeps the submenu
            // state as it is.
            Intent intent = new Intent(mContext, VehicleAccidentActivity.class);
            mContext.startActivity(intent);
        }
    };

    View.OnClickListener addPersonalInfo = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the person accident form, with the same drawer behaviour as the vehicle row.
            Intent intent = new Intent(mContext, PersonAccidentActivity.class);
            mContext.startActivity(intent);
        }
    };

    /**
     * Caches the lookups for the single drawer row. divider_ten and divider_eleven are looked up,
     * but no listener changes their visibility.
     */
    static class ViewHolderItem {
        TextView nav_event;
        TextView nav_traffic_info;
        TextView nav_time_interval;
        TextView nav_support;
        TextView nav_service;
        TextView nav_privacyPlice;
        TextView nav_accidentinfo;
        TextView nva_vechicleInfo;
        TextView nva_personInfo;
        TextView nva_cancel;
        TextView nav_emailid;
        TextView nva_versionname;
        View divider_three;
        View divider_seven;
        View divider_eight;
        View divider_four;
        View divider_five;
        View divider_nine;
        View divider_ten;
        View divider_eleven;
    }

    /**
     * The flag is matched against the SessionManager key constants, which must be compile-time
     * constants to serve as case labels. A flag that matches no case leaves the intent without
     * data when it is started.
     */
    private void goToBrowser(int flag) {
        browserIntent = new Intent(Intent.ACTION_VIEW);

        switch (flag) {
            case SessionManager.privacyPolicy:
                browserIntent.setData(Uri.parse(SessionManager.privacyPolicyUrl));
                break;

            case SessionManager.service:
                browserIntent.setData(Uri.parse(SessionManager.serviceUrl));
                break;

            case SessionManager.support:
                browserIntent.setData(Uri.parse(SessionManager.supportUrl));
                break;

            case SessionManager.event:
                browserIntent.setData(Uri.parse(SessionManager.eventUrl));
                break;

            // Unlike the other links, the traffic URL is read from SessionManager at call time
            // through mContext, so it can change between taps. It is logged, shown as a long
            // toast, then parsed.
            case SessionManager.trafficInfo:

                Log.e("TAG", "goToBrowser: " + SessionManager.getTrafficInfoUrl(mContext));
                Toast.makeText(mContext, SessionManager.getTrafficInfoUrl(mContext), Toast.LENGTH_LONG).show();
                browserIntent.setData(Uri.parse(SessionManager.getTrafficInfoUrl(mContext)));
                break;

        }

        // Both catch branches show the same dismiss-only dialog. Any failure to start the intent,
        // not only a missing browser app, is reported as "Browser not found."
        try {
            mContext.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // Uses the framework AlertDialog, unlike the androidx one that timeInterval builds.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
            builder.setTitle("Alert!");
            builder.setMessage("Browser not found.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
            builder.setTitle("Alert!");
            builder.setMessage("Browser not found.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
