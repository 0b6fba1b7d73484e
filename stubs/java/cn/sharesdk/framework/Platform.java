/* Stand-in for ShareSDK (cn.sharesdk.framework.Platform), a sharing service this machine lacks: a share target that
 * accepts a share on a background thread, as the real service answers, and reports it to the listener. */
package cn.sharesdk.framework;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    /** What is shared: title, text, image and link. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public String get(String key) {
            Object value = params.get(key);
            return value == null ? null : value.toString();
        }
    }

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Shares on a background thread; a share with neither title, text nor link is refused. */
    public void share(final ShareParams params) {
        final PlatformActionListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(params.get("title")) && TextUtils.isEmpty(params.get("text"))
                        && TextUtils.isEmpty(params.get("url"))) {
                    if (l != null) {
                        l.onError(Platform.this, ACTION_SHARE, new Throwable("error: nothing to share"));
                    }
                    return;
                }
                Log.i("ShareSDK", name + " shared: " + params.get("title") + " " + params.get("url"));
                if (l != null) {
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    res.put("url", params.get("url"));
                    l.onComplete(Platform.this, ACTION_SHARE, res);
                }
            }
        }, "share-" + name).start();
    }
}
