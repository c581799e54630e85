// Stand-in for the vendor P2P library and the cameras behind com.p2p.DCamAPI's natives, as a
// Robolectric shadow; the cameras it knows are read from stubs/cameras.txt.
package stubs;

import com.p2p.DCamAPI;
import com.p2p.Info;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(DCamAPI.class)
public class ShadowDCamAPI {

    /**
     * One line of stubs/cameras.txt (its fields by key) and whether the camera is online.
     */
    static class Camera {
        final Map<String, String> data = new LinkedHashMap<String, String>();
        volatile boolean online = true;
    }

    /**
     * A connection: its camera, and the DCamAPI and userData that callbacks for it carry.
     */
    static class Session {
        final Camera camera;
        final DCamAPI api;
        volatile int userData;

        Session(Camera camera, DCamAPI api) {
            this.camera = camera;
            this.api = api;
        }
    }

    /**
     * Cameras by id.
     */
    static Map<String, Camera> cameras = load();

    /**
     * Sessions by handle; handles start at 1.
     */
    static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
    static final AtomicInteger nextHandle = new AtomicInteger(1);

    @RealObject
    DCamAPI api;

    static Map<String, Camera> load() {
        Map<String, Camera> map = new LinkedHashMap<String, Camera>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/cameras.txt"), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                Camera camera = new Camera();
                for (String field : line.trim().split("\\s+")) {
                    int eq = field.indexOf('=');
                    camera.data.put(field.substring(0, eq), field.substring(eq + 1));
                }
                map.put(camera.data.get("id"), camera);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }

    /**
     * Robolectric calls this after each test: the cameras come back as in the file, with no sessions.
     */
    @Resetter
    public static void reset() {
        sessions.clear();
        nextHandle.set(1);
        cameras = load();
    }

    /**
     * Puts a camera on or off line; sessions to an offline camera count as lost.
     */
    public static void setOnline(String id, boolean online) {
        cameras.get(id).online = online;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int TALVENO_Lib_Init(int state_callback, byte[] reserved) {
        return DCamAPI.ERR_DCAM_SUCCESSFUL;
    }

    /**
     * The app passes the device password and its length as mac and retryCount; the id matches
     * in any case.
     */
    @Implementation
    protected int TALVENO_LibConnect(int udpPort, int osType, byte[] devId, int devIdLen, byte[] mac, int retryCount,
                                     int timeoutSecond) {
        Camera camera = cameras.get(new String(devId, 0, devIdLen).toUpperCase());
        if (camera == null) {
            return DCamAPI.ERR_DCAM_INVALID_ID;
        }
        if (!camera.online) {
            return DCamAPI.ERR_DCAM_DEVICE_NOT_ONLINE;
        }
        if (!camera.data.get("pwd").equals(new String(mac, 0, retryCount))) {
            return DCamAPI.ERR_DCAM_WRONG_PASSWORD;
        }
        int handle = nextHandle.getAndIncrement();
        sessions.put(handle, new Session(camera, api));
        return handle;
    }

    /**
     * Called as (session handle, userData).
     */
    @Implementation
    protected void TALVENO_Lib_set_cb(int handle, int userData) {
        Session session = sessions.get(handle);
        if (session != null) {
            session.userData = userData;
        }
    }

    @Implementation
    protected int TALVENO_LibSethandle(int handle) {
        return DCamAPI.ERR_DCAM_SUCCESSFUL;
    }

    @Implementation
    protected int TALVENO_LiB_checkStatus(int handle) {
        Session session = sessions.get(handle);
        return session != null && session.camera.online ? DCamAPI.ERR_DCAM_SUCCESSFUL : -1;
    }

    @Implementation
    protected int TALVENO_LibDisconnect(int handle) {
        return sessions.remove(handle) != null ? DCamAPI.ERR_DCAM_SUCCESSFUL : DCamAPI.ERR_DCAM_INVALID_SESSION_HANDLE;
    }

    /**
     * Every online camera answers the search.
     */
    @Implementation
    protected Info[] TALVENO_LibSearchData(int id) {
        List<Info> found = new ArrayList<Info>();
        for (Camera camera : cameras.values()) {
            if (camera.online) {
                found.add(new Info(camera.data.get("id")));
            }
        }
        return found.toArray(new Info[0]);
    }
}
