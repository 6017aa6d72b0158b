/*
 * Tests CTSAdContext under Robolectric against an in-process CtsServer that serves METADATA on a
 * free port, with a new server per test. context() records each event as "type
 * customId-or-position" and keeps the latest requestComplete. submit() and awaitComplete() drive
 * one request and consume its result. played() makes a successful preroll request and checks the
 * stream URL, giving later tests a context with parsed slots.
 */
package tv.freewheel.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cts.CtsServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tv.freewheel.ad.interfaces.ICTSDelegate;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.CTSAdRequestConfiguration;

@RunWith(RobolectricTestRunner.class)
public class CTSAdContextTest {
    /**
     * Positions here are in seconds, so a 1300000 ms playhead is reported as 1300.0 and falls past
     * content duration 1200, in the post slot.
     */
    private static final String METADATA = "slot customId=pre class=PREROLL position=0 duration=30\n"
            + "slot customId=banner class=OVERLAY position=300 duration=10\n"
            + "slot customId=mid class=MIDROLL position=600 duration=60\n"
            + "slot customId=post class=POSTROLL position=1200 duration=30\n\ncontent duration=1200\n";
    private final List<String> events = new ArrayList<>();
    private IEvent complete;
    private CtsServer server;
    private AdManager adManager = new AdManager();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a port, which port() reads back for serverUrl.
        server = new CtsServer(0, METADATA);
        adManager.networkId = 1;
        adManager.serverUrl = "127.0.0.1:" + server.port() + "/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CTSAdContext context(CTSAdContext context) {
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        for (String type : new String[]{"requestInitiated", "requestComplete", "slotStarted", "slotEnded", "slotPaused", "slotResumed", "EVENT_PRORESS_UPDATE"}) {
            context.addEventListener(type, event -> {
                // Slot events carry customId and progress events carry TIME_POSITION. Request
                // events have neither, hence the trailing space in "requestInitiated ".
                events.add(type + " " + event.getData().getOrDefault("customId", event.getData().getOrDefault("TIME_POSITION", "")));
                if (type.equals("requestComplete")) complete = event;
            });
        }
        return context;
    }

    private void submit(CTSAdContext context, String serverURL, String content) {
        // "42" and "7" reappear as the stream path /ad/42/7.m3u8 checked in played().
        context.submitRequestWithConfiguration(new CTSAdRequestConfiguration(serverURL, "42", "7", content,
                IConstants.CTSUrlEncryptionType.CTS_URL_ENCRYPTION_TYPE_NONE, null), 5);
    }

    private String awaitComplete(String success) throws InterruptedException {
        // Waits up to 500 × 10 ms, about 5 s. If nothing arrives, complete stays null and the next
        // line throws.
        for (int i = 0; i < 500 && complete == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(success, complete.getData().get("success"));
        // A success returns the stream URL and a failure returns the error message.
        String message = (String) complete.getData().get(success.equals("true") ? "url" : "message");
        // Clearing complete makes the next call wait for a fresh event, so failures can be checked
        // one after another.
        complete = null;
        return message;
    }

    private CTSAdContext played() throws InterruptedException {
        CTSAdContext context = context(new CTSAdContext(adManager));
        // This slot is what makes the query end with slid=pre&tpcl=PREROLL&tpos=0.0.
        context.addTemporalSlot("pre", IConstants.TimePositionClass.PREROLL, 0);
        submit(context, null, "http://cdn.test/live.m3u8");
        Uri stream = Uri.parse(awaitComplete("true"));
        assertEquals("/ad/42/7.m3u8", stream.getPath());
        assertEquals("1", stream.getQueryParameter("nw"));
        // 36 is the length of the UUID string the server issues from /s.
        assertEquals(36, stream.getQueryParameter("sid").length());
        assertEquals("http://cdn.test/live.m3u8", stream.getQueryParameter("_fw_lpu"));
        assertTrue(stream.getQuery().contains("flag=-supportNullCreative;_fw_dpr=") && stream.getQuery().endsWith(";slid=pre&tpcl=PREROLL&tpos=0.0"));
        return context;
    }

    @Test
    public void requestGivesTheStreamAndParsesTheSlots() throws Exception {
        CTSAdContext context = played();
        // Only the two request events appear, because no position has been reported yet.
        assertEquals(Arrays.asList("requestInitiated ", "requestComplete "), events);
        assertEquals("[pre, banner, mid, post]", context.getTemporalSlots().toString());
        assertEquals(1200, context.getCTSAdResponse().totalContentTimePosition, 0);
        assertEquals("class://tv.freewheel.renderers.metrics.MetricsRenderer", context.getRenderers().get(0)[0]);
        assertEquals(3, context.getRenderers().size());

        // A context built from another starts with no temporal slots, yet it can still make its
        // own request.
        CTSAdContext copy = context(new CTSAdContext(context));
        assertTrue(copy.getTemporalSlots().isEmpty());
        submit(copy, null, "http://cdn.test/other.m3u8");
        assertTrue(awaitComplete("true").contains("other.m3u8"));
    }

    @Test
    public void requestErrorsEndInAFailedRequestComplete() throws Exception {
        CTSAdContext context = context(new CTSAdContext(adManager));
        // An empty content URL fails before any network call.
        submit(context, null, "");
        assertEquals("Content stream URL provided is empty", awaitComplete("false"));
        // Malformed JSON, a missing sid and a blank sid each end in a failed requestComplete.
        context.parseSyncingTokenFromJSONResponse("not json");
        assertTrue(awaitComplete("false").startsWith("Failed to parse CTS syncing token"));
        context.parseSyncingTokenFromJSONResponse("{}");
        assertTrue(awaitComplete("false").startsWith("Failed to parse CTS syncing token"));
        context.parseSyncingTokenFromJSONResponse("{\"sid\":\" \"}");
        assertEquals("CTS syncing token is empty", awaitComplete("false"));
        // The server 404s a token it never issued.
        context.setSyncingToken("forged");
        context.fetchMetadata(5);
        assertEquals("Failed to get CTS metadata: java.lang.Exception: HTTP error 404", awaitComplete("false"));

        // events is cleared so the check below sees only these calls. These are a repeat submit, a
        // null configuration, a non-CTS configuration, and a CTS submit after one.
        events.clear();
        submit(context, null, "http://cdn.test/live.m3u8");
        context.submitRequestWithConfiguration(null, 5);
        CTSAdContext notCts = context(new CTSAdContext(adManager));
        notCts.submitRequestWithConfiguration(new AdRequestConfiguration(null), 5);
        submit(notCts, null, "http://cdn.test/live.m3u8");
        assertTrue(events.isEmpty());

        // The stopped server's port refuses connections. The serverURL given in the configuration
        // is used instead of adManager's.
        server.stop();
        submit(context(new CTSAdContext(adManager)), "http://127.0.0.1:" + server.port(), "http://cdn.test/live.m3u8");
        assertTrue(awaitComplete("false").startsWith("Failed to get CTS syncing token: java.net.ConnectException"));
    }

    @Test
    public void setServerNormalisesItsForms() {
        // A blank serverUrl falls back to DEFAULT_CTS_MANIFEST_URL.
        adManager.serverUrl = " ";
        CTSAdContext context = new CTSAdContext(adManager);
        assertEquals(CTSAdContext.DEFAULT_CTS_MANIFEST_URL, context.serverUrl);
        String[][] forms = {{"/relative/", "/relative/"}, {"?only=query", "/relative/"}, {"https://a.test/x/?q=1", "https://a.test/x"},
                {"b.test:8080", "http://b.test:8080"}, {"ftp://d.test", "http://d.test"}};
        for (String[] form : forms) {
            context.setServer(form[0]);
            assertEquals(form[1], context.serverUrl);
        }
    }

    @Test
    public void playbackMovesThroughTheSegments() throws Exception {
        CTSAdContext context = played();
        events.clear();
        // Milliseconds, traced below. A repeated 1000 pauses pre, and 2000 resumes it. 40000
        // passes pre's 30 s. The jump back to 10000 adds no event, 640000 enters mid (600–660),
        // and 700000 ends it. No sample lands in banner (300–310).
        long[] positions = {1000, 1000, 2000, 40000, 40000, 10000, 640000, 700000, 700000, 1300000};
        List<IConstants.VideoState> states = new ArrayList<>();
        for (long position : positions) {
            context.onContentTimePositionReceived(position);
            states.add(context.getVideoState());
        }
        assertEquals(Arrays.asList("slotStarted pre", "EVENT_PRORESS_UPDATE 1.0", "slotPaused pre", "slotResumed pre",
                "EVENT_PRORESS_UPDATE 2.0", "slotEnded pre", "slotStarted mid", "EVENT_PRORESS_UPDATE 640.0",
                "slotEnded mid", "slotStarted post", "EVENT_PRORESS_UPDATE 1300.0"), events);
        // Each state is read right after its position, so the list pairs with positions index by
        // index.
        assertEquals("[null, null, null, PLAYING, PAUSED, PAUSED, PAUSED, PLAYING, PAUSED, COMPLETED]", states.toString());
    }

    @Test
    public void delegateIsPolledUntilDispose() throws Exception {
        CTSAdContext context = played();
        List<Long> polls = new ArrayList<>();
        context.setDelegate(new ICTSDelegate() {
            public long getCurrentTimePosition() {
                // Each poll returns 1000 more than the last: 1000, 2000, and so on.
                polls.add(1000L * polls.size() + 1000);
                return polls.get(polls.size() - 1);
            }

            public float getPlayerVolume() {
                return 0.5f;
            }
        });
        // 500 ms of looper time gives exactly two polls, one per 250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList(1000L, 2000L), polls);
        assertEquals(0.5f, context.getAdVolume(), 0);
        assertTrue(events.contains("slotStarted pre"));
        context.dispose();
        // A further second after dispose adds no polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, polls.size());
    }
}
