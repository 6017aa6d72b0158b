/*
 * Runs a CTSAdContext against a real ad server named by system properties, with Robolectric's
 * paused main looper standing in for the Android UI thread. The listeners print every event and
 * keep the requestComplete event. The main looper is pumped until that event arrives. A delegate
 * then feeds the listed positions while looper time advances in 250 ms steps.
 */
package tv.freewheel.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tv.freewheel.ad.interfaces.ICTSDelegate;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.request.config.CTSAdRequestConfiguration;

/**
 * Does the player's part: requests the stream of -Dcontent from -Dserver, then plays -Dpositions
 * (ms, comma-separated), one each 250 ms poll.
 */
@RunWith(RobolectricTestRunner.class)
public class CTSAdContextExample {
    @Test
    public void play() throws Exception {
        AdManager adManager = new AdManager();
        adManager.networkId = 1;
        adManager.serverUrl = System.getProperty("server");
        CTSAdContext context = new CTSAdContext(adManager);
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // A one-element array lets the lambda store the event, since a captured local must be
        // effectively final.
        IEvent[] complete = new IEvent[1];
        for (String type : new String[]{"requestInitiated", "requestComplete", "slotStarted", "slotEnded", "slotPaused", "slotResumed", "EVENT_PRORESS_UPDATE"}) {
            context.addEventListener(type, event -> {
                System.out.println(type + " " + event.getData());
                if (type.equals("requestComplete")) complete[0] = event;
            });
        }
        context.submitRequestWithConfiguration(new CTSAdRequestConfiguration(null, "1", "1", System.getProperty("content"),
                IConstants.CTSUrlEncryptionType.CTS_URL_ENCRYPTION_TYPE_NONE, null), 5);
        // There is no timeout here. The sleep gives background work time, and idle() runs the
        // tasks queued on the paused main looper.
        while (complete[0] == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If -Dpositions is unset, "" splits into one empty string, so the first poll fails in
        // Long.parseLong.
        Iterator<String> positions = Arrays.asList(System.getProperty("positions", "").split(",")).iterator();
        context.setDelegate(new ICTSDelegate() {
            public long getCurrentTimePosition() {
                return Long.parseLong(positions.next().trim());
            }

            public float getPlayerVolume() {
                return 0.5f;
            }
        });
        // success arrives as the string "true". On a failed request the loop is skipped and only
        // dispose runs. Each 250 ms step lets one poll consume one position, and the loop ends
        // once all positions are used.
        while ("true".equals(complete[0].getData().get("success")) && positions.hasNext()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            System.out.println("video state: " + context.getVideoState() + ", ad volume: " + context.getAdVolume());
        }
        context.dispose();
    }
}
