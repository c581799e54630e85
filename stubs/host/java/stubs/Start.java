// The start: runs the app under Robolectric as Android would, as the host only. It gives the phone
// a user's state (the stand-in's cameras saved in the app, as added before), resolves the
// manifest's LAUNCHER activity, starts it, follows the screens it opens while time passes and
// reports the screen it reaches. Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zennolor.talveno.client.yinxin.CameraModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        UpdateServer.start();
        for (ShadowDCamAPI.Camera camera : ShadowDCamAPI.cameras.values()) {
            ContentValues values = new ContentValues();
            values.put("cam_name", camera.data.get("name"));
            values.put("dev_id", camera.data.get("id"));
            values.put("dev_pwd", camera.data.get("pwd"));
            CameraModel.getInstance(RuntimeEnvironment.getApplication()).insertCamera(values);
        }
        Activity screen = launch(15000);
        System.out.println("=== screen reached: " + screen.getClass().getName());
        for (String line : texts(screen.getWindow().getDecorView())) {
            System.out.println("    " + line);
        }
    }

    /**
     * The started activities, the one in front first, and the request code each was started with.
     */
    static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
    static final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();

    /**
     * What the phone gives the app beyond its own code: a mounted card with room, the app's sounds
     * playable, and the surfaces of each screen's SurfaceViews before its first message is handled.
     */
    static void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPostCreated(Activity activity, Bundle state) {
                createSurfaces(activity.getWindow().getDecorView());
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Starts the LAUNCHER activity and follows it for the given time (the app's threads sleep in
     * real time).
     */
    public static Activity launch(long millis) throws Exception {
        host();
        stack.clear();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        start(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        return follow(millis);
    }

    /**
     * Lets the main looper run in step with the real clock for the given time, as Android would
     * move between the activities: each one the front activity starts comes in front (or, for a
     * singleTop one already in front, is paused, gets the intent and resumes), and a finished one goes, handing its
     * result back. Returns the activity in front.
     */
    public static Activity follow(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Activity front = stack.peek().get();
            ShadowActivity.IntentForResult next = shadowOf(front).getNextStartedActivityForResult();
            if (next != null && singleTopFor(front, next.intent)) {
                stack.peek().pause().newIntent(next.intent).resume();
            } else if (next != null) {
                requestCodes.put(start(next.intent), next.requestCode);
            } else if (front.isFinishing() && stack.size() > 1) {
                // The finished activity is destroyed and its result delivered before the one
                // beneath restarts, whereas Android first restarts the one beneath, calls
                // onActivityResult after its onStart and just before onResume, and only then stops
                // and destroys the finished one.
                stack.pop().pause().stop().destroy();
                Integer requestCode = requestCodes.remove(front);
                if (requestCode != null && requestCode >= 0) {
                    shadowOf(stack.peek().get()).receiveResult(front.getIntent(), shadowOf(front).getResultCode(),
                            shadowOf(front).getResultIntent());
                }
                stack.peek().restart().resume();
            }
        }
        return stack.peek().get();
    }

    /**
     * Whether the intent names the front activity and the manifest makes that one singleTop.
     */
    static boolean singleTopFor(Activity front, Intent intent) throws Exception {
        // Only the manifest's launchMode is checked, so an intent carrying
        // FLAG_ACTIVITY_SINGLE_TOP still starts a second instance here, whereas Android would hand
        // it to the activity already in front.
        return intent.getComponent().getClassName().equals(front.getClass().getName())
                && front.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
    }

    static Activity start(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            // The front activity is paused and stopped before the new one is set up, whereas
            // Android pauses it, creates and resumes the new one, and only then stops the old one.
            ActivityController<? extends Activity> front = stack.peek().pause().stop();
            if (front.get().isFinishing()) {
                stack.pop().destroy();
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup());
        return stack.peek().get();
    }

    /**
     * Creates the surfaces of the visible screen's SurfaceViews, as Android's window does.
     */
    static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            // The surface is always reported as 640 by 480 in RGB_565, right after onCreate;
            // Android reports the view's real size later, once its window is shown.
            holder.emitSurfaceChanged(PixelFormat.RGB_565, 640, 480);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The texts shown under the view, a line each; a list shows one line per row.
     */
    public static List<String> texts(View view) {
        List<String> lines = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return lines;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                lines.add("- " + String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lines.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lines;
    }
}
