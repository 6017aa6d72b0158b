/*
 * Gathers the state of one ad request: capabilities, visitor, location, slot requests and
 * renderers, plus playback state such as volume and video state. Subclasses build the URLRequest
 * and report completion. setupRequestWithConfiguration creates the AdRequest that the addDPR and
 * addLocation helpers then fill, and AdRequest reads slotRequests and capabilities when it builds
 * its URL. As an EventDispatcher, it is also where Slot dispatches its events.
 */
package tv.freewheel.ad;

import android.app.Activity;
import android.content.res.Resources;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.utils.Logger;
import tv.freewheel.utils.URLLoader;
import tv.freewheel.utils.URLRequest;
import tv.freewheel.utils.events.EventDispatcher;

/**
 * The state of one ad request and its playback. A context submits one request; the copy
 * constructor gives a fresh context with the same AdManager, server and activity.
 */
public abstract class AdContext extends EventDispatcher {
    protected final AdManager adManager;
    protected final Logger logger = Logger.getLogger(this);
    protected AdResponse adResponse;
    protected String serverUrl;
    protected Capabilities capabilities = new Capabilities();
    protected int networkId;
    protected Visitor visitor = new Visitor();
    protected AdRequest adRequest;
    protected AdRequestConfiguration requestConfiguration;
    protected URLLoader requestLoader;
    protected boolean requestSubmitted;

    /**
     * Package-private so that AdRequest.toTypeBUrl can read it; each map becomes one slot query,
     * in insertion order.
     */
    final ArrayList<LinkedHashMap<String, String>> slotRequests = new ArrayList<LinkedHashMap<String, String>>();
    /**
     * Each entry holds the seven addRenderer arguments in parameter order.
     */
    private final ArrayList<Object[]> renderers = new ArrayList<Object[]>();
    private Activity activity;
    private Location location;
    private float adVolume = 1;
    private IConstants.VideoState videoState;

    public AdContext(AdManager adManager) {
        this.adManager = adManager;
        // Copied once, so later changes to adManager.networkId do not reach this context.
        this.networkId = adManager.networkId;
    }

    public AdContext(AdContext another) {
        // Everything else starts fresh: capabilities, visitor, location, slot requests, renderers
        // and listeners are empty, and the volume is back to 1.
        this(another.adManager);
        this.serverUrl = another.serverUrl;
        this.activity = another.activity;
    }

    protected abstract URLRequest buildRequest();

    protected abstract void notifyRequestComplete();

    protected void setupRequestWithConfiguration(AdRequestConfiguration requestConfiguration) {
        // Replaces any former AdRequest, so parameters set on it are lost. The add helpers below
        // write into adRequest, so this must have run first.
        adRequest = new AdRequest(this);
    }

    protected void addDPRToAdRequest() {
        // For example, a density of 2 gives _fw_dpr=2.0.
        adRequest.setParameter("_fw_dpr", String.valueOf(Resources.getSystem().getDisplayMetrics().density));
    }

    protected void addLocationToAdRequest() {
        // With no location, neither parameter is added.
        if (location != null) {
            adRequest.setParameter("_fw_lat", String.valueOf(location.getLatitude()));
            adRequest.setParameter("_fw_lon", String.valueOf(location.getLongitude()));
        }
    }

    protected String getUserAgent() {
        // Null when the property is unset; URLLoader then sends no User-Agent header.
        return System.getProperty("http.agent");
    }

    public void setCapability(String name, IConstants.CapabilityStatus status) {
        // Setting a name again replaces its status but keeps its place in the flag parameter.
        capabilities.setCapability(name, status);
    }

    public void setVisitor(String ipV4Address) {
        visitor.ipV4Address = ipV4Address;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /** Asks for a temporal slot in the request's slot query. */
    public void addTemporalSlot(String customId, IConstants.TimePositionClass timePositionClass, double timePosition) {
        // For example, ("mid", MIDROLL, 600) gives slid=mid&tpcl=MIDROLL&tpos=600.0; duplicate ids
        // are not checked.
        LinkedHashMap<String, String> slot = new LinkedHashMap<String, String>();
        slot.put("slid", customId);
        slot.put("tpcl", timePositionClass.name());
        slot.put("tpos", String.valueOf(timePosition));
        slotRequests.add(slot);
    }

    public ArrayList<ISlot> getTemporalSlots() {
        // Needs adResponse to be set first; the response's own list is returned, not a copy.
        return adResponse.temporalSlots;
    }

    public void setAdVolume(float adVolume) {
        this.adVolume = adVolume;
    }

    public float getAdVolume() {
        return adVolume;
    }

    public void setVideoState(IConstants.VideoState videoState) {
        this.videoState = videoState;
    }

    public IConstants.VideoState getVideoState() {
        return videoState;
    }

    /** Records a renderer for the ads of the given kind; no renderer is loaded here. */
    public void addRenderer(String url, String baseUnit, String contentType, String mimeType, String creativeAPI, String adUnit, HashMap<String, String> parameters) {
        renderers.add(new Object[]{url, baseUnit, contentType, mimeType, creativeAPI, adUnit, parameters});
    }

    public ArrayList<Object[]> getRenderers() {
        return renderers;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void dispose() {
        removeAllListeners();
    }
}
