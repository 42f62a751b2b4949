/*
 * Runs a two-step wizard for reporting a vehicle accident. count is 0 on the first page and 1 on
 * the second. The Next and Back buttons swap which of the two LinearLayouts holds an inflated
 * page. Page one offers a camera button and two call buttons. Page two offers two camera buttons
 * and a send button that builds an accident_info XML request with the stored credentials, the
 * vehicle accident type and the current GPS position, and passes it to AccidentAsyTask. Photos
 * from any camera button come back through onActivityResult and are saved as PNG files only.
 */
package com.raldedor.taxireader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.raldedor.asytask.AccidentAsyTask;
import com.raldedor.data.InternetConnection;
import com.raldedor.data.SDDir;
import com.raldedor.data.SessionManager;
import com.raldedor.data.ShowUserMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VehicleAccidentActivity extends Activity {
    /**
     * Read only when sending, to fill the location property.
     */
    GPSTracker gpsTracker;
    String Tag = getClass().getName();
    LinearLayout vechile_linearlayout_first, vechile_linearlayout_second;
    Button next, back;
    /**
     * 0 and 1 are the two pages, -1 closes the activity after Back, and 2 is reached by pressing
     * Finish.
     */
    int count = 0;
    /**
     * Shared by every camera button and checked in onActivityResult.
     */
    int requestCodeIntent = 103;
    double lat = 0.0;
    double lng = 0.0;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_accident_xml);
        mContext = this;
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gpsTracker = new GPSTracker(mContext);
        vechile_linearlayout_first = (LinearLayout) findViewById(R.id.vechile_linearlayout_first);
        vechile_linearlayout_second = (LinearLayout) findViewById(R.id.vechile_linearlayout_second);
        back = (Button) findViewById(R.id.back);
        next = (Button) findViewById(R.id.next);
        back.setOnClickListener(addBack);
        next.setOnClickListener(addNext);
        // Always true for a new instance, so page one is shown on entry.
        if (count == 0) {
            setFirstVechileInfo();
        }
    }

    /**
     * Moves back one page. From count 1 the button is reset to its Next label and arrow, page two
     * is removed and page one is inflated again. From count 0 the activity finishes.
     */
    View.OnClickListener addBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            count--;
            next.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.next, 0);
            next.setText(getResources().getString(R.string.next));
            if (count == -1) {
                finish();
            }
            if (count == 0) {
                vechile_linearlayout_second.removeAllViews();
                setFirstVechileInfo();
            }
        }
    };
    View.OnClickListener addNext = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Incremented before the label test, so pressing Finish on page two makes count 2. The
            // activity finishes and the count == 1 branch is skipped.
            count++;
            if (next.getText().equals("Finish")) {
                finish();
            }
            // Going from page one to page two changes the button to Finish and removes its icon,
            // which is the state the label test above relies on.
            if (count == 1) {
                next.setText("Finish");
                next.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
                vechile_linearlayout_first.removeAllViews();
                setSecondVechileInfo();
            }
        }
    };
    View.OnClickListener addVechileSevenCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            captureImage();
        }
    };
    View.OnClickListener addVechileEightCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            captureImage();
        }
    };
    /**
     * Bound to the send button on page two.
     */
    View.OnClickListener addVechileSendData = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            callAccidentInfo();
        }
    };

    /**
     * Samples latitude and longitude at send time and builds the request. User id and password are
     * escaped with htmlEncode, while the accident type and coordinates go in as they are. Without
     * a connection it only shows a toast.
     */
    private void callAccidentInfo() {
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
                + SessionManager.vehicle_accident + "</property>"
                + "<property name=\"location\">" + lat + "," + lng
                + "</property>" + "</fileids></fileids>" + "</taxi>";
        if (InternetConnection.isInternetOn(mContext)) {
            new AccidentAsyTask(mContext, new VehicleAccidentListener(),
                    textData).execute();

        } else {
            ShowUserMessage.showToastMessage(mContext, mContext.getResources()
                    .getString(R.string.internet_connection));
        }
    }

    /**
     * With no output Uri, the camera app returns a small bitmap in the "data" extra.
     */
    private void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, requestCodeIntent);

    }

    /**
     * Starts ACTION_CALL with no permission check. If CALL_PHONE is not granted, startActivity
     * throws SecurityException, which lands in the catch and is shown as a toast.
     */
    private void call(String phone) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            startActivity(callIntent);
        } catch (Exception e) {
            ShowUserMessage.showToastMessage(mContext, Tag + e.toString());
        }
    }

    View.OnClickListener addVechileCameraTwo = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            captureImage();
        }
    };
    /**
     * Dials the first_call resource number.
     */
    View.OnClickListener addVechilePhoneFive = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String First_Technical_Support = getResources().getString(
                    R.string.first_call);
            call(First_Technical_Support);
        }
    };
    /**
     * Dials the company number stored in SessionManager.
     */
    View.OnClickListener addVechilePhoneSix = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String CompanyPhone = SessionManager.getCompany_phone(mContext);
            call(CompanyPhone);
        }
    };

    /**
     * Inflates page one with a null parent and wires its camera and two phone buttons. The view is
     * appended, so callers clear the container beforehand.
     */
    private void setFirstVechileInfo() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.vehicle_accident_first_xml, null);
        ImageButton vechileCameraTwo = (ImageButton) view
                .findViewById(R.id.vehicleinfo_camera_two);
        ImageButton vechilePhoneFive = (ImageButton) view
                .findViewById(R.id.vehicleinfo_phone_five);
        ImageButton vechilePhoneSix = (ImageButton) view
                .findViewById(R.id.vehicleinfo_phone_six);
        vechileCameraTwo.setOnClickListener(addVechileCameraTwo);
        vechilePhoneFive.setOnClickListener(addVechilePhoneFive);
        vechilePhoneSix.setOnClickListener(addVechilePhoneSix);
        vechile_linearlayout_first.addView(view);
    }

    /**
     * Inflates page two, wiring both camera buttons to captureImage and the send button to
     * callAccidentInfo.
     */
    private void setSecondVechileInfo() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.vehicle_accident_second_xml,
                null);
        ImageButton vechile_Seven = (ImageButton) view
                .findViewById(R.id.vehicleinfo_camera_seven);
        ImageButton vehicle_Eight = (ImageButton) view
                .findViewById(R.id.vehicleinfo_camera_eight);
        Button sendVechileData = (Button) view.findViewById(R.id.send_vechileData);
        vechile_Seven.setOnClickListener(addVechileSevenCamera);
        vehicle_Eight.setOnClickListener(addVechileEightCamera);
        sendVechileData.setOnClickListener(addVechileSendData);
        vechile_linearlayout_second.addView(view);
    }

    /**
     * Only successful captures with a non-null result intent are saved; cancelled or other results
     * are ignored.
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
                        // Builds a file name from the current time in milliseconds and the
                        // customer id, for example "<millis>-<customerId>.png".
                        File imgFile = new File(imgFileDir,
                                System.currentTimeMillis() + "-"
                                        + SessionManager.getCustomer_Id(mContext)
                                        + ".png");
                        // The stream is closed even when compress or flush fails, and the failure
                        // is reported through a toast.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(
                                imgFile)) {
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
     * Listener handed to AccidentAsyTask; onSuccess is empty, so this screen takes no action after
     * a successful send.
     */
    public class VehicleAccidentListener {
        public void onSuccess() {

        }
    }
}
