// Stand-in for the Huawei scan kit's RemoteView (the camera scanner view): a plain stand-in that
// lets the app's code run; the real kit decodes codes from the camera. There is no camera here: a
// decoded code comes in through onScanned and reaches the registered OnResultCallback while the
// view is scanning (between onResume and onPause).
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    private final Rect boundingBox;
    private final int format;
    private OnResultCallback resultCallback;
    private boolean scanning;

    private RemoteView(Context context, Rect boundingBox, int format) {
        super(context);
        this.boundingBox = boundingBox;
        this.format = format;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    /**
     * Hands codes read by the camera to the app. Returns false, and drops them, when the view is
     * not scanning or no callback is registered. Call on the main thread.
     */
    public boolean onScanned(HmsScan... results) {
        if (!scanning || resultCallback == null) {
            return false;
        }
        resultCallback.onResult(results);
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        scanning = true;
    }

    public void onPause() {
        scanning = false;
    }

    public void onStop() {
        scanning = false;
    }

    public void onDestroy() {
        scanning = false;
        resultCallback = null;
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;
        private int format;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, boundingBox, format);
        }
    }
}
