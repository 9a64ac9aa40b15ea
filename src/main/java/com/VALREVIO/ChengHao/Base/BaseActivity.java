/*
 * Common base for the app's activities. It makes the window full-screen with a transparent status
 * bar, applies the saved or system language before any layout is built, and adds each instance to
 * Global's activity list. Its setContentView override wraps every subclass layout in a
 * RelativeLayout that holds a TitleBarView, the content below it and a centered ProgressBar, so
 * titleView and progressBar exist only after a subclass calls it. Title bar taps and the back key
 * both lead to leftButtonClick and rightButtonClick, which subclasses override.
 */
package com.VALREVIO.ChengHao.Base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.CustomView.TitleBarView;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.SIMDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.WifiDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.LanguageModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.aliyun.iot.aep.sdk.IoTSmart;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * This is created in setContentView(int), so calling showLoading or dismissLoading before that
     * would dereference null.
     */
    protected ProgressBar progressBar;
    protected TitleBarView titleView;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // These flags and the transparent status bar are set before super.onCreate so the layout
        // draws behind the status bar. The top margin added in setContentView makes up for this.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View. SYSTEM_UI_FLAG_LAYOUT_STABLE);
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);

        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before any content is set, which is why the
        // request is made here rather than in setContentView.
        this.supportRequestWindowFeature(Window. FEATURE_NO_TITLE);

        // 检查语言版本
        this.initLanguage();

        // The language is applied before the subclass's onCreate goes on to inflate layouts, so
        // strings resolve in the chosen locale. Only then does the activity join the shared list
        // that leftButtonClick works on.
        Global.getInstance().activities.add(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout set here is replaced by the wrapper at the end, and the same layout is
        // inflated again below so it can sit inside the wrapper.
        super.setContentView(layoutResID);

        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(getColor(R.color.main_color));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.titleView = new TitleBarView(this);
        // Title bar taps are forwarded to this activity's overridable methods.
        this.titleView.setClickListener(new TitleBarView.TitleBarButtonClickListener() {
            @Override
            public void leftButtonClick() {
                BaseActivity.this.leftButtonClick();
            }

            @Override
            public void rightButtonClick() {
                BaseActivity.this.rightButtonClick();
            }
        });
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
                );
        // The status bar height comes from the platform dimen resource and stays 0 if that
        // resource is missing.
        int statusBarHeight = 0;
        int resourceId = this.getApplicationContext().getResources().getIdentifier("status_bar_height","dimen","android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        titleLayout.setMargins(0, statusBarHeight, 0,0);
        layout.addView(this.titleView, titleLayout);

        View containerView = inflater.inflate(layoutResID, null);
        containerView.setBackgroundColor(getColor(R.color.white));

        RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
                );
        // The title bar is taken to be 50dp tall. At density 3 that is 150px, so with a 72px
        // status bar the content starts 222px from the top.
        int titleBarHeight = Math.round(50 * this.getResources().getDisplayMetrics().density);
        containerLayout.setMargins(0, statusBarHeight + titleBarHeight, 0, 0);
        // Bottom padding equal to the navigation bar height keeps content clear of that bar. It is
        // applied whenever the dimen exists.
        resourceId = getApplicationContext().getResources().getIdentifier("navigation_bar_height","dimen","android");
        if (resourceId > 0) {
            int navigationHeight = getResources().getDimensionPixelSize(resourceId);
            containerView.setPadding(0, 0, 0, navigationHeight);
        }

        layout.addView(containerView, containerLayout);

        this.progressBar = new ProgressBar(this);
        // The indeterminate spinner is tinted with the main color and stays hidden until
        // showLoading.
        this.progressBar.setProgressTintMode(PorterDuff.Mode.MULTIPLY);
        this.progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.main_color),
                PorterDuff.Mode.SRC_IN
        );
        this.progressBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        progressLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(this.progressBar, progressLayout);

        // This call passes a View, so it goes to the platform overload and does not recurse into
        // this method.
        this.setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // The back key does the same thing as the title bar's left button, so overriding
        // leftButtonClick changes both.
        this.leftButtonClick();
    }

    public void showLoading() {
        this.progressBar.setVisibility(View.VISIBLE);
        // Only these three screens get a 10,000 ms auto-dismiss, and the check skips it when the
        // bar is already hidden. new Handler() binds to the calling thread's looper, so this must
        // be called from the main thread.
        if (this.getClass().equals(MainActivity.class) || this.getClass().equals(WifiDeviceActivity.class) || this.getClass().equals(SIMDeviceActivity.class)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this.progressBar.getVisibility() != View.GONE) {
                        BaseActivity.this.dismissLoading();
                    }
                }
            }, 1000 * 10);
        }
    }

    public void dismissLoading() {
        this.progressBar.setVisibility(View.GONE);
    }

    public void leftButtonClick() {
        // Global.removeForActivity is called with 1, but only when the activity list is not empty.
        if (!Global.getInstance().activities.isEmpty()) {
            Global.getInstance().removeForActivity(1);
        }
    }

    /**
     * Does nothing by default, so subclasses override it to handle the title bar's right button.
     */
    public void rightButtonClick() {
    }

    private void initLanguage() {
        Global global = Global.getInstance();
        SharedPreferences sp = this.getSharedPreferences("appData", MODE_PRIVATE);
        Locale locale = getResources().getConfiguration().locale;
        // Values saved in "appData" take priority, and the defaults come from the system locale,
        // with TW and HK both mapped to country "HK". For example, a zh_TW system with nothing
        // saved gives language "zh" and country "HK", which are matched against each
        // LanguageModel's fileName and country.
        String language = sp.getString("language", locale.getLanguage());
        String country = sp.getString("country", (locale.getCountry().equals("TW") || locale.getCountry().equals("HK")) ? "HK" : "");
        // The user's country is filled in from the locale only while it is still empty.
        if (UserInfoModel.getInstance().country.isEmpty() && !locale.getCountry().isEmpty()) {
            UserInfoModel.getInstance().country = locale.getCountry();
        }
        for (LanguageModel model : LanguageModel.getLanguageList()) {
            if (model.fileName.equals(language) && model.country.equals(country)) {
                global.languageModel = model;
                break;
            }
        }
        // The English fallback applies only while no model is set. If no entry matches and an
        // earlier activity already set a model, that model is kept.
        if (global.languageModel == null) {
            LanguageModel englishModel = new LanguageModel();
            englishModel.name = "English";
            englishModel.fileName = "en";
            englishModel.iotName = "en-US";
            global.languageModel = englishModel;
        }
        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // updateConfiguration makes this activity's resources use the chosen locale, and IoTSmart
        // receives the iotName form, for example "en-US" for the fallback.
        configuration.setLocale(new Locale(global.languageModel.fileName, global.languageModel.country));
        resources.updateConfiguration(configuration, metrics);

        IoTSmart.setLanguage(Global.getInstance().languageModel.iotName);
    }

}
