// Stand-in for Glide's RequestManager: a small working replacement on android.* (Glide is not
// served here). It names what to load: a URL string or a Uri.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(context, url == null || url.isEmpty() ? null : Uri.parse(url));
    }

    public RequestBuilder load(Uri uri) {
        return new RequestBuilder(context, uri);
    }
}
