package com.zennolor.talveno.client.yinxin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import app.debug.DebugLog;
import com.decoder.util.SpeexCodec;
import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;
import com.talveno.client.yinxin.a.CameraDatabaseHelper;
import com.stream.PacketHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton holding the cached camera table, the per device P2P connection state and the status
 * strings; it also receives the P2P data callbacks.
 */
public class CameraModel implements com.p2p.IDataFromCam {

	/** Singleton instance */
	private static CameraModel instance = null;

	/**
	 * Supplies user data values for devices not in the table; allocUserData increments before
	 * returning, so the first value handed out is 10001.
	 */
	private static int idCounter = 10000;

	/** Camera record list */
	List cameraList;

	/** Flag indicates camera database has been modified */
	boolean dirty = false;

	/* favorite camera marker */
	private boolean hasFavorite = false;

	private Map favoriteCamera = null;

	/* application context */
	Context context;

	private CameraDatabaseHelper dbHelper;

	/* Camera p2p control API */
	DCamAPI camApi;

	/* connected camera id set */
	private Set connectedDevs = Collections.synchronizedSet(new HashSet());

	/* pending connection attempt set */
	private Set pendingDevs = Collections.synchronizedSet(new HashSet());

	/* cid->session id map */
	private Map sessionIds = Collections.synchronizedMap(new HashMap());

	/* cid->user data map */
	Map userDataIds = Collections.synchronizedMap(new HashMap());

	/** Background util thread control flag */
	boolean running = true;

	/* header parser for IO data */
	protected PacketHeader frameParser = new PacketHeader();

	/* UI message handler */
	Handler handler = new CameraMessageHandler(this);

	/* connection status map */
	private Map statusMap = Collections.synchronizedMap(new HashMap());

	private Typeface typeface;

	private MediaPlayer player;

	/* data update listener */
	CameraListener listener;

	/**
	 * Private: create only through getInstance. The libraries are set up before the database
	 * helper and the font are created.
	 */
	private CameraModel(Context context) {
		this.context = context;

		// This also starts the polling thread; cameraList stays null until loadCameras runs, and
		// the poll methods check for that.
		initLibrary();

		dbHelper = new CameraDatabaseHelper(this.context);
		long start = System.currentTimeMillis();
		String fontPath = "fonts/entsani.ttf";
		typeface = Typeface.createFromAsset(this.context.getAssets(), fontPath);
		long end = System.currentTimeMillis();
		System.out.println("Spend " + (end - start) + " ms");
	}

	/**
	 * Play the given audio source, stop any active player.
	 * 
	 * @param last
	 *            active player
	 * @param context
	 *            activity context
	 * @param resource
	 *            audio resource id
	 * @return new player instance
	 */
	private MediaPlayer playSound(MediaPlayer last, Context context, int resource) {
		/* release previous one if any */
		if (last != null) {
			// The previous player is released before a new one is created, so at most one player
			// from this method holds resources.
			last.release();
		}

		/* create new media player */
		last = MediaPlayer.create(context, resource);
		last.start();

		// On completion the listener only requests a garbage collection; the player is released by
		// the next playSound call.
		last.setOnCompletionListener(new GcCompletionListener(this));
		return last;
	}

	/**
	 * Returns the singleton instance, creating it on first use.
	 * 
	 * @param context
	 *            activity context
	 * @return an CameraModel instance
	 */
	public static CameraModel getInstance(Context context) {
		// The first caller's context is kept for the life of the singleton; context arguments on
		// later calls are ignored.
		if (instance == null)
			synchronized (CameraModel.class) {
				if (instance == null)
					instance = new CameraModel(context);
			}
		return instance;
	}

	/**
	 * Returns if network connection is available.
	 * 
	 * @return true if connected, false for otherwise.
	 * 
	 */
	boolean isNetworkAvailable(Context context) {
		// True as soon as any network reports connected, whatever its type; false when the service
		// or the list is missing.
		boolean result = false;

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo[] infos = manager.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo ni : infos) {
					if (ni.isConnected()) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Initializes SPEEX audio library, P2P library and polling thread.
	 * 
	 * @see #release
	 */
	private void initLibrary() {
		int nRet = 0;

		/* initialize audio codec engine */
		SpeexCodec.my_speex_dec_init(SpeexCodec.MODE, 8000);
		// The decoder and encoder use the same mode at 8000 Hz; release destroys both.
		SpeexCodec.my_speex_enc_init(SpeexCodec.MODE, 8000);

		/* Initialize CAM-API engine */
		this.camApi = new DCamAPI();
		// The result is only logged; a failure code does not stop listener registration or the
		// polling thread.
		nRet = this.camApi.TALVENO_Lib_Init(1, "EFGBFFBJKFJMGAJGEEHOFAEPHNNHHANMHMFGBJCAAGJCLOLCDOAICBOMGKLLJFLJAOMILJDNOLMABKCOJMMI".getBytes());
		Log.e("e", "TALVENO_Lib_Init = " + nRet);
		// Routes P2P callbacks to the OnCallback methods of this object; release unregisters it.
		this.camApi.regIDataListener(this);

		/* launch connection polling thread */
		new Thread(new StatusPollTask(this)).start();

		/* launch upgrade check thread */
		new Thread(new UpgradeCheckTask(this)).start();

	}

	/**
	 * Disconnect cameras and release resources
	 * 
	 * @see #initLibrary()
	 */
	private void release() {
		// Cleared first so the polling loop exits at its next check instead of reconnecting
		// devices while they are being disconnected.
		this.running = false;
		disconnectAll();
		this.camApi.unregIDataListener(this);
		SpeexCodec.my_speex_enc_destroy();
		SpeexCodec.my_speex_dec_destroy();

	}

	/**
	 * Marks every camera that is not yet connected as 'Connecting' and
	 * notifies the listener.
	 * 
	 * Updates the cache and display.
	 */
	private void refreshStatuses() {
		// Only devices in the loaded list change; a device showing the connected string keeps it,
		// and every other device becomes connecting.
		if (this.cameraList != null) {
			String statusConnected = this.context.getString(R.string.connected);
			String statusConnecting = this.context.getString(R.string.connecting);

			for (Iterator it = this.cameraList.iterator(); it.hasNext();) {
				Map camera = (Map) it.next();
				String devId = (String) camera.get("dev_id");
				String value = (String) this.statusMap.get(devId);

				/* check if already connected */
				if (value != null && value.equals(statusConnected)) {
					continue;
				}

				this.statusMap.put(devId, statusConnecting);
			}

			if (this.listener != null) {

				this.listener.onChanged();
			}
		}
	}

	/**
	 * Reads the contents of the camera table into memory cache.
	 * 
	 * Entries are read into Map nodes within the list, each Map node
	 * represents a single record. The favorite camera, if any, is remembered.
	 */
	final void loadCameras() {
		// Favorite state is reset on each load; if several rows have favorite == 1, the last row
		// read wins.
		this.hasFavorite = false;
		this.favoriteCamera = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("TableCameras");
		Cursor cursor = builder.query(this.dbHelper.getReadableDatabase(), null, null, null, null, null, null);
		// A new list is filled and swapped in at the end, so readers of cameraList never see a
		// half-filled list.
		List tempList = Collections.synchronizedList(new ArrayList());
		int idPos = cursor.getColumnIndex("_id");
		int nameColumnIndex = cursor.getColumnIndex("cam_name");
		int did_PosColumnIndex = cursor.getColumnIndex("dev_id");
		int pwd_PosColumnIndex = cursor.getColumnIndex("dev_pwd");
		int ap_ssidPosColumnIndex = cursor.getColumnIndex("dev_ap_ssid");
		int ap_pwdPosColumnIndex = cursor.getColumnIndex("dev_ap_pwd");
		int wifi_ssidPosColumnIndex = cursor.getColumnIndex("wifi_ssid");
		int wifi_pwdPosColumnIndex = cursor.getColumnIndex("wifi_pwd");
		int dev_typePosColumnIndex = cursor.getColumnIndex("dev_type");
		int product_typePosColumnIndex = cursor
				.getColumnIndex("product_type");

		int favoritePosColumnIndex = cursor.getColumnIndex("favorite");
		int snapshot1ColumnIndex = cursor.getColumnIndex("snapshot1");
		if (cursor.moveToFirst()) {
			do {
				Map rowMap = new HashMap();

				int id = cursor.getInt(idPos);
				String name = cursor.getString(nameColumnIndex);
				String did = cursor.getString(did_PosColumnIndex);
				String pwd = cursor.getString(pwd_PosColumnIndex);
				String ap_ssid = cursor.getString(ap_ssidPosColumnIndex);
				String ap_pwd = cursor.getString(ap_pwdPosColumnIndex);
				String wifi_ssid = cursor.getString(wifi_ssidPosColumnIndex);
				String wifi_pwd = cursor.getString(wifi_pwdPosColumnIndex);
				int dev_type = cursor.getInt(dev_typePosColumnIndex);
				int product_type = cursor.getInt(product_typePosColumnIndex);
				int favorite = cursor.getInt(favoritePosColumnIndex);
				// The map is stored as favorite before it is filled; the puts below fill that same
				// map.
				if (favorite == 1) {
					this.hasFavorite = true;
					this.favoriteCamera = rowMap;
				}
				byte[] shot = cursor.getBlob(snapshot1ColumnIndex);

				// Map keys differ from column names for the access point fields (dev_ap_ssid
				// becomes ap_ssid), so read rows by the map keys.
				rowMap.put("_id", id);
				rowMap.put("cam_name", name);
				rowMap.put("dev_id", did);
				rowMap.put("dev_pwd", pwd);
				rowMap.put("ap_ssid", ap_ssid);
				rowMap.put("ap_pwd", ap_pwd);
				rowMap.put("wifi_ssid", wifi_ssid);
				rowMap.put("wifi_pwd", wifi_pwd);
				rowMap.put("dev_type", dev_type);
				rowMap.put("product_type", product_type);
				rowMap.put("favorite", favorite);
				rowMap.put("snapshot1", shot);
				tempList.add(rowMap);

			} while (cursor.moveToNext());
		}
		cursor.close();

		this.cameraList = tempList;
	}


	@Override
	public int OnCallbackAVData(int dataType, byte[] data, int size, int pUserFlag) {

		// A non-positive size means the session dropped: the device mapped to pUserFlag is
		// disconnected and -1 is returned.
		if (size <= 0) {
			DebugLog.logError("", "OnCallbackAVData");
			onDisconnected(pUserFlag);
			return -1;
		}
		return 0;
	}

	@Override
	public int OnCallbackIOData(byte[] data, int size, int pUserFlag) {

		if (size <= 0) {
			onDisconnected(pUserFlag);
			return -1;
		}

		/* shorter than the 16 byte header */
		if (size < 16) {
			// Data shorter than the 16 byte header is acknowledged with 1 and not parsed.
			return 1;
		}

		String tbuf = String
				.format("pIOData[0,1]=%d %d, nIODataSize=%d",
						data[0] & 0xFF,
						data[1] & 0xFF, size);
		System.out.println(tbuf);

		/* get data header */
		this.frameParser.parse(data);

		/* get payload */
		int psize = size - 16;
		// For example, a size of 20 gives a 4 byte payload copied from data[16..19]; a size of
		// exactly 16 leaves buf null.
		byte[] buf = null;
		if (psize > 0) {
			buf = new byte[psize];
			System.arraycopy(data, 16, buf, 0, psize);
		}

		// A command 17 payload holds a 2 byte alarm id at offset 0 and a status byte at offset 2,
		// so it needs at least 3 bytes.
		if (this.frameParser.getMessageCode() == 17) {
			if (buf == null || buf.length < 3) {
				return 1;
			}

			short alarm_id = ByteUtil.toShort(buf, 0);
			int alarm_stat = buf[2] & 0xFF;

			/* doorbell */
			if (alarm_id == 3) {
				if (alarm_stat == 1) {
					this.handler.obtainMessage(88, pUserFlag, 0).sendToTarget();
				}
				return 0;
			}

		}

		return 0;
	}

	@Override
	public int OnCallbackVData(byte frameType, byte[] data, int size, int pUserFlag) {

		if (size <= 0) {

			onDisconnected(pUserFlag);
			return -1;
		}

		return 0;
	}

	/**
	 * Updates the camera row with the given device id.
	 * 
	 * @param values
	 *            field, value map for new values
	 * @param did
	 *            device id
	 * @return number of lines modified
	 * 
	 * @see #loadCameras()
	 */
	public int updateCamera(ContentValues values, String did) {
		// Matches on dev_id, so every row with that id is updated; dirty is set only when a row
		// changed, and that lets RefreshTask reload the cache.
		SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
		String table = "TableCameras";
		String whereClause = "dev_id = ?";
		String[] whereArgs = { did };
		int ret = writableDatabase.update(table, values, whereClause,
				whereArgs);
		if (ret > 0) {
			this.dirty = true;
		}
		return ret;
	}

	/**
	 * Returns the user data value used to map P2P callbacks to a device. A
	 * known camera uses its table row id, otherwise a new value is allocated.
	 * 
	 * @param did
	 *            Device ID
	 * @return user data value
	 * 
	 * @see #loadCameras()
	 */
	public int allocUserData(String did) {
		/* try existing camera avoiding duplicates */
		if (cameraList != null) {
			// A camera in the table reuses its _id as user data, so the same device gets the same
			// value on every connection.
			for (int i = 0; i < cameraList.size(); i++) {
				Map camInfo = (Map) cameraList.get(i);
				String didString = (String) camInfo.get("dev_id");
				if (did.equals(didString)) {
					return (Integer) camInfo.get("_id");
				}
			}
		}

		// The lock is the model instance while the counter is static; this holds only because
		// getInstance creates a single CameraModel.
		synchronized (this) {
			CameraModel.idCounter += 1;
			return CameraModel.idCounter;
		}
	}

	/**
	 * Inserts a camera row.
	 * 
	 * @param values
	 *            field, value map of the new row
	 * @return row id of the new row, -1 on error
	 */
	public long insertCamera(ContentValues values) {
		SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
		String table = "TableCameras";
		long newRowId = writableDatabase.insert(table, null, values);
		// insert returns -1 on failure, so only a positive row id marks the cache dirty.
		if (newRowId > 0) {
			this.dirty = true;
		}
		return newRowId;
	}

	/**
	 * @return typeface loaded from the assets
	 */
	public Typeface getTypeface() {
		return this.typeface;
	}

	/**
	 * Returns camera map at given position.
	 * 
	 * @return camera record map
	 */
	public Map getCamera(int position) {
		// Null before the first load; position must lie within the list size.
		if (this.cameraList == null) {
			return null;
		}

		return (Map) this.cameraList.get(position);
	}

	/**
	 * Sets data update listener
	 * 
	 * @param listener
	 *            new data listener
	 */
	public void setListener(CameraListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets connection info for the provided Camera.
	 * 
	 * @param did
	 *            camera id
	 * @param nSess
	 *            session id
	 * @param pUserFlag
	 *            user data
	 */
	public synchronized void markConnected(String did, int nSess, int pUserFlag) {
		// All three maps change under the model lock, the same lock removeConnection takes, so
		// neither method sees a partly written entry.
		this.connectedDevs.add(did);
		this.sessionIds.put(did, nSess);
		this.userDataIds.put(did, pUserFlag);
	}

	/**
	 * Sets connection status for given camera.
	 * 
	 * @param devId
	 *            camera id
	 * @param status
	 *            connection message
	 */
	public void setStatus(String devId, String status) {
		this.statusMap.put(devId, status);
	}

	/**
	 * Enumerates cameras and connects to each one if not yet. Used in camera
	 * status polling thread, should be called periodically.
	 * 
	 * @param forceNotify
	 *            unused
	 */
	public void pollConnections(boolean forceNotify) {
		/* update cameras and display */
		refreshStatuses();

		/* try connection for each camera */
		if (cameraList != null) {
			// Each pass starts one connect thread and one status check thread per camera;
			// ConnectTask returns at once for devices that are connected or pending.
			for (Iterator it = cameraList.iterator(); it.hasNext();) {
				Map camera = (Map) it.next();
				String devId = (String) camera.get("dev_id");
				String pwd = (String) camera.get("dev_pwd");
				connect(devId, pwd);
				checkStatus(devId);
			}

		}

	}

	/**
	 * Finds the device whose user data equals pUserFlag, drops its connection and marks it
	 * disconnected. Returns pUserFlag when a device matched, otherwise -1.
	 */
	public synchronized int onDisconnected(int pUserFlag) {
		String deviceId = null;
		int matchedUserData = -1;
		// Iterate over all mapping set
		for (Iterator it = this.userDataIds.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			int userData = ((Integer) entry.getValue()).intValue();
			if (userData == pUserFlag) {
				deviceId = (String) entry.getKey();
				matchedUserData = ((Integer) entry.getValue()).intValue();
				break;
			}
		}

		if (deviceId != null) {
			removeConnection(deviceId);
			String message = this.context.getString(R.string.disconnected);
			setStatus(deviceId, message);

			if (this.listener != null) {
				this.listener.onChanged();
			}

		}

		return matchedUserData;
	}

	/**
	 * A null where clause updates every row in the table.
	 */
	public int updateAllCameras(ContentValues values) {
		SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
		String table = "TableCameras";
		String whereClause = null;
		String[] whereArgs = null;
		int num = writableDatabase.update(table, values, whereClause,
				whereArgs);
		if (num > 0) {

			this.dirty = true;
		}
		return num;
	}

	/**
	 * @param deviceID
	 *            device id
	 * @return connection status message of the device
	 */
	public String getStatus(String deviceID) {
		return (String) this.statusMap.get(deviceID);
	}

	/**
	 * Enumerates connection table and disconnects each one.
	 * 
	 */
	public void disconnectAll() {
		/* iterate over a copy, removeConnection modifies the map */
		for (Iterator it = new HashMap(this.sessionIds).entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			int sessionId = ((Integer) entry.getValue()).intValue();
			// Negative ids mean no session. An entry is removed only when the library disconnect
			// returns non-negative, so a failed disconnect stays in the maps.
			if (sessionId >= 0) {
				int ret = this.camApi.TALVENO_LibDisconnect(sessionId);
				if (ret >= 0) {
					String did = (String) entry.getKey();
					removeConnection(did);
				}
			}
		}

	}

	/**
	 * Starts a new thread on every call; the task itself skips devices that are connected or
	 * pending.
	 */
	public void connect(String deviceId, String password) {
		ConnectTask task = new ConnectTask(this, deviceId, password);
		new Thread(task).start();
	}

	/**
	 * true forces a reload even when the cache is not dirty.
	 */
	public void refreshCameras(boolean forceReload) {
		RefreshTask task = new RefreshTask(this, forceReload);

		new Thread(task).start();
	}

	public DCamAPI getCamApi() {
		return this.camApi;
	}

	public void checkStatus(String devId) {
		ConnectionStatusTask task = new ConnectionStatusTask(this, devId);

		new Thread(task).start();
	}

	public void closeDevice(String devId) {
		// getSessionId returns -1 for an unknown device, so nothing happens then.
		int sessionId = getSessionId(devId);
		if (sessionId >= 0) {
			int ret = this.camApi.TALVENO_LibDisconnect(sessionId);
			if (ret >= 0) {
				removeConnection(devId);
			}
		}
	}

	/**
	 * @return true if a favorite camera was found while loading
	 */
	public boolean hasFavorite() {
		return hasFavorite;
	}

	/**
	 * Deletes the camera row with the given device id.
	 * 
	 * @param did
	 *            device id
	 * @return number of rows deleted
	 */
	public int deleteDevice(String did) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table = "TableCameras";
		String whereClause = "dev_id = ?";
		String[] whereArgs = { did };
		int num = db.delete(table, whereClause, whereArgs);
		if (num > 0) {
			dirty = true;
		}
		return num;
	}

	/**
	 * Accessor methods
	 * 
	 * 
	 * @return Map of favorite Camera
	 */
	public Map getFavorite() {

		return this.favoriteCamera;
	};

	/**
	 * Returns device ids of all devices.
	 * 
	 * @return arraylist of device ids
	 */
	public ArrayList getDevIds() {
		// Reads the table directly rather than cameraList, so it includes writes that have not
		// been reloaded yet.
		ArrayList didList = new ArrayList();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String tabName = "TableCameras";
		builder.setTables(tabName);
		Cursor cursor = builder.query(dbHelper.getReadableDatabase(), null, null,
				null, null, null, null);
		int did_PosColumnIndex = cursor.getColumnIndex("dev_id");
		if (cursor.moveToFirst()) {
			do {
				String did = cursor.getString(did_PosColumnIndex);
				didList.add(did);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return didList;
	}

	/**
	 * Checks if device is currently connected.
	 * 
	 * @param devId
	 *            device id
	 * @return connection status
	 */
	public boolean isConnected(String devId) {
		// Locks the synchronized set itself, the same monitor its own methods use.
		synchronized (connectedDevs) {
			return connectedDevs.contains(devId);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Stops polling, disconnects every camera and destroys the codecs when the model is
		// finalized.
		release();
		DebugLog.logError("e", "Model finalize .............");
		super.finalize();
	}

	/**
	 * Remove connection for the specified device from cache. Used in connection
	 * polling thread.
	 * 
	 * @param devId
	 *            device id
	 */
	public synchronized void removeConnection(String devId) {
		this.connectedDevs.remove(devId);
		this.sessionIds.remove(devId);
		this.userDataIds.remove(devId);
	}

	/**
	 * Returns P2P session id for given device id. Used in P2P query and control
	 * functions.
	 * 
	 * @param devId
	 *            device id
	 * @return P2P id
	 */
	public int getSessionId(String devId) {
		synchronized (sessionIds) {
			Integer id = (Integer) sessionIds.get(devId);
			// -1 means there is no session for this device.
			return (id != null) ? id : -1;
		}
	}

	/**
	 * Returns P2P user data for given device id. Used in P2P function callbacks
	 * 
	 * @param did
	 *            device id
	 * @return P2P id
	 */
	public int getUserData(String did) {
		synchronized (userDataIds) {
			Integer id = (Integer) userDataIds.get(did);
			int intValue;
			if (id != null) {
				intValue = id.intValue();
			} else {
				intValue = -1;
			}
			Log.i("CamID", "Model getConncetedUserFlag=" + intValue);
			return intValue;
		}
	}

	/**
	 * Add device id to pending connections.
	 * 
	 * @param devId
	 *            device id
	 */
	public void addPending(String devId) {
		synchronized (pendingDevs) {
			pendingDevs.add(devId);
		}
	}

	/**
	 * Check if connection for device id is pending.
	 * 
	 * @param devId
	 *            device id
	 * @return connection status
	 */
	public boolean isPending(String devId) {
		synchronized (pendingDevs) {
			return pendingDevs.contains(devId);
		}
	}

	/**
	 * Remove connection for device from pending tasks. All connection tasks
	 * should remove device id from pending list after the attempt completed.
	 * 
	 * @param devId
	 *            device id
	 */
	public void removePending(String devId) {
		// ConnectTask clears the pending entry after every attempt, whether it succeeded or
		// failed.
		synchronized (pendingDevs) {
			pendingDevs.remove(devId);
		}
	}

}
