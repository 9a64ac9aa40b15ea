// Stand-in for Glide's RequestOptions: a small working replacement (Glide is not served here). It
// carries the placeholder drawable shown until the image arrives.
package com.bumptech.glide.request;

public class RequestOptions {

    private int placeholderId;

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }
}
