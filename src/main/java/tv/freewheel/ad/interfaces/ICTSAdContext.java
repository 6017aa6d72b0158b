/*
 * The calls of a CTS ad context: setting a delegate and a server URL, and submitting a request
 * with a timeout in seconds.
 */
package tv.freewheel.ad.interfaces;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface ICTSAdContext {
    void setDelegate(ICTSDelegate delegate);

    void setServer(String url);

    void submitRequestWithConfiguration(AdRequestConfiguration config, double timeoutSeconds);
}
