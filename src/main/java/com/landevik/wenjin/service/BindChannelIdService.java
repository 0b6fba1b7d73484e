/*
 * Sends the push channel id to the server, paired with the saved login token, and then stops
 * itself. BDPushReceiver starts it with a "channelId" extra after a successful bind. The POST goes
 * through the shared Volley queue in MeApplication. The service stops after a response, after an
 * error, or at once when the intent, the extra or the token is missing. It cannot be bound.
 */
package com.landevik.wenjin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.me.error.MsgError;
import com.android.volley.me.request.StringPostRequest;
import com.landevik.wenjin.control.MeApplication;
import com.landevik.wenjin.util.SharePreferences;

import java.util.HashMap;
import java.util.Map;

public class BindChannelIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = SharePreferences.getToken(this, "token", "").toString();
        // On a sticky restart the intent can be null. That case falls to the else branch, as does
        // a missing token, so nothing is sent when the user is not logged in.
        if (intent != null && intent.hasExtra("channelId") && !TextUtils.isEmpty(token)) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("token", token);
            // The form always sends type "1", and the channel id goes in the "columnId" field.
            data.put("type", "1");
            data.put("columnId", intent.getStringExtra("channelId"));
            StringPostRequest postRequest = new StringPostRequest(
                    "http://appsource.example/TrsAppServerHJB/userLoginAndRegister/boundChannelId.action"
                    , data, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("BDPushReceiver", "bind channelId success");
                    stopSelf();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Only a MsgError has its message logged; other Volley errors just stop the
                    // service.
                    if (volleyError instanceof MsgError) {
                        Log.e("BDPushReceiver", "bind channelId error, response msg : " + volleyError.getMessage());
                    }
                    stopSelf();
                }
            });
            MeApplication.vQueue.add(postRequest);
        } else {
            stopSelf();
        }
        // START_STICKY asks the system to restart the service if it is killed. A restart delivers
        // a null intent, which only calls stopSelf.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
