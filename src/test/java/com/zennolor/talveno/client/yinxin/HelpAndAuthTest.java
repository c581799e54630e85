/*
 * Covers the help pages and the user agreement screen. Screens the app opens itself are reached
 * through its launcher and settings, and the rest are started straight from an intent by start.
 * back sends the Back key, and run advances both real time, for the app's threads and image
 * loading, and the main looper's clock.
 */
package com.zennolor.talveno.client.yinxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

public class HelpAndAuthTest extends AppTest {

    @Test
    public void helpFromTheSettingsPagesThroughFourPages() throws Exception {
        Activity help = PictureManagerActivityTest.fromSettings(R.id.help_me);
        ViewPager pager = help.findViewById(R.id.viewpager);
        TextView counter = help.findViewById(R.id.help_items);
        // The pager holds four pages while the counter reads 1/3, then 2/3 after moving to the
        // second page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("1/3", counter.getText().toString());
        pager.setCurrentItem(1);
        run(100);
        assertEquals("2/3", counter.getText().toString());
    }

    @Test
    public void helpMe1SwipesToItsSecondPicture() throws Exception {
        HelpMeActivity1 help = start(new Intent().setClassName(RuntimeEnvironment.getApplication(), HelpMeActivity1.class.getName()));
        // A drag from x 300 to x 100, right to left, moves to the second of four pictures, showing
        // help_c and hiding help_a.
        help.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        help.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        run(100);
        assertEquals("2/4", ((TextView) help.findViewById(R.id.help_items)).getText().toString());
        assertEquals(View.VISIBLE, help.findViewById(R.id.help_c).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.help_a).getVisibility());
    }

    @Test
    public void helpMe2LoadsItsFourPicturesAndItsLinkOpensTheAgreement() throws Exception {
        // Cleared so the cache keys checked below come only from this screen's loading.
        ImageLoader.getInstance().clearMemoryCache();
        HelpMeActivity2 help = start(new Intent().setClassName(RuntimeEnvironment.getApplication(), HelpMeActivity2.class.getName()));
        ViewPager pager = help.findViewById(R.id.viewpager);
        run(500);
        pager.setCurrentItem(3);
        run(1500);
        // The image loader's memory cache keys each image by its uri, an underscore and its size,
        // so a prefix match finds it.
        for (String uri : HelpMeActivity2.imageUrls) {
            assertTrue(uri, ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(key -> key.startsWith(uri + "_")));
        }
        TextView link = help.findViewById(R.id.help_items);
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals(help.getString(R.string.yuke), link.getText().toString());
        // The link starts AuthActivity in mode 2, where the bottom bar is hidden and Back finishes
        // the screen.
        link.performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("AuthActivity", -1));
        AuthActivity auth = start(next);
        assertEquals(View.GONE, auth.findViewById(R.id.bottom_layoutdd).getVisibility());
        back(auth);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void agreementInMode1StoresTheAgreementOrEndsTheApp() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), AuthActivity.class.getName())
                .putExtra("AuthActivity", 1);
        AuthActivity auth = start(intent);
        // Mode 1 shows the bottom bar and ignores Back, so the screen stays until a button is
        // chosen.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.bottom_layoutdd).getVisibility());
        back(auth);
        assertFalse(auth.isFinishing());
        // Agreeing stores showprot 1 in save_fileddd, starts the device list and finishes;
        // disagreeing, in a fresh instance, kills the app's process.
        auth.findViewById(R.id.btn_ag).performClick();
        assertEquals(1, auth.getSharedPreferences("save_fileddd", 0).getInt("showprot", 0));
        assertEquals(DevicesListActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertTrue(auth.isFinishing());

        start(intent).findViewById(R.id.btn_nag).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Starts a screen by the given intent, as one the app never starts itself. */
    static <T extends Activity> T start(Intent intent) throws Exception {
        // Unchecked cast: T is whatever activity type the caller assigns the result to, so a wrong
        // target type fails at that assignment.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so views and listeners are
        // ready when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The Back key pressed and released. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Lets the main looper and the app's threads run for the given time. */
    static void run(long millis) throws Exception {
        // Each 50 ms step sleeps in real time for background threads, then idles the looper by the
        // same 50 ms of its clock, so posted and delayed tasks due by then run.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
