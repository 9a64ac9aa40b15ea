// Stand-in for Glide's entry point: a small working replacement on android.* (Glide is not served
// here). with(context) starts a load; see RequestBuilder for how the image is fetched.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
