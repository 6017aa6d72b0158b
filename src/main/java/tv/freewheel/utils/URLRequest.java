package tv.freewheel.utils;

/**
 * A request for URLLoader. Method 1 is GET; any other method POSTs data.
 */
public class URLRequest {
    public final String url;
    public final String userAgent;
    public final int method;
    public final String contentType;
    public final String data;

    public URLRequest(String url, String userAgent, int method, String contentType, String data) {
        this.url = url;
        this.userAgent = userAgent;
        this.method = method;
        this.contentType = contentType;
        this.data = data;
    }
}
