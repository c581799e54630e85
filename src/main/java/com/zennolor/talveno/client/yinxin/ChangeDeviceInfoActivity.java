/*
 * Edits one stored camera entry: it shows the saved name and device id, and on save either renames
 * the entry in the local CameraModel store or, when the device has a session and the switch is on,
 * checks an old and a new 8-character password and sends a password-change request over that
 * session. onCreate must run first, because it registers the activity as the DCamAPI data listener
 * and resolves deviceHandle. onDestroy removes that registration. The three IDataFromCam callbacks
 * turn device events into Messages for the ChangePwdHandler, which handles the replies. The
 * sending flag blocks repeat requests while one is pending.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;
import com.stream.PacketHeader;

import java.util.Arrays;
import java.util.Map;

public class ChangeDeviceInfoActivity extends Activity implements
        View.OnClickListener, IDataFromCam, SlipButtonListener {
    /**
     * True between onResume and onPause, so it tells whether the screen is in the foreground.
     */
    boolean resumed;
    private TextView backButton;
    private TextView titleView;
    private TextView saveButton;
    private EditText nameEdit;
    private EditText devIdEdit;
    EditText pwdEdit;
    EditText newPwdEdit;
    SlipButton switchButton;
    /**
     * Map for the selected camera, read in onCreate only when the intent carries a position;
     * onClick takes its "dev_id" key as the database key.
     */
    Map deviceInfo;
    TextView connectHint;
    CameraModel deviceManager;
    private DCamAPI dcamApi;
    String newName;
    String newPwd;

    private CheckBox oldShowPwd = null;
    private CheckBox newShowPwd = null;

    /**
     * Mirrors the slip button; while it is false, save only renames the entry locally.
     */
    private boolean switchOn = false;

    /**
     * One parser is reused for every IO packet; it reads the 16-byte header in front of each body.
     */
    private PacketHeader packetParser = new PacketHeader();
    /**
     * Session id from CameraModel, or -1 when the device is not connected; any negative value
     * forces the local-only save path.
     */
    protected int deviceHandle = -1;
    protected int camHandle = -1;

    /**
     * Set once a password request has gone out; while it is true, further save taps only show a
     * toast.
     */
    boolean sending = false;

    @Override
    public int OnCallbackAVData(int dataType, byte[] pRawData, int nRawDataLen,
            int extra) {
        int ret = 0;
        // A negative length reports an error. It is forwarded as message 222, with the code in
        // arg1 and extra in arg2, instead of being handled in this callback.
        if (nRawDataLen < 0) {
            ret = -1;
            Message msg = handler.obtainMessage(222);
            msg.arg1 = nRawDataLen;
            msg.arg2 = extra;
            msg.sendToTarget();
        }
        return ret;
    }

    /**
     * Packets shorter than 16 bytes return 1 and post nothing, and a negative size posts error
     * message 222. Otherwise the header's message code becomes Message.what and the bytes after
     * the header are copied into obj. For example, a 40-byte packet yields a 24-byte body, while a
     * header-only 16-byte packet posts a null body.
     */
    @Override
    public int OnCallbackIOData(byte[] pIOData, int nIODataSize,
            int nSessionHandle) {
        int ret = 1;
        if (nIODataSize < 0) {
            ret = -1;
            Message msg = handler.obtainMessage(222);
            msg.arg1 = nIODataSize;
            msg.arg2 = nSessionHandle;
            msg.sendToTarget();
        } else {
            if (nIODataSize >= 16) {
                String loggerMsg = String.format(
                        "pIOData[0,1]=%d %d, nIODataSize=%d", pIOData[0] & 0xFF,
                        pIOData[1] & 0xFF, nIODataSize);
                System.out.println(loggerMsg);

                packetParser.parse(pIOData);

                byte[] body = null;
                int bodySize = nIODataSize - 16;
                if (bodySize > 0) {
                    body = new byte[bodySize];
                    System.arraycopy(pIOData, 16, body, 0, bodySize);
                }

                Message msg = handler.obtainMessage(packetParser.getMessageCode());
                msg.obj = body;
                msg.sendToTarget();
                ret = 0;
            }
        } // end if(nIODataSize >= 0)

        return ret;
    }

    /**
     * Works like the AV callback, except that the frame id goes into arg2.
     */
    @Override
    public int OnCallbackVData(byte frame_type, byte[] pRawData,
            int nRawDataLen, int frame_id) {
        int ret = 0;
        if (nRawDataLen < 0) {
            ret = -1;
            Message msg = handler.obtainMessage(222);
            msg.arg1 = nRawDataLen;
            msg.arg2 = frame_id;
            msg.sendToTarget();
        }
        return ret;
    }

    /**
     * A field initializer, so the handler exists before onCreate registers this activity for
     * callbacks that post to it.
     */
    Handler handler = new ChangePwdHandler(this);

    /**
     * The password fields are editable only while the switch is on, and switchOn then selects the
     * password-change path in onClick.
     */
    @Override
    public void onSwitchChanged(SlipButton btn, boolean checkState) {
        switchOn = checkState;
        if (checkState) {
            pwdEdit.setEnabled(true);
            newPwdEdit.setEnabled(true);
        } else {
            pwdEdit.setEnabled(false);
            newPwdEdit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            finish();
        } else if (saveButton == v) {
            String name = nameEdit.getText().toString().trim();

            // Local path: only cam_name is written, keyed by dev_id, and a count above zero from
            // updateCamera counts as success.
            if (deviceHandle < 0 || !switchOn) {
                String dev_id = (String) deviceInfo.get("dev_id");
                ContentValues values = new ContentValues();
                values.put("cam_name", name);
                int n = deviceManager.updateCamera(values, dev_id);
                if (n > 0) {
                    Toast.makeText(ChangeDeviceInfoActivity.this,
                            R.string.save_db_success, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(ChangeDeviceInfoActivity.this,
                            R.string.save_db_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                String newPwdText = newPwdEdit.getText().toString().trim();
                String oldPwd = pwdEdit.getText().toString().trim();

                // Checks run in this order: name, old password empty, old password illegal per
                // PasswordChecker, old password not exactly 8 characters, then the same three
                // checks on the new password. The first failure shows a toast and stops. For
                // example, "abc1234" fails the length check with pwd_more_than88.
                if ("".equals(name)) {
                    Toast.makeText(ChangeDeviceInfoActivity.this,
                            R.string.camera_name_not_empty, Toast.LENGTH_SHORT)
                            .show();
                } else if ("".equals(oldPwd)) {
                    Toast.makeText(ChangeDeviceInfoActivity.this,
                            R.string.pwd_not_empty, Toast.LENGTH_SHORT).show();
                } else if (PasswordChecker.isIllegal(oldPwd)) {
                    Toast.makeText(ChangeDeviceInfoActivity.this,
                            R.string.pwd__illegal, Toast.LENGTH_SHORT).show();
                } else if (oldPwd.length() != 8) {
                    Toast.makeText(ChangeDeviceInfoActivity.this,
                            R.string.pwd_more_than88, Toast.LENGTH_SHORT)
                            .show();
                } else if ("".equals(newPwdText)) {
                    Toast.makeText(ChangeDeviceInfoActivity.this,
                            R.string.pwd_not_empty, Toast.LENGTH_SHORT).show();
                } else if (PasswordChecker.isIllegal(newPwdText)) {
                    Toast.makeText(ChangeDeviceInfoActivity.this,
                            R.string.pwd__illegal, Toast.LENGTH_SHORT).show();
                } else if (newPwdText.length() != 8) {
                    Toast.makeText(ChangeDeviceInfoActivity.this,
                            R.string.pwd_more_than88, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // A tap while a request is pending returns before newPwd and newName are
                    // overwritten.
                    if (sending) {
                        Toast.makeText(ChangeDeviceInfoActivity.this,
                                R.string.sending_data, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        // Kept in fields so the values outlive this click.
                        newPwd = newPwdText;
                        newName = name;
                    }

                    byte[] data = new byte[32 * 2];
                    Arrays.fill(data, (byte) 0x0);

                    byte[] oldPwdBytes = oldPwd.getBytes();
                    byte[] newPwdBytes = newPwdText.getBytes();

                    if (oldPwdBytes.length <= 31) {
                        System.arraycopy(oldPwdBytes, 0, data, 0, oldPwdBytes.length);
                    }

                    if (newPwdBytes.length <= 31) {
                        System.arraycopy(newPwdBytes, 0, data, 32,
                                newPwdBytes.length);
                    }

                    // The strings are passed directly with the session handle; sending is set only
                    // after the call returns.
                    dcamApi.TALVENO_LiBSetDevPassword(deviceHandle, oldPwd, newPwdText);
                    sending = true;
                    Toast.makeText(ChangeDeviceInfoActivity.this,
                            R.string.sending_data, Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.change_device_info);
        deviceManager = CameraModel.getInstance(getApplicationContext());
        dcamApi = deviceManager.getCamApi();
        // Paired with unregIDataListener in onDestroy.
        deviceManager.getCamApi().regIDataListener(this);
        backButton = (TextView) findViewById(R.id.btn1);
        titleView = (TextView) findViewById(R.id.title);
        saveButton = (TextView) findViewById(R.id.btn2);

        backButton.setBackgroundResource(R.drawable.button_back_selector);
        backButton.setOnClickListener(this);
        saveButton.setBackgroundResource(R.drawable.button_save_selector);
        saveButton.setOnClickListener(this);
        Typeface typeface = deviceManager.getTypeface();
        titleView.setTypeface(typeface);
        titleView.setText(R.string.change_info1);
        nameEdit = (EditText) findViewById(R.id.cam_name);
        devIdEdit = (EditText) findViewById(R.id.devID);
        pwdEdit = (EditText) findViewById(R.id.pwd);
        newPwdEdit = (EditText) findViewById(R.id.new_pwd);
        switchButton = (SlipButton) findViewById(R.id.splitbutton);
        switchButton.setChangeListener(this);

        connectHint = (TextView) findViewById(R.id.connect_hint);

        oldShowPwd = (CheckBox) findViewById(R.id.old_show_pwd);
        newShowPwd = (CheckBox) findViewById(R.id.new_show_pwd);

        oldShowPwd.setOnCheckedChangeListener(new ShowPasswordListener(this));
        newShowPwd
                .setOnCheckedChangeListener(new ShowPasswordConfirmListener(
                        this));
        // Both password fields start masked.
        oldShowPwd.setChecked(false);
        newShowPwd.setChecked(false);

        Intent intent = getIntent();
        int position = intent.getIntExtra("position_of_data", -1);

        if (position != -1) {
            deviceInfo = deviceManager.getCamera(position);
            String name = (String) deviceInfo.get("cam_name");
            String did = (String) deviceInfo.get("dev_id");
            String devPwd = (String) deviceInfo.get("dev_pwd");
            nameEdit.setText(name);
            devIdEdit.setText(did);
            // The session id is read only for a connected device, and LibSethandle is called only
            // when that id is non-negative. When the device is offline the switch is disabled, so
            // only the local rename path can be reached.
            if (deviceManager.isConnected(did)) {
                deviceHandle = deviceManager.getSessionId(did);
                if (deviceHandle >= 0) {
                    dcamApi.TALVENO_LibSethandle(deviceHandle);
                }

                camHandle = deviceManager.getUserData(did);

                switchButton.setEnabled(true);

                connectHint.setText(R.string.connected_hint);
            } else {
                switchButton.setEnabled(false);
                connectHint.setText(R.string.disconnected_hint);
            }
        }

        // Disabled until the switch is turned on, whatever the connection state is.
        this.pwdEdit.setEnabled(false);
        this.newPwdEdit.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        deviceManager.getCamApi().unregIDataListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }
}
