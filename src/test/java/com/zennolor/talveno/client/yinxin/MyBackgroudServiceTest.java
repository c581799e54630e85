/*
 * Starts MyBackgroudService through Robolectric's service controller with an explicit intent. It
 * checks that the create, start command and destroy callbacks each log once, in that order, under
 * the service's tag.
 */
package com.zennolor.talveno.client.yinxin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.stream.Collectors;

public class MyBackgroudServiceTest extends AppTest {

    @Test
    public void serviceStartedByIntentLogsItsStartAndStop() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), MyBackgroudService.class.getName());
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(MyBackgroudService.class, intent).create().startCommand(0, 1).destroy();
        assertEquals(Arrays.asList("onCreate() executed", "onStartCommand() executed", "onDestroy() executed"),
                ShadowLog.getLogsForTag("MyBackgroudService").stream().map(log -> log.msg).collect(Collectors.toList()));
    }
}
