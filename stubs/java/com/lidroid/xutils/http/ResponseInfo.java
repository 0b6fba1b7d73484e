/* Stand-in for the xUtils library (com.lidroid.xutils 2.x), not served here: a response handed to RequestCallBack.onSuccess. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
