/*
 * Checks the dispatcher's listener set: a listener added twice is called once per event, a null
 * listener is ignored, and a removed listener receives nothing. The recorded types show that
 * publishError sends type 2, publishStarted type 1 and publishCompleted type 0. Each listener
 * receives the wrapped intent's extras as published.
 */
package com.huawei.updatesdk.events;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.huawei.updatesdk.util.intent.IntentWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
    @Test
    public void listenersGetEachEventOnceUntilRemoved() {
        List<String> seen = new ArrayList<>();
        EventListener listener = (type, data) -> seen.add(type + ":" + data.getIntExtra("k", 0));
        EventDispatcherListener dispatcher = EventDispatcher.getDispatcher();
        dispatcher.addListener(listener);
        dispatcher.addListener(listener);
        dispatcher.addListener(null);
        EventDispatcher.getInstance().publishError(IntentWrapper.wrap(new Intent().putExtra("k", 7)));
        EventDispatcher.getInstance().publishStarted(IntentWrapper.wrap(new Intent().putExtra("k", 8)));
        EventDispatcher.getInstance().publishCompleted(IntentWrapper.wrap(new Intent().putExtra("k", 9)));
        dispatcher.removeListener(listener);
        // Published after removal; the list still holding just three entries shows the listener
        // got nothing more.
        EventDispatcher.getInstance().publishError(IntentWrapper.wrap(new Intent()));
        assertEquals(List.of("2:7", "1:8", "0:9"), seen);
    }
}
