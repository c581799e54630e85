/*
 * Lets the user enter a camera name, device id and password, or fill the id from a search screen,
 * and saves them as a new camera record. Pressing save runs the checks in a fixed order and stops
 * at the first failure with a single toast, so only one problem is reported per press. When all
 * checks pass, the record is inserted and the screen closes with a result telling the caller how
 * the insert went.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.DCamAPI;

import java.util.ArrayList;

public class AddDeviceActivity extends Activity implements View.OnClickListener {
    private TextView backButton;
    private TextView titleView;
    private TextView saveButton;

    private EditText cameraNameInput;
    private EditText deviceIdInput;
    private EditText passwordInput;
    private View goSearchView;

    CameraModel cameraModel;
    private DCamAPI camApi;
    ArrayList<String> existingIds = null;
    private ProgressDialog progressDialog = null;

    Handler handler = new AddDeviceHandler(this);

    String cameraName = null;
    String deviceId = null;
    String password = null;

    /* 判断输入设备id是否含非法字符 */
    private boolean hasIllegalChar(String devId) {
        // Returns true at the first character outside ASCII digits, letters and hyphen; for
        // example "AB-12_3" stops at the underscore, and an empty string returns false.
        boolean value = false;

        char[] id = devId.toCharArray();

        for (char ch : id) {

            if (('0' <= ch && ch <= '9')
                    || (ch == '-')
                    || ('a' <= ch && ch <= 'z')
                    || ('A' <= ch && ch <= 'Z')) {
                continue;
            } else {
                value = true;
                break;
            }
        }
        return value;
    }

    private boolean isAlreadyAdded(String deviceId) {
        // The normalised id list is built on the first call and then reused, so this check does
        // not see records added later in this activity's life.
        if (existingIds == null) {
            ArrayList<String> ids = cameraModel.getDevIds();
            ArrayList<String> tmpIds = new ArrayList<String>();
            for (String id : ids) {
                String tmpId = id.toLowerCase().replaceAll("-", "");
                tmpIds.add(tmpId);
            }
            existingIds = tmpIds;
        }
        boolean result = false;
        // Ids are compared lowercase with hyphens removed, so "AB-CD" and "abcd" count as the same
        // device.
        String tmpDeviceId = deviceId.toLowerCase().replaceAll("-", "");

        for (String id : existingIds) {
            if (id.equals(tmpDeviceId)) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5: request code of the device search screen
        if (5 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The search screen can ask this screen to close as well; otherwise its chosen id
                // fills both the id and the name fields.
                boolean exit = data.getBooleanExtra("flags", false);
                if (exit) {
                    finish();
                } else {
                    String devId = data.getStringExtra("dev_id");
                    deviceIdInput.setText(devId);
                    cameraNameInput.setText(devId);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (goSearchView == view) {
            Intent intent = new Intent(this, SearchDevicesActivity.class);
            // Must match the request code tested in onActivityResult, or the chosen id is ignored.
            this.startActivityForResult(intent, 5);
        } else if (backButton == view) {
            finish();
        } else if (saveButton == view) {

            /*判断信息是否填写完整*/
            cameraName = cameraNameInput.getText().toString().trim();
            deviceId = deviceIdInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            if ("".equals(cameraName)) {
                Toast.makeText(this, R.string.camera_name_not_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if ("".equals(deviceId)) {
                Toast.makeText(this, R.string.device_id_not_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            /*判断设备id是否合法*/
            if (deviceId.length() != 17) {
                Toast.makeText(this, R.string.device_id_len, Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only with exactly 17 characters, hyphens included, since the trimmed length
            // was checked first.
            if (hasIllegalChar(deviceId)) {
                Toast.makeText(this, R.string.device_id_illegal, Toast.LENGTH_SHORT).show();
                return;
            }
            // Checked before the password, so a duplicate id is reported even when the password is
            // also empty.
            if (isAlreadyAdded(deviceId)) {

                Toast.makeText(this, R.string.device_id_added, Toast.LENGTH_SHORT).show();

                return;
            }

            /* 判断设备密码是否合法 */
            if ("".equals(password)) {
                Toast.makeText(this, R.string.pwd_not_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // Applied before the length limit, so an over-long password with an illegal character
            // gets the illegal-password message.
            boolean illegal = PasswordChecker.isIllegal(password);
            if (illegal) {
                Toast.makeText(this, R.string.pwd__illegal, Toast.LENGTH_SHORT).show();
                return;
            }
            // Together with the empty check, only trimmed passwords of 1 to 31 characters pass.
            if (password.length() > 31) {
                Toast.makeText(this, R.string.pwd_more_than31, Toast.LENGTH_SHORT).show();
                return;
            }


            ContentValues values = new ContentValues();
            values.put("cam_name", cameraName);
            values.put("dev_id", deviceId);
            values.put("dev_pwd", password);

            /*数据库插入一条摄像头信息*/
            long rowId = CameraModel.getInstance(getApplicationContext()).insertCamera(values);
            // A non-negative row id gives RESULT_OK and anything else gives RESULT_CANCELED; the
            // screen closes in both cases.
            if (rowId >= 0) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED, new Intent());
            }

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_device);

        this.cameraModel = CameraModel.getInstance(getApplicationContext());
        this.camApi = cameraModel.getCamApi();

        backButton = (TextView) findViewById(R.id.btn1);
        titleView = (TextView) findViewById(R.id.title);
        saveButton = (TextView) findViewById(R.id.btn2);

        backButton.setBackgroundResource(R.drawable.button_back_selector);
        backButton.setOnClickListener(this);
        saveButton.setBackgroundResource(R.drawable.button_save_selector);
        saveButton.setOnClickListener(this);

        titleView.setTypeface(cameraModel.getTypeface());
        titleView.setText(R.string.add_device);

        goSearchView = findViewById(R.id.go_search);
        goSearchView.setOnClickListener(this);
        cameraNameInput = (EditText) findViewById(R.id.camera_name);
        deviceIdInput = (EditText) findViewById(R.id.devID);
        passwordInput = (EditText) findViewById(R.id.pwd);
        // The normaliser runs on a new background thread rather than the UI thread, and nothing
        // waits for it.
        Runnable joinName = new DeviceNameNormalizer(this);
        new Thread(joinName).start();
    }

}
