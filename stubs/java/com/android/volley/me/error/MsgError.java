/*
 * Stand-in for the com.android.volley.me extension's MsgError (not available here): a VolleyError
 * carrying the message of a server answer whose code is not "success".
 */
package com.android.volley.me.error;

import com.android.volley.VolleyError;

public class MsgError extends VolleyError {

	public MsgError(String msg) {
		super(msg);
	}
}
