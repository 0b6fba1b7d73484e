/* Stand-in for the xUtils library (com.lidroid.xutils 2.x), not served here: the request methods HttpUtils sends. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
