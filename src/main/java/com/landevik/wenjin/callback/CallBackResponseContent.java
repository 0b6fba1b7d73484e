/*
 * Callback pair in which one method receives response content and the other a failure message.
 */
package com.landevik.wenjin.callback;

public interface CallBackResponseContent {
	void getResponseContent(String content);
	
	void getFailContent(String message);
}
