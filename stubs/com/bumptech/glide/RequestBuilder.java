// Stand-in for Glide's RequestBuilder: a small working replacement on android.* (Glide is not
// served here). into(view) shows the placeholder at once, then loads the image off the main
// thread (http/https with OkHttp, other Uris through the ContentResolver), crops it to a circle if
// asked, and sets it on the main thread unless a newer load into the same view came since. A
// failed load leaves the placeholder.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RequestBuilder {

    private static final String TAG = "Glide";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    // The latest load asked for each view; touched on the main thread only.
    private static final Map<ImageView, RequestBuilder> LATEST = new WeakHashMap<>();

    private final Context context;
    private final Uri uri;
    private int placeholderId;
    private boolean circleCrop;

    RequestBuilder(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public RequestBuilder apply(RequestOptions options) {
        placeholderId = options.getPlaceholderId();
        return this;
    }

    public RequestBuilder circleCrop() {
        circleCrop = true;
        return this;
    }

    public void into(final ImageView view) {
        LATEST.put(view, this);
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        if (uri == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode();
                if (bitmap != null && circleCrop) {
                    bitmap = cropCircle(bitmap);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && LATEST.get(view) == RequestBuilder.this) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode() {
        String scheme = uri.getScheme();
        try {
            InputStream in;
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                in = CLIENT.newCall(new Request.Builder().url(uri.toString()).build()).execute().body().byteStream();
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    Log.w(TAG, "Load failed for " + uri + ": not an image");
                }
                return bitmap;
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Load failed for " + uri, e);
            return null;
        }
    }

    private static Bitmap cropCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return circle;
    }
}
