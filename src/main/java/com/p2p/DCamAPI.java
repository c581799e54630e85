/*
 * Binds Java to two native libraries. Most members are native calls that take a session handle and
 * return an int status, and the error constants name the negative codes. The class also keeps an
 * ordered list of IDataFromCam listeners. The three public OnCallback methods pass each received
 * video, I/O or audio block to every registered listener in registration order. They hold the
 * list's lock while doing so, so registration changes wait until a dispatch finishes.
 */
package com.p2p;

import java.util.LinkedList;

public class DCamAPI {
    public static int ms_verAPI = 0;

    static {
        try {
            // Runs once, when the class is first used. If either library fails to load, the error
            // is only printed and the class still initialises; native methods whose code is in a
            // missing library then throw UnsatisfiedLinkError when called.
            System.loadLibrary("PPPP_API");
            System.loadLibrary("pptest");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("loadLibrary DCamAPIs lib," + e.getMessage());
        }
    }

    /**
     * Registered listeners in dispatch order; every read and change of this list happens while
     * synchronised on the list itself, which also serves as the lock.
     */
    private LinkedList<IDataFromCam> m_listener;

    /**
     * Starts with an empty listener list; the static block has already loaded the native libraries
     * before any instance exists.
     */
    public DCamAPI() {
        m_listener = new LinkedList<IDataFromCam>();
    }

    public native int DCAM_SendData(int handle, byte type, st_AVDataInfo info, byte[] data, int length);

    public native int DCAM_SendIOCtrl2(int handle, int cmd, byte[] data, int length);

    public native int DCAM_SendIOCtrl3(int handle, int cmd, byte[] data, int length);

    public native int DCAM_SendIOCtrl4(int handle, int cmd, byte[] data, int length);

    public native SEARCH_RESP[] DCAM_SearchInLAN(int[] image, int[] timeoutSeparate, int timeout);

    public native int TALVENO_LiB_checkStatus(int handle);

    /**
     * The device id and mac go in as byte arrays with an explicit id length, so raw id bytes are
     * passed rather than a String.
     */
    public native int TALVENO_LibConnect(int udpPort, int osType, byte[] devId, int devIdLen, byte[] mac, int retryCount,
                                       int timeoutSecond);

    public native int TALVENO_LibDisconnect(int handle);

    public native int TALVENO_LibOpenVideo(int handle);

    public native int TALVENO_LibOpenAudio(int handle);

    public native int TALVENO_LibStopVideo(int handle);

    public native int TALVENO_LibStopAudio(int handle);

    public native int TALVENO_Lib_Init(int state_callback, byte[] reserved);

    public native int TALVENO_LibStartSpeak(int cmd_type, short step);

    public native int TALVENO_LibSendTalkData(int channel_id, byte[] data, int data_len, int time_stamp_sec,
                                            int time_stamp_msec, int flush_last);

    public native int TALVENO_LibStopSpeak(int cmd_handle);

    public native int TALVENO_LibPlayBack_DownLoadStartVideo(int group, int arg1, byte[] arg2, int arg3);

    public native int TALVENO_LibPlayBack_DownLoadStopVideo(int group, int arg1, byte[] arg2, int arg3);

    public native int TALVENO_Send(int arg0, int arg1, byte[] arg2, int arg3, int arg4, int arg5);

    public native void TALVENO_Lib_set_cb(int packetSize, int callback);

    public native int TALVENO_testsend();

    public native int TALVENO_LibSethandle(int handle);

    public native int TALVENO_LiBBookingCleanTime(int handle, int cmd_type, byte[] language, byte[] bookInformation,
                                                int bookNum, int minute, int second, int timeout, int booktime_len, int sec, int errno);

    public native int TALVENO_LiBSetTimeZone(int handle, int timezone);

    public native int TALVENO_LiBSetTimeFromPhone(int handle, int month, int day, int week, int hour, int minute,
                                                int second, int country);

    public native int TALVENO_LiBGetTimeFromPhone(int handle, int zhModel, int month, int day, int hour, int week,
                                                int minute, int second);

    public native int TALVENO_LiBGetBookingCleanTime(int handle);

    public native int TALVENO_LiBGetChargeType(int handle);

    public native int TALVENO_LiBGetBatteryCapacity(int handle);

    public native int TALVENO_LiBGetSysVer(int handle);

    public native int TALVENO_LiBGetEtc2(int handle);

    public native int TALVENO_LiBSetDevPassword(int handle, String oldPassword, String newPassword);

    public native int TALVENO_LiBListWifi(int handle);

    public native int TALVENO_LiBSetWifi(int handle, int wifiMode, String wifiConfig, String wifiPassword, int security);

    public native int TALVENO_LiBSetDevTimezone(int handle, int timezone);

    public native int TALVENO_LiBSetDeviceAutoUpdate(int handle, String updateURL);

    public native int TALVENO_LiBGetDevParameter(int handle, int param);

    /**
     * 获取LiB 与机器通讯的版本号 .
     */
    public native int TALVENO_LiBInquireMachineVersion(int handle);

    public native int TALVENO_LiBRecordPlaycontrol(int handle, int cmd_type, int speed, int step, char year, char month,
                                                 char day, char hour, char minute, char second, int reserved);

    /**
     * 设备开关设置
     */
    public native int TALVENO_LiBSetDevParameter(int handle, int paramIndex, byte value1, byte value2, byte value3,
                                               byte value4, byte value5);

    /**
     * Overloaded on the last parameter: a byte argument selects this version and a char argument
     * selects the next one.
     */
    public native int TALVENO_LiBGetStatus(int handle, int paramIndex, byte value);

    public native int TALVENO_LiBGetStatus(int handle, int paramIndex, char value);

    public native int TALVENO_LiBPtzCommand(int handle, byte ptzCmd, int speed, int controlTimeout, int userId);

    public native Info[] TALVENO_LibSearchData(int id);

    /**
     * Appends the listener unless it is null or already present; presence is tested with equals,
     * so a listener equal to one already registered is not added twice.
     */
    public void regIDataListener(IDataFromCam listener) {
        synchronized (this.m_listener) {
            if (listener != null && !this.m_listener.contains(listener)) {
                this.m_listener.addLast(listener);
            }
        }
    }

    /**
     * Removes only the first entry that is the same object, compared with ==. A null listener, an
     * empty list or an unknown listener leaves the list unchanged.
     */
    public void unregIDataListener(IDataFromCam listener) {
        synchronized (this.m_listener) {
            if (listener != null && !this.m_listener.isEmpty()) {
                for (int i = 0; i < this.m_listener.size(); ++i) {
                    if (this.m_listener.get(i) == listener) {
                        this.m_listener.remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Always returns 0. Listener return values are discarded, and with no listeners registered the
     * data goes nowhere.
     */
    public int OnCallbackVData(byte type, byte[] data, int size, int userData) {
        synchronized (this.m_listener) {
            for (int i = 0; i < this.m_listener.size(); ++i) {
                this.m_listener.get(i).OnCallbackVData(type, data, size, userData);
            }

            return 0;
        }
    }

    public void OnCallbackIOData(byte[] data, int size, int userData) {
        synchronized (this.m_listener) {
            for (int i = 0; i < this.m_listener.size(); ++i) {
                this.m_listener.get(i).OnCallbackIOData(data, size, userData);
            }
        }
    }

    /**
     * Same fan-out as the other two callbacks and under the same lock, so a slow listener delays
     * every later listener and any thread trying to register or unregister.
     */
    public void OnCallbackAVData(int dataType, byte[] data, int size, int userData) {
        synchronized (this.m_listener) {
            for (int i = 0; i < this.m_listener.size(); ++i) {
                this.m_listener.get(i).OnCallbackAVData(dataType, data, size, userData);
            }
        }
    }

    public final static byte DATATYPE_VIDEO = 0x00;
    public final static byte DATATYPE_AUDIO = 0x01;

    /**
     * Zero is the only success value; every failure constant below is negative, so a sign test
     * tells the named codes apart from success.
     */
    public final static int ERR_DCAM_SUCCESSFUL = 0;

    //API INIT/UNINIT ERROR CODE
    public final static int ERR_DCAM_NOT_INITIALIZED = -1;
    public final static int ERR_DCAM_ALREADY_INITIALIZED = -2;
    public final static int ERR_DCAM_TIME_OUT = -3;
    public final static int ERR_DCAM_INVALID_ID = -4;
    public final static int ERR_DCAM_INVALID_PARAMETER = -5;
    public final static int ERR_DCAM_DEVICE_NOT_ONLINE = -6;
    public final static int ERR_DCAM_FAIL_TO_RESOLVE_NAME = -7;
    public final static int ERR_DCAM_INVALID_PREFIX = -8;
    public final static int ERR_DCAM_ID_OUT_OF_DATE = -9;
    public final static int ERR_DCAM_NO_RELAY_SERVER_AVAILABLE = -10;

    public final static int ERR_DCAM_INVALID_SESSION_HANDLE = -11;
    public final static int ERR_DCAM_SESSION_CLOSED_REMOTE = -12;
    public final static int ERR_DCAM_SESSION_CLOSED_TIMEOUT = -13;
    public final static int ERR_DCAM_SESSION_CLOSED_CALLED = -14;
    public final static int ERR_DCAM_REMOTE_SITE_BUFFER_FULL = -15;
    public final static int ERR_DCAM_USER_LISTEN_BREAK = -16;
    public final static int ERR_DCAM_MAX_SESSION = -17;
    public final static int ERR_DCAM_UDP_PORT_BIND_FAILED = -18;
    public final static int ERR_DCAM_USER_CONNECT_BREAK = -19;
    public final static int ERR_DCAM_SESSION_CLOSED_INSUFFICIENT_MEMORY = -20;
    /**
     * A second range begins here at -501 and runs without gaps to -504, separate from the -1 to
     * -20 range above.
     */
    public final static int ERR_DCAM_FAIL_CREATE_THREAD = -501;

    public final static int ERR_DCAM_REACH_MAX_CONN_NUM = -502;
    public final static int ERR_DCAM_WRONG_PASSWORD = -503;
    public final static int ERR_DCAM_RECV_DATA_NOT_READY = -504;

    /* 设备相机数据错误 */
    public final static int ER_ANDROID_NULL = -5001;
}
