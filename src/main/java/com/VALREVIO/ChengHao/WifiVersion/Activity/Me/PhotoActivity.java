/*
 * Lets the user pick a gallery image as their profile photo and uploads it when the title bar's
 * right button is pressed. The picked content URI is previewed at once; on submit its file path is
 * read from MediaStore and sent as a multipart part named "file". One callback drives a chain of
 * requests and tells each step apart by the end of the request URL. Version 2 calls updateAvatar
 * and then getInfo, which reloads UserInfoModel; version 3 calls upload, sends the returned path
 * to updatePhoto and then sets headPic from it. Each error branch dismisses the loading view and
 * shows a toast.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoActivity extends BaseActivity {

    private ImageView photoImageView;
    /**
     * Set by onActivityResult; null means nothing was picked, so submit only calls
     * leftButtonClick.
     */
    private Uri uri;
    /**
     * The path returned by the upload step, kept so the later update step can build headPic from
     * it.
     */
    private String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        initializeAppearance();
    }

    private void initializeAppearance() {
        titleView.setTitleText(R.string.photo);
        titleView.setRightButtonText(R.string.submit);

        photoImageView = findViewById(R.id.image_photo);

        RequestOptions options = new RequestOptions().placeholder(R.drawable.photo);

        // The current photo is loaded without circleCrop, so it shows uncropped.
        Glide.with(this)
                .load(UserInfoModel.getInstance().headPic)
                .apply(options)
                .into(photoImageView);

        findViewById(R.id.button_select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                // Request code 100 is the only one that onActivityResult handles.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that carries no intent leaves any earlier pick in place.
        if (data != null) {
            switch (requestCode) {
                case 100:
                    uri = data.getData();

                    Glide.with(this).load(uri).into(photoImageView);
                    break;
            }
        }
    }

    @Override
    public void rightButtonClick() {
        if (uri != null) {
            showLoading();

            // 因为存储中的数据库, DATA 表示文件路径
            final String[] filePathColumn = {MediaStore.Images.Media.DATA};

            final Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

            // The path read from the first row becomes the File that is uploaded as the multipart
            // part. A provider may give no cursor, no row or no path (e.g. a cloud-backed picker).
            String picturePath = null;
            // 游标从第一行开始
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            if (picturePath == null) {
                // The loading view shown above is dismissed before returning, so no request is
                // sent.
                dismissLoading();
                return;
            }

            File file = new File(picturePath);

            // The whole file becomes the part body, and the part keeps the file's own name; a path
            // ending in IMG_1.jpg gives the filename IMG_1.jpg.
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);

            // Version 2 sends the stored authorization with the part, and version 3 sends the
            // shared header object.
            if (Global.getInstance().version == 2) {
                NetworkManager.getInstance().requestApi.updateAvatar(part, UserInfoModel.getInstance().authorization).enqueue(callback);
            } else if (Global.getInstance().version == 3) {
                NetworkManager.getInstance().requestApi.uploadPhoto(part, Body.headerObject()).enqueue(callback);
            }
        } else {
            leftButtonClick();
        }
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // Every request in the chain shares this callback, so the URL's ending tells which
            // step answered.
            String url = call.request().url().toString();
            if (response.body() != null) {
                if (response.body().code == 200) {
                    // getInfo is version 2's last step: the model is rebuilt from the returned
                    // data before leaving.
                    if (url.endsWith("getInfo")) {
                        UserInfoModel.getInstance().initData(response.body().data.toString());

                        leftButtonClick();
                    } else if (url.endsWith("updateAvatar")) {
                        // After updateAvatar succeeds, the profile is fetched again with getInfo,
                        // whose reply comes back to this same callback.
                        NetworkManager.getInstance().requestApi.getInfo(UserInfoModel.getInstance().authorization).enqueue(callback);
                    } else if (url.endsWith("upload")) {
                        // The upload reply's data is the stored image path, which is passed on to
                        // updatePhoto as "avatar".
                        avatar = response.body().data.toString();

                        Body body = new Body();
                        body.add("avatar", avatar);

                        NetworkManager.getInstance().requestApi.updatePhoto(body, Body.headerObject()).enqueue(callback);
                    } else if (url.endsWith("update")) {
                        // Version 3's last step builds headPic from the host and the uploaded
                        // path; a path of "img/a.png" gives MAIN_HOST() + "/img/a.png".
                        UserInfoModel.getInstance().headPic = NetworkManager.MAIN_HOST() + "/" + avatar;

                        leftButtonClick();
                    }
                } else {
                    dismissLoading();
                    Toast.makeText(PhotoActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            } else {
                // A null body, as Retrofit returns for an HTTP error status, falls back to the
                // response's status message.
                dismissLoading();
                Toast.makeText(PhotoActivity.this, response.message(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            dismissLoading();
            Toast.makeText(PhotoActivity.this, R.string.time_out, Toast.LENGTH_LONG).show();
        }
    };
}
