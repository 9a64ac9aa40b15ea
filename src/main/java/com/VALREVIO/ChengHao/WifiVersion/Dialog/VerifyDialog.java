/*
 * Shows a picture captcha and returns the typed code to its listener. It fetches an image when
 * created and whenever the change text is tapped; one shared callback decodes each reply and
 * records its picture id. The verify button packs the last picture id and the typed code into a
 * Body, passes it to the listener and closes. Version 2 uses the plain picture request; every
 * other version sends an empty Body with a language header.
 */
package com.VALREVIO.ChengHao.WifiVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyDialog extends AlertDialog {

    private final Context context;
    private VerifyDialogListener listener;
    private ImageView imageView;
    private EditViewLayout editViewLayout;
    /**
     * Stays null until the first successful reply, and is replaced on each reload, so verify
     * always sends the id of the latest image shown.
     */
    private String pictureId;
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if(response.body() != null) {
                if(response.body().code == 200) {
                    JSONObject object = response.body().getJSONData();
                    // The data object holds the picture id as its first key, with the Base64 image
                    // text as that key's value.
                    pictureId = object.keySet().toArray()[0].toString();
                    // The Base64 text is decoded to bytes and then to a bitmap for the image view.
                    byte[] bytes = Base64.decode(object.getString(pictureId), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    imageView.setImageBitmap(bitmap);
                } else Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            Toast.makeText(context, R.string.time_out, Toast.LENGTH_SHORT).show();
        }
    };

    public VerifyDialog(Context context, VerifyDialogListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_verify);

        imageView = findViewById(R.id.image_verify);
        editViewLayout = findViewById(R.id.edit_verify);
        findViewById(R.id.text_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Global.getInstance().version == 2) {
                    NetworkManager.getInstance().requestApi.picture().enqueue(callback);
                } else NetworkManager.getInstance().requestApi.picture(new Body(), Body.headerLanguage()).enqueue(callback);
            }
        });
        findViewById(R.id.button_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code is ignored and the dialog stays open.
                if(!editViewLayout.editText.getText().toString().isEmpty()) {
                    Body body = new Body();
                    body.add("pictureId", pictureId);
                    body.add("pictureCode", editViewLayout.editText.getText().toString());
                    // The listener comes from the constructor and is called without a null check,
                    // so a listener must be supplied.
                    listener.onVerifyListener(body);
                    VerifyDialog.this.dismiss();
                }
            }
        });

        // Requests the first image as soon as the view is built.
        if(Global.getInstance().version == 2) {
            NetworkManager.getInstance().requestApi.picture().enqueue(callback);
        } else NetworkManager.getInstance().requestApi.picture(new Body(), Body.headerLanguage()).enqueue(callback);
    }

    public interface VerifyDialogListener {
        void onVerifyListener(Body body);
    }
}
