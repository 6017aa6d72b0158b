/*
 * Collects request parameters for one AdContext and builds the type B URL from them, the context's
 * capability flags and its slot requests. Keys and values are URL-encoded as UTF-8, and every map
 * keeps insertion order, so the URL follows the order of the calls.
 */
package tv.freewheel.ad;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * The request parameters of one ad request, and its type B URL.
 */
public class AdRequest {
    private final AdContext context;
    /**
     * Setting a name again replaces its value in place.
     */
    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

    AdRequest(AdContext context) {
        this.context = context;
    }

    void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * baseURL?global parameters&flag=+on-off;request parameters;slot query (one per slot request,
     * left out when ignoreSlotQuery).
     */
    public String toTypeBUrl(String baseURL, Boolean ignoreSlotQuery, Map<String, String> globalParameters) {
        // A copy, so the caller's map is untouched; any flag key in it is overwritten below.
        LinkedHashMap<String, String> global = new LinkedHashMap<String, String>(globalParameters);
        StringBuilder flags = new StringBuilder();
        for (Map.Entry<String, IConstants.CapabilityStatus> capability : context.capabilities.statuses.entrySet()) {
            // Flags run together without separators: a ON and b OFF give +a-b, which encode turns
            // into %2Ba-b.
            flags.append(capability.getValue() == IConstants.CapabilityStatus.ON ? '+' : '-').append(capability.getKey());
        }
        global.put("flag", flags.toString());
        StringBuilder url = new StringBuilder(baseURL).append('?').append(join(global)).append(';').append(join(parameters));
        // A null ignoreSlotQuery throws on unboxing.
        if (!ignoreSlotQuery) {
            for (Map<String, String> slot : context.slotRequests) {
                url.append(';').append(join(slot));
            }
        }
        return url.toString();
    }

    private static String join(Map<String, String> pairs) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (joined.length() > 0) joined.append('&');
            joined.append(encode(pair.getKey())).append('=').append(encode(pair.getValue()));
        }
        return joined.toString();
    }

    /**
     * UTF-8 is always supported, so the catch only wraps the checked exception; a null key or
     * value throws.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
