/*
 * Builds the About Us screen from two row layouts that share the same child ids: a policy row
 * whose tap opens PolicyActivity, and a version row showing the text from Global.getAppVersion.
 * onCreate runs the setup once, after the layout is inflated.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

public class AboutUsActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initializeAppearance();
    }

private void initializeAppearance(){
    titleView.setTitleText(R.string.about_us);
    // Each row is fetched first so that the shared ids text_title and text_view are looked up
    // inside that row, not across the whole screen.
    LinearLayout policyView=findViewById(R.id.view_policy),
            versionView=findViewById(R.id.view_update);
    TextView policyTitle=policyView.findViewById(R.id.text_title),
            versionTitle=versionView.findViewById(R.id.text_title),
    versionText=versionView.findViewById(R.id.text_view);

    policyTitle.setText(R.string.policy_title);
    versionTitle.setText(R.string.version3);
    versionText.setText(Global.getAppVersion(this));
    // The version row only displays text, so its arrow is hidden and only the policy row gets a
    // click listener.
    versionView.findViewById(R.id.image_right_arrow).setVisibility(View.GONE);
    policyView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent=new Intent(AboutUsActivity.this,PolicyActivity.class);
            startActivity(intent);
        }
    });
}
}
