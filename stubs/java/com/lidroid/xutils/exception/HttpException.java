/* Stand-in for the xUtils library (com.lidroid.xutils 2.x), not served here: a failed request. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
