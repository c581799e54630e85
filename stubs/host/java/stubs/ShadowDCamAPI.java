// Stand-in for the vendor P2P library and the cameras behind com.p2p.DCamAPI's natives, as a
// Robolectric shadow; the cameras it knows are read from stubs/cameras.txt. Each session answers
// from a thread of its own, after the request call has returned, and streams video (jcodec H.264)
// and audio (JSpeex) chunks while they are on.
package stubs;

import com.p2p.DCamAPI;
import com.p2p.Info;
import com.p2p.st_AVDataInfo;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

@Implements(DCamAPI.class)
public class ShadowDCamAPI {

    /**
     * Milliseconds between stream chunks: 5 video frames a second, an I-frame each second, and
     * 10 Speex frames of 20 ms in each audio chunk.
     */
    static final int TICK = 200;
    static final int SPEEX_FRAMES = TICK / 20;

    /**
     * Bytes of one narrowband Speex frame at quality 8, the size the app's talk thread sends.
     */
    static final int SPEEX_FRAME = 38;

    /**
     * Recordings in one 35 reply.
     */
    static final int PAGE = 2;

    /**
     * One line of stubs/cameras.txt (its fields by key, which also hold the state the app
     * changes), whether the camera is online, the last motion command and whether someone talks.
     */
    public static class Camera {
        public final Map<String, String> data = new ConcurrentHashMap<String, String>();
        public volatile boolean online = true;
        public volatile int motion = -1;
        public volatile boolean talking;

        String get(String key) {
            return data.getOrDefault(key, "");
        }

        int num(String key) {
            return Integer.parseInt(data.getOrDefault(key, "0"));
        }

        void set(String key, int value) {
            data.put(key, String.valueOf(value));
        }

        /**
         * The comma separated items of a field, each split at the separators; for aps each is
         * {ssid, bssid, channel, encryption}.
         */
        List<String[]> items(String key, String separators) {
            List<String[]> list = new ArrayList<String[]>();
            for (String item : get(key).split(",")) {
                if (!item.isEmpty()) {
                    list.add(item.split(separators));
                }
            }
            return list;
        }

        /**
         * The recordings on the SD card, each {hour, minute, second, length in seconds}; the
         * camera has them on every day it is asked for.
         */
        List<int[]> records() {
            List<int[]> list = new ArrayList<int[]>();
            for (String[] record : items("records", "[:/]")) {
                list.add(Arrays.stream(record).mapToInt(Integer::parseInt).toArray());
            }
            return list;
        }
    }

    /**
     * A connection: its camera, the DCamAPI and userData that callbacks for it carry, the thread
     * that sends them, and what it streams.
     */
    static class Session {
        final Camera camera;
        final DCamAPI api;
        volatile int userData;
        final ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.DiscardPolicy());
        final long start = System.currentTimeMillis();
        volatile boolean video;
        volatile boolean audio;
        volatile int[] playing;
        volatile boolean paused;
        volatile int played;
        H264Encoder encoder;
        Picture picture;
        int frames;
        final SpeexEncoder speex = new SpeexEncoder();
        final SpeexDecoder talk = new SpeexDecoder();
        int samples;

        Session(Camera camera, DCamAPI api) {
            this.camera = camera;
            this.api = api;
            speex.init(0, 8, 8000, 1);
            talk.init(0, 8000, 1, true);
            exec.scheduleWithFixedDelay(() -> tick(this), TICK, TICK, TimeUnit.MILLISECONDS);
        }

        int time() {
            return (int) (System.currentTimeMillis() - start);
        }
    }

    /**
     * Cameras by id.
     */
    public static Map<String, Camera> cameras = load();

    /**
     * Sessions by handle; handles start at 1.
     */
    static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
    static final AtomicInteger nextHandle = new AtomicInteger(1);

    /**
     * Speex frames of talk the app has sent and the stand-in has decoded.
     */
    public static final AtomicInteger talkFrames = new AtomicInteger();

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
                camera.online = !camera.get("online").equals("0");
                map.put(camera.data.get("id"), camera);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }

    /**
     * The cameras come back as in the file, with no sessions and their threads stopped. Tests
     * call it after each test: Robolectric calls no resetter of a shadow named in
     * robolectric.properties.
     */
    @Resetter
    public static void reset() {
        for (Session session : sessions.values()) {
            session.exec.shutdownNow();
        }
        sessions.clear();
        nextHandle.set(1);
        talkFrames.set(0);
        cameras = load();
    }

    /**
     * Puts a camera on or off line; its open sessions are then lost: the app hears -12 and
     * checkStatus answers -1.
     */
    public static void setOnline(String id, boolean online) {
        Camera camera = cameras.get(id);
        camera.online = online;
        for (Map.Entry<Integer, Session> entry : sessions.entrySet()) {
            Session session = entry.getValue();
            if (!online && session.camera == camera) {
                sessions.remove(entry.getKey());
                session.exec.execute(() -> session.api.OnCallbackIOData(null, DCamAPI.ERR_DCAM_SESSION_CLOSED_REMOTE,
                        session.userData));
                session.exec.shutdown();
            }
        }
    }

    /**
     * Sends an unsolicited IO message from the camera on each of its sessions, e.g. 17 (3, 0, 1)
     * for a knock at the door.
     */
    public static void send(String id, int code, byte... payload) {
        for (Session session : sessions.values()) {
            if (session.camera == cameras.get(id)) {
                reply(session, code, payload);
            }
        }
    }

    /**
     * A 16-byte header (code, subtype, kind, payload length, timestamp; little endian) and the
     * payload.
     */
    static byte[] packet(int code, int subtype, int kind, int time, byte[] payload) {
        ByteBuffer buffer = ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(0, (short) code).put(3, (byte) subtype).put(4, (byte) kind).putInt(8, payload.length)
                .putInt(12, time).position(16);
        return buffer.put(payload).array();
    }

    static void reply(Session session, int code, byte... payload) {
        session.exec.execute(() -> {
            byte[] message = packet(code, 0, 0, 0, payload);
            session.api.OnCallbackIOData(message, message.length, session.userData);
        });
    }

    /**
     * Copies a string into a NUL padded field of at most 63 bytes.
     */
    static void put(byte[] buffer, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, buffer, offset, Math.min(bytes.length, 63));
    }

    /**
     * Runs every TICK on the session's thread: sends what is on, and ends a played recording.
     */
    static void tick(Session session) {
        int[] record = session.playing;
        boolean play = record != null && !session.paused;
        if (session.video || play) {
            byte[] chunk = videoFrame(session);
            session.api.OnCallbackAVData(0, chunk, chunk.length, session.userData);
        }
        if (session.audio || play) {
            byte[] chunk = audioChunk(session);
            session.api.OnCallbackAVData(1, chunk, chunk.length, session.userData);
        }
        if (play && (session.played += TICK) >= record[3] * 1000) {
            session.playing = null;
            reply(session, 37, (byte) 4, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        }
    }

    /**
     * One H.264 frame of a moving gradient, 320x240, or 640x480 once resolution 2 is set; a new
     * size starts a new encoder, so the next frame is an I-frame with SPS and PPS.
     */
    static byte[] videoFrame(Session session) {
        int width = session.camera.num("res") == 2 ? 640 : 320;
        if (session.picture == null || session.picture.getWidth() != width) {
            session.picture = Picture.create(width, width * 3 / 4, ColorSpace.YUV420J);
            session.encoder = H264Encoder.createH264Encoder();
            session.encoder.setKeyInterval(1000 / TICK);
        }
        byte[] luma = session.picture.getPlaneData(0);
        for (int i = 0; i < luma.length; i++) {
            luma[i] = (byte) (i % width + i / width + session.frames * 8);
        }
        session.frames++;
        EncodedFrame frame = session.encoder.encodeFrame(session.picture, ByteBuffer.allocate(luma.length * 2));
        ByteBuffer data = frame.getData();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return packet(1, frame.isKeyFrame() ? 0 : 1, 0, session.time(), bytes);
    }

    /**
     * SPEEX_FRAMES Speex frames of a 440 Hz tone; kind is the size of one frame.
     */
    static byte[] audioChunk(Session session) {
        byte[] bytes = new byte[SPEEX_FRAMES * 64];
        int length = 0;
        short[] pcm = new short[160];
        for (int f = 0; f < SPEEX_FRAMES; f++) {
            for (int i = 0; i < pcm.length; i++, session.samples++) {
                pcm[i] = (short) (8000 * Math.sin(session.samples * 2 * Math.PI * 440 / 8000));
            }
            session.speex.processData(pcm, 0, pcm.length);
            length += session.speex.getProcessedData(bytes, length);
        }
        return packet(3, 0, length / SPEEX_FRAMES, session.time(), Arrays.copyOf(bytes, length));
    }

    /**
     * The 160-byte ETC2 record: AP SSID, network mode, device and product type, the router's
     * encryption (as the camera sees that network) and SSID.
     */
    static byte[] etc2(Camera camera) {
        byte[] record = new byte[160];
        put(record, 0, camera.get("ssid"));
        record[84] = (byte) camera.num("mode");
        record[85] = (byte) camera.num("devtype");
        record[86] = (byte) camera.num("product");
        for (String[] ap : camera.items("aps", "/")) {
            if (ap[0].equals(camera.get("router"))) {
                record[95] = Byte.parseByte(ap[3]);
            }
        }
        put(record, 96, camera.get("router"));
        return record;
    }

    /**
     * One 6 reply: BSSID at 12, SSID at 30, channel at 96, encryption at 100.
     */
    static byte[] accessPoint(String[] ap) {
        byte[] record = new byte[101];
        put(record, 12, ap[1]);
        put(record, 30, ap[0]);
        ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN).putInt(96, Integer.parseInt(ap[2]));
        record[100] = Byte.parseByte(ap[3]);
        return record;
    }

    /**
     * Sets what flag d[0] names (2 resolution d[4], 8 contrast d[6], 16 brightness d[7]) and
     * answers 31 with the flag and 0, or 1 for a flag naming none of them.
     */
    static void setParameter(Session session, byte[] d) {
        int flag = d[0] & 0xff;
        if ((flag & 2) != 0) {
            session.camera.set("res", d[4]);
        }
        if ((flag & 8) != 0) {
            session.camera.set("contrast", d[6] & 0xff);
        }
        if ((flag & 16) != 0) {
            session.camera.set("brightness", d[7] & 0xff);
        }
        reply(session, 31, (byte) flag, (byte) ((flag & 26) != 0 ? 0 : 1));
    }

    static void getParameter(Session session, int param) {
        reply(session, 33, (byte) param, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) session.camera.num("contrast"), (byte) session.camera.num("brightness"));
    }

    /**
     * Answers 34 with the recordings whose time of day lies in the asked range, PAGE to a 35
     * reply, dated the asked start day; the last reply has the end flag.
     */
    static void listRecords(Session session, byte[] d) {
        int from = (d[5] & 0xff) * 3600 + (d[6] & 0xff) * 60 + (d[7] & 0xff);
        int to = (d[13] & 0xff) * 3600 + (d[14] & 0xff) * 60 + (d[15] & 0xff);
        List<int[]> found = new ArrayList<int[]>();
        for (int[] record : session.camera.records()) {
            int time = record[0] * 3600 + record[1] * 60 + record[2];
            if (time >= from && time <= to) {
                found.add(record);
            }
        }
        int index = 0;
        do {
            int count = Math.min(PAGE, found.size() - index);
            ByteBuffer page = ByteBuffer.allocate(16 + 16 * count).order(ByteOrder.LITTLE_ENDIAN);
            page.putInt(found.size()).put((byte) count).put((byte) (index + count == found.size() ? 1 : 0))
                    .put((byte) index).put((byte) 0);
            for (int i = 0; i < count; i++) {
                int[] record = found.get(index + i);
                page.position(16 + 16 * i);
                page.put(d, 0, 5).put((byte) record[0]).put((byte) record[1]).put((byte) record[2]);
            }
            reply(session, 35, page.array());
            index += count;
        } while (index < found.size());
    }

    /**
     * 36: code 0 plays the recording at the time in d[13..15], 1 pauses, 2 resumes, 3 stops;
     * answers 37 with the code and 0, or 1 when there is no such recording.
     */
    static void playback(Session session, byte[] d) {
        int code = d[0] & 0xff | (d[1] & 0xff) << 8;
        if (code == 0) {
            session.playing = null;
            session.played = 0;
            for (int[] record : session.camera.records()) {
                if (record[0] == d[13] && record[1] == d[14] && record[2] == d[15]) {
                    session.playing = record;
                }
            }
        } else if (code == 3) {
            session.playing = null;
        }
        session.paused = code == 1;
        reply(session, 37, d[0], d[1], (byte) 0, (byte) 0, (byte) (session.playing == null && code != 3 ? 1 : 0));
    }

    /**
     * The empty body replaces DCamAPI's static initializer under Robolectric, so nothing that
     * initializer does runs in tests.
     */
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
        Session session = sessions.remove(handle);
        if (session == null) {
            return DCamAPI.ERR_DCAM_INVALID_SESSION_HANDLE;
        }
        session.exec.shutdownNow();
        return DCamAPI.ERR_DCAM_SUCCESSFUL;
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

    /**
     * Runs a request on the session of the handle: 1 if there is one, else the library's error.
     */
    static int with(int handle, Consumer<Session> request) {
        Session session = sessions.get(handle);
        if (session == null) {
            return DCamAPI.ERR_DCAM_INVALID_SESSION_HANDLE;
        }
        request.accept(session);
        return 1;
    }

    @Implementation
    protected int TALVENO_LibOpenVideo(int handle) {
        return with(handle, session -> session.video = true);
    }

    @Implementation
    protected int TALVENO_LibStopVideo(int handle) {
        return with(handle, session -> session.video = false);
    }

    @Implementation
    protected int DCAM_SendIOCtrl2(int handle, int cmd, byte[] data, int length) {
        return with(handle, session -> io(session, cmd, data));
    }

    /**
     * The IO requests of B.4.
     */
    static void io(Session session, int cmd, byte[] data) {
        Camera camera = session.camera;
        switch (cmd) {
            case 3:
            case 4:
                session.audio = cmd == 3;
                break;
            case 5:
                for (String[] ap : camera.items("aps", "/")) {
                    reply(session, 6, accessPoint(ap));
                }
                break;
            case 13:
                camera.motion = data[0];
                break;
            case 14:
                camera.talking = true;
                reply(session, 15, (byte) 0);
                break;
            case 16:
                camera.talking = false;
                break;
            case 24:
                reply(session, 25, etc2(camera));
                break;
            case 30:
                setParameter(session, data);
                break;
            case 32:
                getParameter(session, data[0] & 0xff);
                break;
            case 34:
                listRecords(session, data);
                break;
            case 36:
                playback(session, data);
                break;
            case 46:
                camera.set("recording", 1);
                reply(session, 47, (byte) 0);
                break;
            case 48:
                camera.set(data[16] == 1 ? "brightness" : "contrast", data[8] & 0xff);
                break;
            case 52:
                reply(session, 53, data[0], data[1], (byte) camera.num("recording"));
                break;
            case 54:
                reply(session, 55, (byte) 0);
                break;
            case 58:
                reply(session, 59, (byte) camera.num("state"), (byte) camera.num("speed"), (byte) camera.num("error"));
                break;
            default:
                break;
        }
    }

    /**
     * Talk: decodes and counts the Speex frames.
     */
    @Implementation
    protected int DCAM_SendData(int handle, byte type, st_AVDataInfo info, byte[] data, int length) {
        return with(handle, session -> {
            short[] pcm = new short[160];
            for (int offset = 0; offset + SPEEX_FRAME <= length; offset += SPEEX_FRAME) {
                try {
                    session.talk.processData(data, offset, SPEEX_FRAME);
                    session.talk.getProcessedData(pcm, 0);
                    talkFrames.incrementAndGet();
                } catch (StreamCorruptedException e) {
                    // not a Speex frame: not counted
                }
            }
        });
    }

    @Implementation
    protected int TALVENO_LiBPtzCommand(int handle, byte ptzCmd, int speed, int controlTimeout, int userId) {
        return with(handle, session -> session.camera.motion = ptzCmd);
    }

    @Implementation
    protected int TALVENO_LiBGetEtc2(int handle) {
        return with(handle, session -> reply(session, 25, etc2(session.camera)));
    }

    @Implementation
    protected int TALVENO_LiBGetDevParameter(int handle, int param) {
        return with(handle, session -> getParameter(session, param));
    }

    /**
     * value1..value5 go to bytes 3..7 of a 30 request, so (0x18, 0, 0, 0, contrast, brightness)
     * sets both.
     */
    @Implementation
    protected int TALVENO_LiBSetDevParameter(int handle, int paramIndex, byte value1, byte value2, byte value3,
                                             byte value4, byte value5) {
        return with(handle, session -> setParameter(session,
                new byte[] {(byte) paramIndex, 0, 0, value1, value2, value3, value4, value5}));
    }

    /**
     * Answers 51 with 0 and keeps the new password when the old one is right, else with 1.
     */
    @Implementation
    protected int TALVENO_LiBSetDevPassword(int handle, String oldPassword, String newPassword) {
        return with(handle, session -> {
            boolean right = session.camera.data.get("pwd").equals(oldPassword);
            if (right) {
                session.camera.data.put("pwd", newPassword);
            }
            reply(session, 51, (byte) (right ? 0 : 1));
        });
    }

    /**
     * Mode 2 joins the router ssid with the given security, mode 1 makes the camera its own AP again; answers 8 with the
     * mode (2 "set finish", 1 "back to AP").
     */
    @Implementation
    protected int TALVENO_LiBSetWifi(int handle, int wifiMode, String wifiConfig, String wifiPassword, int security) {
        return with(handle, session -> {
            session.camera.set("mode", wifiMode);
            if (wifiMode == 2) {
                session.camera.data.put("router", wifiConfig);
                session.camera.set("security", security);
            }
            reply(session, 8, (byte) wifiMode);
        });
    }

    @Implementation
    protected int TALVENO_LiBGetSysVer(int handle) {
        return with(handle, session -> reply(session, 10,
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(session.camera.num("sysver")).array()));
    }

    /**
     * Answers 1801 with the version, a "-" after it and NULs to 64 bytes.
     */
    @Implementation
    protected int TALVENO_LiBInquireMachineVersion(int handle) {
        return with(handle, session -> reply(session, 1801,
                Arrays.copyOf((session.camera.get("version") + "-").getBytes(StandardCharsets.UTF_8), 64)));
    }

    @Implementation
    protected int TALVENO_LiBSetDeviceAutoUpdate(int handle, String updateURL) {
        return with(handle, session -> reply(session, 1286, (byte) 0));
    }
}
