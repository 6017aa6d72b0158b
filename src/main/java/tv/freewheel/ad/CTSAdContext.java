/*
 * Runs a two-stage ad request for a stitched content stream and then follows playback to drive the
 * ad slots. submitRequestWithConfiguration checks the configuration and fetches a syncing token
 * from the server. The token feeds buildStreamURLAndMetadataURL, and the metadata file is then
 * loaded. The metadata is parsed into slots, and the linear slots are laid out as segments on the
 * stream's timeline. A 250 ms poll of the delegate's playhead then starts, stops, pauses and
 * resumes slots as playback crosses segment boundaries. The token, the shared timeout budget, the
 * segment list and the last seen position tie these stages together, and each stage must finish
 * before the next one starts.
 */
package tv.freewheel.ad;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.freewheel.ad.cts.CTSAdResponse;
import tv.freewheel.ad.cts.CTSMetadataLine;
import tv.freewheel.ad.cts.CTSSegment;
import tv.freewheel.ad.interfaces.ICTSAdContext;
import tv.freewheel.ad.interfaces.ICTSDelegate;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.CTSAdRequestConfiguration;
import tv.freewheel.ad.slot.Slot;
import tv.freewheel.utils.Logger;
import tv.freewheel.utils.StringUtils;
import tv.freewheel.utils.URLLoader;
import tv.freewheel.utils.URLRequest;
import tv.freewheel.utils.events.Event;

/**
 * The CTSAdContext is a variation of AdContext for CTS.
 * CTSAdContext is responsible for getting CTS sync token, building stream URL, and getting CTS
 * metadata.
 */
public class CTSAdContext extends AdContext implements ICTSAdContext {
    /**
     * Used when the ad manager has no server URL, and it still passes through setServer's
     * normalization.
     */
    public static final String DEFAULT_CTS_MANIFEST_URL = "http://manifest.fwmrm.net";

    private String syncingToken;
    private String streamURL;
    private String metadataURL;
    /**
     * Set from System.currentTimeMillis, so it holds milliseconds although it is a double.
     */
    private double timeWhenLoadingSyncingToken;
    /**
     * The total budget shared by the token load and the metadata load, not a per-load limit.
     */
    private double timeoutSeconds;

    /**
     * Built once, after the metadata is parsed, as an ordered timeline in stream seconds; nothing
     * here clears it.
     */
    private ArrayList<CTSSegment> segments;
    private CTSSegment currentSegment;
    /**
     * The last accepted playhead position in milliseconds, compared on each poll to detect pause,
     * resume and backward seeks.
     */
    private long previousTimePosition;
    /**
     * Starts true, so the first forward position triggers onStreamResumed.
     */
    private boolean streamPaused;

    private ICTSDelegate delegate;
    private Handler contentProgressHandler;
    /**
     * Each run posts itself again after 250 ms, even when no delegate is set; only
     * stopPollingTimer removing the callback ends the loop.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (delegate != null) {
                long timePosition = delegate.getCurrentTimePosition();
                logger.debug("Current time position: " + timePosition);
                onContentTimePositionReceived(timePosition);

                // Player volume is copied to the ads on every tick, so volume changes show up
                // within about 250 ms.
                setAdVolume(delegate.getPlayerVolume());
            }
            contentProgressHandler.postDelayed(this, 250);

        }
    };

    public CTSAdContext(AdManager adManager) {
        super(adManager);
        if (StringUtils.isBlank(adManager.serverUrl)) {
            setServer(DEFAULT_CTS_MANIFEST_URL);
        } else {
            setServer(adManager.serverUrl);
        }

        adResponse = new CTSAdResponse(this);
        segments = new ArrayList<CTSSegment>();
        streamPaused = true;
        previousTimePosition = 0;
    }


    /**
     * Builds a fresh CTS response and empty playback state instead of copying the other context's
     * segments or position.
     */
    public CTSAdContext(CTSAdContext another) {
        super(another);
        adResponse = new CTSAdResponse(this);
        segments = new ArrayList<CTSSegment>();
        streamPaused = true;
        previousTimePosition = 0;
    }

    @Override
    public void setServer(String url) {
        if (null != url) {
            if (url.startsWith("/")) {
                serverUrl = url;
            } else {
                if (url.indexOf('?') >= 0) {
                    url = url.substring(0, url.indexOf('?'));
                }
                if (!url.isEmpty()) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        if (url.indexOf("//") >= 0) {
                            url = "http:" + url.substring(url.indexOf("//"), url.length());
                        } else {
                            url = "http://" + url;
                        }
                    }
                    serverUrl = (url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
                }
            }
        }
    }

    @Override
    protected void setupRequestWithConfiguration(AdRequestConfiguration requestConfiguration) {
        super.setupRequestWithConfiguration(requestConfiguration);
        // Runs after the base setup so that this capability ends up OFF whatever the base setup
        // set.
        capabilities.setCapability("supportNullCreative", IConstants.CapabilityStatus.OFF);
    }

    @Override
    protected URLRequest buildRequest() {
        URLRequest result = null;
        // Returns null when the network ID is not positive or no server is set. fetchMetadata
        // passes that null on to the loader.
        if ((this.networkId <= 0) || (serverUrl == null)) {
            logger.error("invalid networkId or serverUrl");
        } else {
            // add the DPR and location to the AdRequest
            addDPRToAdRequest();
            addLocationToAdRequest();
            // Depends on syncingToken already being set, since the token goes into the sid
            // parameter of both URLs.
            buildStreamURLAndMetadataURL();
            // Only the metadata URL is loaded here; the stream URL reaches the player through the
            // requestComplete event.
            result = new URLRequest(metadataURL, getUserAgent(),
                    1, "text/plain", null);
        }

        return result;
    }

    @Override
    protected void notifyRequestComplete() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Success is sent as the string "true", which matches the "false" that
        // notifyRequestFailureWithError sends.
        data.put("success", "true");
        data.put("url", this.streamURL);
        dispatchEvent(new Event("requestComplete", data));
    }

    protected String getSyncingToken() {
        return syncingToken;
    }

    protected void setSyncingToken(String syncingToken) {
        this.syncingToken = syncingToken;
    }

    protected String getStreamURL() {
        return streamURL;
    }

    protected String getMetadataURL() {
        return metadataURL;
    }

    protected void setMetadataURL(String metadataURL) {
        this.metadataURL = metadataURL;
    }

    /* this function builds the stream URL and metadata URL */
    protected void buildStreamURLAndMetadataURL() {
        // writing request URL
        HashMap<String, String> globalParametersForCTS = new HashMap<String, String>();
        // CTS parameters
        globalParametersForCTS.put("schema", "1.0"); // schema version
        globalParametersForCTS.put("nw", Integer.toString(adManager.networkId)); // network ID
        globalParametersForCTS.put("sid", syncingToken); // syncing token
        globalParametersForCTS.put("resp", "vmap1"); // response format
        globalParametersForCTS.put("tracking", "true");
        // This cast holds because submitRequestWithConfiguration returns early when the
        // configuration is not a CTSAdRequestConfiguration.
        String originalContentURL = ((CTSAdRequestConfiguration) requestConfiguration).getContentStreamURL();
        // An unencrypted content URL goes in _fw_lpu, and any other encryption type goes in
        // _fw_slpu.
        if (((CTSAdRequestConfiguration) requestConfiguration).getEncryptionTypeForContentStreamURL() == IConstants.CTSUrlEncryptionType.CTS_URL_ENCRYPTION_TYPE_NONE) {
            globalParametersForCTS.put("_fw_lpu", originalContentURL);
        } else {
            globalParametersForCTS.put("_fw_slpu", originalContentURL);
        }

        if (!TextUtils.isEmpty(visitor.ipV4Address))
            globalParametersForCTS.put("ip", visitor.ipV4Address);
        if (Logger.getLogLevel() == 3)
            globalParametersForCTS.put("debug", "true");

        Date date = ((CTSAdRequestConfiguration) requestConfiguration).getDate();
        if (date != null) {
            long timeInMilliseconds = date.getTime();
            // Sent as epoch milliseconds, and only when the configuration has a date.
            globalParametersForCTS.put("date", Long.toString(timeInMilliseconds));
        }

        logger.debug("Global parameters for CTS:" + globalParametersForCTS.toString());

        // adding AdRequest parameters
        String baseURL = serverUrl + "/ad/" +
                ((CTSAdRequestConfiguration) requestConfiguration).getAccountPid() + "/" +
                ((CTSAdRequestConfiguration) requestConfiguration).getAccountId();
        // When skipsAdSelection is ON, toTypeBUrl is told to leave out the slot query.
        Boolean ignoreSlotQuery = capabilities.getCapability("skipsAdSelection") == IConstants.CapabilityStatus.ON;
        // The stream and metadata URLs share the base path and parameters and differ only in the
        // ".m3u8" or ".meta" extension.
        this.streamURL = signURL(adRequest.toTypeBUrl(baseURL + ".m3u8", ignoreSlotQuery, globalParametersForCTS));
        this.metadataURL = signURL(adRequest.toTypeBUrl(baseURL + ".meta", ignoreSlotQuery, globalParametersForCTS));

        logger.debug("Stream URL:" + this.streamURL);
        logger.debug("Metadata URL:" + this.metadataURL);
    }

    private String signURL(String url) {
        // Returns the URL unchanged, so both URLs go out exactly as toTypeBUrl built them.
        return url;
    }

    protected void fetchSyncingToken() {
        // The token endpoint is the normalized server URL with "/s" appended.
        String url = serverUrl + "/s";

        // build request for loading the syncing token
        final URLRequest req = new URLRequest(url, getUserAgent(),
                1, "text/plain", null);
        // A new loader replaces requestLoader on each stage. The listeners are attached before
        // load so that neither completion nor error is missed.
        requestLoader = new URLLoader();
        requestLoader.addEventListener("URLLoader.Load.Complete", syncingTokenCompleteListener);
        requestLoader.addEventListener("URLLoader.Load.Error", syncingTokenFailedListener);
        // Recorded so the metadata load gets only the part of timeoutSeconds that the token load
        // did not use.
        timeWhenLoadingSyncingToken = System.currentTimeMillis();
        requestLoader.load(req, timeoutSeconds);
    }

    private IEventListener syncingTokenCompleteListener = new IEventListener() {
        @Override
        public void run(IEvent event) {
            // The loader puts the response body under "message", and it is expected to be JSON.
            String jsondata = (String) event.getData().get("message");
            parseSyncingTokenFromJSONResponse(jsondata);
        }
    };

    private IEventListener syncingTokenFailedListener = new IEventListener() {
        @Override
        public void run(IEvent event) {
            String message = (String) event.getData().get("message");
            logger.debug("Failed to get CTS syncing token: " + message);
            // A token failure ends the request with a failing requestComplete, and no metadata
            // load follows.
            notifyRequestFailureWithError("Failed to get CTS syncing token: " + message);
        }
    };

    protected void notifyRequestFailureWithError(String errorMessage) {
        // Failure uses the same requestComplete event as success, told apart by success "false"
        // and a message in place of a URL.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("message", errorMessage);
        data.put("success", "false");
        dispatchEvent(new Event("requestComplete", data));
    }

    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration config, double timeoutSeconds) {
        if (config == null) {
            logger.warn("Cannot submit ad request with an empty configuration.");
        } else if (requestSubmitted) {
            logger.warn("Each AdContext instance can only submit ad request once.");
        } else {
            requestSubmitted = true;
            // A zero or negative timeout falls back to 5 seconds.
            this.timeoutSeconds = (timeoutSeconds > 0) ? timeoutSeconds : 5.0;
            // The configuration's server URL replaces the constructor's. A null, empty or
            // query-only value leaves the constructor's choice in place.
            setServer(config.getServerURL());

            try {
                // If the cast fails, Java throws ClassCastException, and the method returns
                // without dispatching any event.
                requestConfiguration = (CTSAdRequestConfiguration) config;
            } catch (ClassCastException e) {
                logger.warn("The request configuration is not an instance of the CTSAdRequestConfiguration. Cannot submit request.");
                return;
            }

            setupRequestWithConfiguration(config);
            // Dispatched before the content URL check, so an empty URL still yields
            // requestInitiated followed by a failing requestComplete.
            dispatchEvent(new Event("requestInitiated"));

            String originalContentURL = ((CTSAdRequestConfiguration) requestConfiguration).getContentStreamURL();
            if (originalContentURL == null || originalContentURL.isEmpty()) {
                notifyRequestFailureWithError("Content stream URL provided is empty");
            } else {
                fetchSyncingToken();
            }
        }
    }

    protected void parseSyncingTokenFromJSONResponse(String jsondata) {
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            // The token is stored before it is checked. A missing "sid" key makes getString throw
            // JSONException, which is handled below.
            syncingToken = jsonObject.getString("sid");
            if (StringUtils.isBlank(syncingToken)) {
                notifyRequestFailureWithError("CTS syncing token is empty");
            } else {
                // The elapsed milliseconds are converted to seconds and subtracted from the
                // budget. For example, a 5 s timeout and a token that arrives after 1200 ms leave
                // 3.8 s for the metadata.
                double remainingTimeoutSeconds = timeoutSeconds - (System.currentTimeMillis() - timeWhenLoadingSyncingToken) / 1000;
                fetchMetadata(remainingTimeoutSeconds);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            notifyRequestFailureWithError("Failed to parse CTS syncing token from JSON response:" + e.toString());
        }
    }

    protected void fetchMetadata(double timeoutSeconds) {
        // buildRequest also builds streamURL, which notifyRequestComplete sends out once the
        // metadata arrives.
        URLRequest req = buildRequest();
        requestLoader = new URLLoader();
        requestLoader.addEventListener("URLLoader.Load.Complete", metadataCompleteListener);
        requestLoader.addEventListener("URLLoader.Load.Error", metadataFailedListener);
        requestLoader.load(req, timeoutSeconds);
    }

    private IEventListener metadataCompleteListener = new IEventListener() {
        @Override
        public void run(IEvent event) {
            String metadata = (String) event.getData().get("message");
            logger.debug("Received CTS metadata:\n" + metadata);
            // The order matters: slots must be parsed before segments are built, and the segments
            // must exist before the request completes and polling starts.
            parseCTSMetadata(metadata);
            setupCTSSegments();
            notifyRequestComplete();
            addRenderer("class://tv.freewheel.renderers.metrics.MetricsRenderer", "video", null, "application/x-mpegURL", null, "None", null);
            addRenderer("class://tv.freewheel.renderers.image.ImageRenderer", "still-image", null, "image/png, image/jpg, image/jpeg, image/gif", null, "None", null);
            addRenderer("class://tv.freewheel.renderers.html.HTMLRenderer", null, null, "text/html,text/html_doc_ref", null, "None", null);
            observeStreamPlayback();
        }
    };

    private IEventListener metadataFailedListener = new IEventListener() {
        @Override
        public void run(IEvent event) {
            String message = (String) event.getData().get("message");
            logger.debug("Failed to get CTS metadata: " + message);
            notifyRequestFailureWithError("Failed to get CTS metadata: " + message);
        }
    };

    public void parseCTSMetadata(String metadata) {
        // Each newline-separated line becomes one entry for CTSMetadataLine.
        String[] delimitedMetadata = metadata.split("\n");
        ArrayList<CTSMetadataLine> convertedMetadata = CTSMetadataLine.createLineArrayFromMetadata(delimitedMetadata);
        getCTSAdResponse().parseCTSMetadata(convertedMetadata);
    }

    public CTSAdResponse getCTSAdResponse() {
        // Both constructors assign a CTSAdResponse to adResponse, and this cast relies on that.
        return (CTSAdResponse) adResponse;
    }

    private void setupCTSSegments() {
        // set up CTS segments using the parsed CTS metadata
        logger.debug("Set up CTS segments");
        CTSSegment preSegment, curSegment;
        // Slot time positions are in content time. Stream time adds the durations of all earlier
        // linear slots, which durationOfPreviousSlots accumulates.
        double preSegmentEndingTime = 0;
        double durationOfPreviousSlots = 0;
        ArrayList<ISlot> temporalSlots = getTemporalSlots();
        for (int i = 0; i < temporalSlots.size(); i++) {
            Slot slot = (Slot) temporalSlots.get(i);

            if (!slot.isLinear()) {
                // non-linear slots are not handled
                continue;
            }

            logger.debug("Handling slot: " + slot.toString() + " with time position " + slot.getTimePosition() + " and duration " + slot.getTotalDuration());
            double curSegmentStartingTime = slot.getTimePosition() + durationOfPreviousSlots;
            double curSegmentEndingTime = slot.getTimePosition() + durationOfPreviousSlots + slot.getTotalDuration();

            // A content segment is inserted only when there is a gap after the previous segment.
            // For example, with a 30 s preroll at 0, a 60 s midroll at 600 and 1200 s of content,
            // the segments are 0–30 (preroll), 30–630 (content), 630–690 (midroll) and 690–1290
            // (content).
            if ((curSegmentStartingTime - preSegmentEndingTime) > 0) {
                preSegment = new CTSSegment();
                preSegment.setSlot(null); // no slot - means it's normal content
                preSegment.setStartTimePositionInStream(preSegmentEndingTime);
                preSegment.setEndTimePositionInStream(curSegmentStartingTime);
                segments.add(preSegment);
            }
            curSegment = new CTSSegment();
            curSegment.setSlot(slot);
            curSegment.setStartTimePositionInStream(curSegmentStartingTime);
            curSegment.setEndTimePositionInStream(curSegmentEndingTime);
            durationOfPreviousSlots += slot.getTotalDuration();
            segments.add(curSegment);

            preSegmentEndingTime = curSegment.getEndTimePositionInStream();

            // The trailing content segment runs to the total content length plus all slot time, as
            // in the 1200 + 90 = 1290 end of the example above.
            if (i == temporalSlots.size() - 1 && slot.getTimePosition() < getCTSAdResponse().totalContentTimePosition) {
                // this is the last slot and there is remaining content needs to be played
                // after the last slot
                curSegment = new CTSSegment();
                curSegment.setSlot(null);
                curSegment.setStartTimePositionInStream(preSegmentEndingTime);
                curSegment.setEndTimePositionInStream(getCTSAdResponse().totalContentTimePosition + durationOfPreviousSlots);
                segments.add(curSegment);
            }
        }

        logger.debug("CTS Segments: " + segments.toString());
    }

    @Override
    public void setDelegate(ICTSDelegate delegate) {
        this.delegate = delegate;
    }

    public void onContentTimePositionReceived(long timePosition) {
        // Positions are in milliseconds from the delegate. Negative ones are dropped before any
        // state changes.
        if (timePosition < 0) {
            logger.error("Invalid time position " + timePosition + ". Ignore.");
            return;
        }

        logger.verbose("Current position:" + timePosition + "; Previous position: " + previousTimePosition);

        // A position that stays the same while playing counts as a pause, and the method returns
        // without touching segments. A forward move while paused resumes the current segment first
        // and then goes on to the segment lookup.
        if (timePosition == previousTimePosition && timePosition > 0 && !streamPaused) {
            onStreamPaused();
            return;
        } else if (timePosition > previousTimePosition && streamPaused) {
            onStreamResumed();
        } else if (timePosition < previousTimePosition) {
            // Backward seeks return before previousTimePosition is updated, so later positions are
            // compared against the furthest position reached.
            logger.debug("Stream is seeking backwards. Ignore.");
            return;
        }

        double timePositionInSeconds = timePosition / 1000.0;
        for (CTSSegment segment : segments) {
            // The match takes the first segment whose range excludes the start and includes the
            // end. So 30000 ms, or 30.0 s, falls in the 0–30 preroll rather than the following
            // content segment, and position 0 matches nothing.
            if (timePositionInSeconds <= segment.getEndTimePositionInStream()
                    && timePositionInSeconds > segment.getStartTimePositionInStream()) {
                if (currentSegment == segment) {
                    // the received time position instance is in the same segment as the previous time
                    // position
                    logger.debug("Same segment. Ignore.");
                } else {
                    // end the current slot
                    if (currentSegment != null && currentSegment.getSlot() != null) {
                        // The slot being left is stopped before the next one starts, so at most
                        // one slot plays at a time.
                        currentSegment.getSlot().stop();
                    }

                    // start the new slot
                    Slot segmentSlot = segment.getSlot();
                    if (segmentSlot != null) {
                        // Entering a postroll marks the video completed and entering a midroll
                        // marks it paused. A preroll slot leaves the video state as it is, and a
                        // content segment sets it to playing.
                        if (segmentSlot.timePositionClass == IConstants.TimePositionClass.POSTROLL) {
                            logger.debug("A postroll has started. Set the video state to completed.");
                            setVideoState(IConstants.VideoState.COMPLETED);
                        } else if (segmentSlot.timePositionClass == IConstants.TimePositionClass.MIDROLL) {
                            logger.debug("A midroll has started. Set the video state to paused.");
                            setVideoState(IConstants.VideoState.PAUSED);
                        }
                    } else {
                        setVideoState(IConstants.VideoState.PLAYING);
                    }
                    currentSegment = segment;
                    if (currentSegment.getSlot() != null) {
                        currentSegment.getSlot().play();
                    }
                }

                break;
            }
        }
        previousTimePosition = timePosition;

        // Progress events go out only while inside an ad slot, and they carry the position in
        // seconds.
        if (currentSegment != null && currentSegment.getSlot() != null) {
            HashMap<String, Object> payload = new HashMap<String, Object>();
            payload.put("TIME_POSITION", timePositionInSeconds);
            dispatchEvent(new Event("EVENT_PRORESS_UPDATE", payload));
        }
    }

    public void observeStreamPlayback() {
        logger.debug("OnStreamStarted");
        // The Handler is created on the UI thread, so it binds to that thread's Looper, and every
        // poll runs there too.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                contentProgressHandler = new Handler();
                startPollingTimer();
            }
        });
    }

    public void onStreamStopped() {
        logger.debug("OnStreamStopped");
        // With no activity there is no UI thread to post to, so polling is left running.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                stopPollingTimer();
            }
        });
    }

    public void onStreamPaused() {
        logger.debug("onStreamPaused");
        streamPaused = true;
        // streamPaused is set before this check, so a pause before any segment is entered still
        // lets a later forward move call onStreamResumed.
        if (currentSegment == null) {
            logger.debug("CTS current Segment is empty. Ignore pause.");
            return;
        }

        // A slot segment pauses the slot itself, while a content segment only reports the video as
        // paused.
        if (currentSegment.getSlot() != null) {
            logger.debug("Pausing current slot");
            currentSegment.getSlot().pause();
        } else {
            logger.debug("Setting video state to paused");
            this.setVideoState(IConstants.VideoState.PAUSED);
        }
    }

    public void onStreamResumed() {
        logger.debug("onStreamResumed");
        // Mirrors onStreamPaused: it clears the flag first, then resumes the slot or reports the
        // video as playing.
        streamPaused = false;
        if (currentSegment == null) {
            logger.debug("CTS current segment is empty. Ignore resume.");
            return;
        }

        if (currentSegment.getSlot() != null) {
            logger.debug("Resuming current slot");
            currentSegment.getSlot().resume();
        } else {
            logger.debug("Setting video state to playing");
            this.setVideoState(IConstants.VideoState.PLAYING);
        }
    }

    private void startPollingTimer() {
        // The first poll comes 250 ms after polling starts. Before observeStreamPlayback has
        // created the handler, this does nothing.
        if (contentProgressHandler != null) {
            contentProgressHandler.postDelayed(runnable, 250);
        }
    }

    private void stopPollingTimer() {
        if (contentProgressHandler != null) {
            // Removes any pending run of the self-posting runnable, which ends the loop.
            contentProgressHandler.removeCallbacks(runnable);
        }
    }

    @Override
    public void dispose() {
        // Polling is stopped before the base class disposes, so no further tick calls into a
        // disposed context.
        onStreamStopped();
        super.dispose();
    }
}
