/*
 * After each test, endProcess nulls the static instance fields of CameraModel and WifiConnector by
 * reflection and stops the old model's loop. It then resets the DCamAPI stub, so the next test
 * builds fresh singletons.
 */
package com.zennolor.talveno.client.yinxin;

import com.talveno.client.yinxin.wifi.WifiConnector;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.ShadowDCamAPI;

/**
 * Each test starts the app afresh: the singletons of the test before are let go and their
 * polling thread stopped, as a new process would have none, and the cameras are as their file says.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The models let go stay reachable: a finalized one would release the codecs all share.
     */
    private static final List<CameraModel> ended = new ArrayList<CameraModel>();

    @After
    public void endProcess() throws Exception {
        CameraModel model = (CameraModel) clear(CameraModel.class);
        if (model != null) {
            // Clearing this flag is what stops the model's polling thread.
            model.running = false;
            ended.add(model);
        }
        clear(WifiConnector.class);
        ShadowDCamAPI.reset();
    }

    private static Object clear(Class<?> type) throws Exception {
        // Both classes must keep a static field named instance; otherwise getDeclaredField throws
        // and every test fails in teardown.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }
}
