/*
 * Runs a three-step wizard for reporting a personal accident. count holds the current step (0, 1
 * or 2). Back and Next move between steps, clearing the other steps' containers and inflating the
 * step's layout into its own LinearLayout. Each step wires its image buttons to phone calls or to
 * camera capture. The last step's send button builds an accident_info XML request from the stored
 * credentials, the accident type and the current GPS position, and hands it to AccidentAsyTask.
 * Captured photos return through onActivityResult and are saved as PNG files; the request built
 * here carries no image data.
 */
package com.raldedor.taxireader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.raldedor.asytask.AccidentAsyTask;
import com.raldedor.data.InternetConnection;
import com.raldedor.data.SDDir;
import com.raldedor.data.SessionManager;
import com.raldedor.data.ShowUserMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonAccidentActivity extends Activity {
    String Tag = getClass().getName();
    Context mContext;
    Button next, back;
    LinearLayout first_linearLayout, second_linearLayout, third_linearLayout;
    /**
     * Current wizard step: 0, 1 and 2 show the three layouts, -1 closes the activity, and 3 is
     * reached by pressing Finish.
     */
    int count = 0;
    /**
     * Request code for camera capture, matched again in onActivityResult.
     */
    int requestCodeIntent = 103;
    /**
     * Coordinates are refreshed from gpsTracker only at send time, so they stay 0.0 until the
     * first send.
     */
    double lat = 0.0;
    double lng = 0.0;
    GPSTracker gpsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_accident_xml);
        mContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Any failure during setup, such as building GPSTracker or a missing view id, is shown as
        // a toast and the activity closes.
        try {
            gpsTracker = new GPSTracker(mContext);
            back = (Button) findViewById(R.id.back);
            next = (Button) findViewById(R.id.next);
            first_linearLayout = (LinearLayout) findViewById(R.id.first_linearLayout);
            second_linearLayout = (LinearLayout) findViewById(R.id.second_linearLayout);
            third_linearLayout = (LinearLayout) findViewById(R.id.third_linearLayout);
            back.setOnClickListener(addBack);
            next.setOnClickListener(addNext);
            // count starts at 0 on every new instance, so the first step is always inflated here.
            if (count == 0) {
                setFirstData();
            }
        } catch (Exception e) {
            ShowUserMessage.showToastMessage(mContext, Tag + e.toString());
            finish();
        }
    }

    /**
     * Steps back one page. From count 2, the Next button's arrow and label are restored, the third
     * container is cleared and step two is inflated again. From count 1, the later containers are
     * cleared and step one is rebuilt.
     */
    View.OnClickListener addBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            count--;
            next.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.next, 0);
            next.setText(getResources().getString(R.string.next));
            // finish() does not return early, but no branch below matches -1, so nothing else is
            // inflated.
            if (count == -1) {
                finish();
            }
            if (count == 0) {
                if (second_linearLayout != null) {
                    second_linearLayout.removeAllViews();
                }
                if (third_linearLayout != null) {
                    third_linearLayout.removeAllViews();
                }
                setFirstData();
            }
            if (count == 1) {
                if (first_linearLayout != null) {
                    second_linearLayout.removeAllViews();
                }
                if (third_linearLayout != null) {
                    third_linearLayout.removeAllViews();
                }
                setSecondData();
            }
        }
    };
    /**
     * Steps forward one page. Going 0→1 clears step one and inflates step two. Going 1→2 clears
     * both earlier steps, switches the button to Finish and inflates step three.
     */
    View.OnClickListener addNext = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            count++;
            // The label is checked after the increment. On the last step count becomes 3, the
            // activity finishes, and neither branch below matches.
            if (next.getText().equals("Finish")) {
                finish();
            }
            if (count == 1) {
                if (first_linearLayout != null) {
                    first_linearLayout.removeAllViews();
                }
                setSecondData();
            }
            if (count == 2) {
                if (first_linearLayout != null) {
                    first_linearLayout.removeAllViews();
                }
                if (second_linearLayout != null) {
                    second_linearLayout.removeAllViews();
                }
                // This label is what the Finish check above looks for on the next tap. The icon is
                // removed to mark the final step.
                next.setText("Finish");
                next.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
                setThirdData();
            }
        }
    };
    /**
     * Attached to the send button on step three; it posts the accident report.
     */
    View.OnClickListener addPersonAccidentData = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendPersonAccidentData();
        }
    };
    /**
     * Both camera listeners share captureImage and one request code, so a returned photo cannot be
     * told apart by the step that took it.
     */
    View.OnClickListener addEvenFourCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            captureImage();
        }
    };
    View.OnClickListener addSeventThreeCamera = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            captureImage();
        }
    };
    /**
     * The step-nine and step-two buttons both dial the first_call resource number.
     */
    View.OnClickListener addNinePhone = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String First_Technical_Support = getResources().getString(
                    R.string.first_call);
            call(First_Technical_Support);
        }
    };
    View.OnClickListener addTwoPhone = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String First_Technical_Support = getResources().getString(
                    R.string.first_call);
            call(First_Technical_Support);

        }
    };
    View.OnClickListener addFourPhone = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String Second_Technical_support = getResources().getString(
                    R.string.second_call);
            call(Second_Technical_support);
        }
    };
    /**
     * Dials the company number kept in SessionManager rather than a resource string.
     */
    View.OnClickListener addFivePhone = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String CompanyPhone = SessionManager.getCompany_phone(mContext);
            call(CompanyPhone);
        }
    };

    /**
     * Without an output Uri, ACTION_IMAGE_CAPTURE returns only a small bitmap in the "data" extra,
     * which onActivityResult reads.
     */
    private void captureImage() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(camera, requestCodeIntent);

    }

    /**
     * Places a direct call when CALL_PHONE is granted. Otherwise it asks for the permission with
     * request code 101 and places no call on this tap. Other errors, such as having no app to
     * handle the intent, become a toast.
     */
    private void call(String phone) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            } else {

                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                101);
            }

        } catch (Exception e) {
            ShowUserMessage.showToastMessage(mContext, Tag + e.toString());
        }
    }

    /**
     * Reads the GPS position at send time and builds the request XML. User id and password are
     * escaped with htmlEncode; the accident type and coordinates are inserted as they are. With no
     * connection, only a toast is shown and nothing is queued.
     */
    private void sendPersonAccidentData() {
        lat = gpsTracker.getLatitude();
        lng = gpsTracker.getLongitude();
        String textData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<taxi version=\"1.0.0.0\">" + "<request>accident_info"
                + "</request>" + "<fileids><fileids id=\"user\">"
                + "<property name=\"user_id\">"
                + TextUtils.htmlEncode(SessionManager.getUser_Id(mContext)) + "</property>"
                + "<property name=\"password\">"
                + TextUtils.htmlEncode(SessionManager.getPassword(mContext)) + "</property>"
                + "<property name=\"accident_type\">"
                + SessionManager.person_accident + "</property>"
                + "<property name=\"location\">" + lat + "," + lng
                + "</property>" + "</fileids></fileids>" + "</taxi>";
        if (InternetConnection.isInternetOn(mContext)) {
            new AccidentAsyTask(mContext, new PersonAccidentListener(),
                    textData).execute();
        } else {
            ShowUserMessage.showToastMessage(mContext, mContext.getResources()
                    .getString(R.string.internet_connection));
        }
    }

    /**
     * Inflates step one with a null parent, so the root's layout params from XML are dropped. It
     * wires the three phone buttons and appends the view to first_linearLayout. Callers clear that
     * container first so views do not stack up.
     */
    public void setFirstData() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.first_personinfo_xml, null);
        ImageButton steptwoPhone = (ImageButton) view
                .findViewById(R.id.person_steptwo_phone);
        ImageButton stepfourPhone = (ImageButton) view
                .findViewById(R.id.person_stepfour_phone);
        ImageButton stepfivePhone = (ImageButton) view
                .findViewById(R.id.person_stepfive_phone);
        steptwoPhone.setOnClickListener(addTwoPhone);
        stepfourPhone.setOnClickListener(addFourPhone);
        stepfivePhone.setOnClickListener(addFivePhone);
        first_linearLayout.addView(view);
    }

    /**
     * Inflates step two with its camera and phone buttons into second_linearLayout.
     */
    private void setSecondData() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.second_personinfo, null);
        ImageButton stepSeventhreeCamera = (ImageButton) view
                .findViewById(R.id.person_stepseventhree_camera);
        ImageButton stepeNinePhone = (ImageButton) view
                .findViewById(R.id.person_stepnine_phone);
        stepSeventhreeCamera.setOnClickListener(addSeventThreeCamera);
        stepeNinePhone.setOnClickListener(addNinePhone);
        second_linearLayout.addView(view);
    }

    /**
     * Inflates step three with the send button and a camera button into third_linearLayout.
     */
    private void setThirdData() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.third_personinfo_xml, null);
        Button sendPersonAccidentData = (Button) view
                .findViewById(R.id.send_personaccidentData);
        ImageButton stepEleven = (ImageButton) view
                .findViewById(R.id.person_stepelevenfour_camera);
        sendPersonAccidentData.setOnClickListener(addPersonAccidentData);
        stepEleven.setOnClickListener(addEvenFourCamera);
        third_linearLayout.addView(view);
    }

    /**
     * Handles only results for requestCodeIntent that have RESULT_OK and a non-null intent.
     * Cancelled captures are ignored silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCodeIntent == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        File sdcardFile = SDDir.createSDCardDir();
                        File imgFileDir = SDDir.createImageSubDir(mContext,
                                sdcardFile);
                        // Names the file "<current millis>-<customer id>.png", so two photos taken
                        // within the same millisecond for one customer would share a name.
                        File imgFile = new File(imgFileDir,
                                System.currentTimeMillis() + "-"
                                        + SessionManager.getCustomer_Id(mContext)
                                        + ".png");
                        // try-with-resources closes the stream even if compress or flush throws.
                        // The exception is then turned into a toast by the catches below.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(
                                imgFile)) {
                            // PNG is lossless, so Bitmap.compress ignores the quality value 85 for
                            // this format.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 85,
                                    fileOutputStream);
                            fileOutputStream.flush();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ShowUserMessage.showToastMessage(mContext, Tag + e.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                        ShowUserMessage.showToastMessage(mContext, Tag + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Passed to AccidentAsyTask as its listener; onSuccess has an empty body, so a successful send
     * changes nothing on this screen.
     */
    public class PersonAccidentListener {
        public void onSuccess() {

        }
    }
}
