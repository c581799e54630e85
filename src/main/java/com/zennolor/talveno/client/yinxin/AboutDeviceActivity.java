/*
 * Shows device information for the camera at the list position passed in the intent. On creation
 * it registers itself as a listener on the shared camera API. When the device has an open session,
 * it calls two query methods on it. The replies and any library errors come back through the
 * IDataFromCam callbacks, which only turn them into handler messages for processing elsewhere. The
 * registration made in onCreate must be matched by the unregistration in onDestroy.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;
import com.stream.PacketHeader;

import java.util.Map;

public class AboutDeviceActivity extends Activity implements View.OnClickListener, IDataFromCam {

    private TextView backButton;
    private TextView titleView;
    private CameraModel cameraModel;
    private DCamAPI camApi;
    TextView fmverView;
    TextView networkModeView;
    TextView ssidView;
    /**
     * Reused for every incoming I/O block; each parse overwrites its fields.
     */
    private PacketHeader frameAssembler = new PacketHeader();
    protected int sessionHandle = -1;
    private int position = -1;
    private String devId = null;
    protected int userDataId = -1;
    boolean resumed = false;

    Handler handler = new AboutDeviceHandler(this);

    @Override
    public int OnCallbackAVData(int dataType, byte[] data, int size, int extra) {
        // Negative sizes carry error codes. They are forwarded unchanged in arg1, with the extra
        // value in arg2.
        if (size < 0) {
            // 222: library error message
            Message msg = this.handler.obtainMessage(222);
            msg.arg1 = size;
            msg.arg2 = extra;
            msg.sendToTarget();
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int OnCallbackIOData(byte[] data, int size, int extra) {
        // Returns -1 for an error code and 0 when a message was posted. It returns 1 when the
        // block is under 16 bytes, and that block is dropped.
        int err = 1;
        if (size < 0) {
            Message msg = this.handler.obtainMessage(222);
            msg.arg1 = size;
            msg.arg2 = extra;
            msg.sendToTarget();
            return -1;
        } else {
            err = 1;
        }
        // 16-byte header followed by the message body
        if (size >= 16) {
            String str = String.format("pIOData[0,1]=%d %d, nIODataSize=%d", data[0] & 255,
                    data[1] & 255, size);
            System.out.println(str);
            frameAssembler.parse(data);
            // For example, a 24-byte block yields an 8-byte body, and a block of exactly 16 bytes
            // posts a null body.
            int bodySize = size - 16;
            byte[] bodydata = null;
            if (bodySize > 0) {
                bodydata = new byte[bodySize];
                System.arraycopy(data, 16, bodydata, 0, bodySize);
            }
            // The message's what field is the header's message code, so the handler picks its case
            // by that code.
            Message msg_result = this.handler.obtainMessage(frameAssembler.getMessageCode());
            msg_result.obj = bodydata;
            msg_result.sendToTarget();
            err = 0;
        }
        return err;
    }

    @Override
    public int OnCallbackVData(byte channel, byte[] data, int size, int extra) {
        if (size < 0) {
            Message msg = this.handler.obtainMessage(222);
            msg.arg1 = size;
            msg.arg2 = extra;
            msg.sendToTarget();
            return -1;
        } else {
            return 0;
        }

    }

    @Override
    public void onClick(View view) {
        if (backButton == view) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_device);

        this.cameraModel = CameraModel.getInstance(getApplicationContext());
        camApi = cameraModel.getCamApi();
        camApi.regIDataListener(this);

        findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
        backButton = (TextView) findViewById(R.id.btn1);
        titleView = (TextView) findViewById(R.id.title);
        backButton.setBackgroundResource(R.drawable.button_back_selector);
        titleView.setTypeface(cameraModel.getTypeface());
        titleView.setText("---");
        backButton.setOnClickListener(this);
        fmverView = (TextView) findViewById(R.id.fmver);
        networkModeView = (TextView) findViewById(R.id.network_mode);
        ssidView = (TextView) findViewById(R.id.ssid);

        Intent intent = getIntent();
        // A missing extra gives -1, which skips all setup and leaves the title showing the
        // placeholder.
        int position = intent.getIntExtra("position_of_data", -1);

        if (position != -1) {
            this.position = position;

            Map camera = cameraModel.getCamera(position);
            devId = (String) camera.get("dev_id");
            titleView.setText(this.getString(R.string.abouts));
            // A negative session id means no open session, so neither query is sent.
            int sessionHandle = cameraModel.getSessionId(devId);
            if (sessionHandle >= 0) {
                this.sessionHandle = sessionHandle;
                // Passes the session handle to the library before the two query calls that follow.
                camApi.TALVENO_LibSethandle(this.sessionHandle);
                userDataId = cameraModel.getUserData(devId);
                this.camApi.TALVENO_LiBGetSysVer(sessionHandle);
                this.camApi.TALVENO_LiBGetEtc2(sessionHandle);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The API keeps this activity in its listener list until it is removed here.
        camApi.unregIDataListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // resumed is true only between onResume and onPause.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;


    }

}
