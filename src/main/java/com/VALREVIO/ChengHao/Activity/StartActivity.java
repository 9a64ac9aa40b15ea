/*
 * Shows the version-selection screen and sends the user on to the next screen for the chosen
 * version. When LocaleUtil reports a China locale and PrivacyUtils has no stored agreement,
 * onCreate shows a privacy dialog first, and initApp runs only after the user agrees; otherwise
 * initApp runs at once. initApp builds the layout and makes each version button call onClick.
 * onClick stores the choice in Global.version, loads the saved area code and credentials from the
 * "UserData" preferences into the shared UserInfoModel, and then starts MainActivity, the country
 * picker, the login screen or the home screen.
 */
package com.VALREVIO.ChengHao.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.LocaleUtil;
import com.VALREVIO.ChengHao.Other.PrivacyUtils;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.CountryActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.LanguageActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.aliyun.iot.aep.sdk.IoTSmart;

import java.util.List;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only China-locale users meet the privacy gate, and the layout is not built until they
        // agree, so nothing is shown behind the dialog.
        if (LocaleUtil.isChinaLocale()) {
            if (!PrivacyUtils.isPrivacyAgreed(this)) {
                showPrivacyDialog();
            } else {
                initApp();
            }
        } else {
            initApp();
        }
    }

    private void initApp() {
        // This goes through BaseActivity's setContentView override, which creates titleView, so
        // initializeAppearance must run after it or titleView is still null.
        this.setContentView(R.layout.activity_start);
        this.initializeAppearance();
    }

    private void initializeAppearance() {
        this.titleView.setRightImage(R.drawable.language);
        this.titleView.hidLeftButton();
        this.titleView.setTitleText(R.string.select_version);

        LinearLayout buttonLayout = this.findViewById(R.id.layout_version_button);
        // Every child of layout_version_button gets this activity as its listener, so onClick
        // treats each child as a version button.
        for (int i=0; i<buttonLayout.getChildCount(); i++) {
            buttonLayout.getChildAt(i).setOnClickListener(this);
        }

        TextView privacyPolicyLink = findViewById(R.id.privacy_policy_link);
        if (LocaleUtil.isChinaLocale()) {
            privacyPolicyLink.setVisibility(View.VISIBLE);
            // The policy link is shown only under the same China-locale condition as the privacy
            // dialog.
            privacyPolicyLink.setOnClickListener(v -> startActivity(new Intent(this, PrivacyPolicyActivity.class)));
        } else {
            privacyPolicyLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void rightButtonClick() {
        // The title bar's right image is the language icon set above, so tapping it opens the
        // language screen.
        Intent intent = new Intent(this, LanguageActivity.class);
        this.startActivity(intent);
    }

    public void onClick(View v) {
        // Only the tapped button is marked selected. Every sibling is cast to Button, so this
        // layout must hold nothing but Buttons.
        LinearLayout layout = (LinearLayout) v.getParent();
        for (int i=0; i<layout.getChildCount(); i++) {
            Button button = (Button) layout.getChildAt(i);
            button.setSelected(v == button);
        }

        // The area code is read again on every tap and is "" when none was ever saved.
        SharedPreferences sp = this.getSharedPreferences("UserData",MODE_PRIVATE);
        UserInfoModel model = UserInfoModel.getInstance();
        model.areaCode = sp.getString("AreaCode", "");

        if (v.getId() == R.id.bluetooth_button) {
            // If there is no area code, the country list is fetched asynchronously, and the first
            // entry whose domainAbbreviation equals model.country supplies it; code 86, for
            // example, becomes "+86". MainActivity starts right away without waiting for the
            // callback, and the value found is kept only in the model, not written to preferences.
            Global.getInstance().version = 1;
            if (model.areaCode.isEmpty()) {
                IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
                    @Override
                    public void onSucess(List<IoTSmart.Country> countryList) {
                        for (IoTSmart.Country country : countryList) {
                            if (country.domainAbbreviation.equals(model.country)) {
                                model.areaCode = "+" + country.code;
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFail(String failMessage, int code, String errorMessage) {}
                });
            }

            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
        } else {
            // Any button other than the bluetooth and wifi buttons maps to version 3. Version 2
            // reads the key "authorization" and version 3 reads "authorizationSim"; a missing
            // token is "" and sysUserId defaults to 0.
            Global.getInstance().version = (v.getId() == R.id.wifi_button) ? 2 : 3;
            model.authorization = sp.getString("authorization" + ((Global.getInstance().version == 2) ? "" : "Sim"), "");
            model.sysUserId = sp.getInt("sysUserId", 0);

            // With no area code the user picks a country first. Otherwise
            // NetworkManager.initRequest runs before the next screen opens, which is login when no
            // token is stored and home when one is.
            if (model.areaCode.isEmpty()) {
                Intent intent = new Intent(this, CountryActivity.class);
                this.startActivity(intent);
            } else {
                NetworkManager.getInstance().initRequest();
                Intent intent;
                if (model.authorization.isEmpty()) {
                    intent = new Intent(this, LoginActivity.class);
                } else {
                    intent = new Intent(this, HomeActivity.class);
                }
                this.startActivity(intent);
            }
        }

    }

    /**
     * Builds a dialog that cannot be cancelled, so its two buttons are the only way out.
     */
    private void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("隐私政策提示");

        TextView message = new TextView(this);
        String content = "我们非常重视您的个人信息保护。在您使用本应用前，请阅读并同意《隐私政策》。" +
                "本应用集成的部分第三方 SDK（飞燕SDK）在后台运行期间可能会收集设备信息、" +
                "位置信息、设备标识、设备 IP等数据，用于保障服务安全、通信保持、远程控制等功能。";

        message.setText(content);
        message.setPadding(50, 30, 50, 30);
        message.setTextSize(16);
        message.setMovementMethod(LinkMovementMethod.getInstance());

        // 设置可点击的《隐私政策》
        SpannableString spannableString = new SpannableString(message.getText());
        // The clickable span covers the bracketed title that indexOf finds, and end is start plus
        // 6, the length of that token. The LinkMovementMethod set above is what lets the
        // ClickableSpan receive taps.
        int start = message.getText().toString().indexOf("《隐私政策》");
        int end = start + "《隐私政策》".length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(widget.getContext(), PrivacyPolicyActivity.class);
                widget.getContext().startActivity(intent);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(spannableString);

        builder.setView(message);
        builder.setCancelable(false);

        // The agreement is stored first, so later launches skip the dialog, and then initApp
        // builds the screen. Refusing finishes the activity instead.
        builder.setPositiveButton("同意", (dialog, which) -> {
            PrivacyUtils.setPrivacyAgreed(this, true);
            initApp();
        });

        builder.setNegativeButton("不同意并退出", (dialog, which) -> finish());

        builder.create().show();
    }
}
