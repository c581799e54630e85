// The start: runs the app under Robolectric as Android would, as the host only. It gives the phone
// a user's state (the stand-in's cameras saved in the app, as added before), resolves the
// manifest's LAUNCHER activity, starts it, follows the screens it opens while time passes and
// reports the screen it reaches. Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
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
     * Starts the LAUNCHER activity and, for the given time, lets the main looper run in step with
     * the real clock (the app's threads sleep in real time), starting each activity the current
     * one asks for. Returns the activity in front at the end.
     */
    public static Activity launch(long millis) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        Activity current = start(Class.forName(info.activityInfo.name), intent);
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = start(Class.forName(next.getComponent().getClassName()), next);
            }
        }
        return current;
    }

    static Activity start(Class<?> type, Intent intent) {
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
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
