/*
 * Lists the languages from LanguageAdapter and, after the user confirms in a MessageDialog, stores
 * the chosen entry's fileName and country under "language" and "country" in the "appData"
 * preferences. It then puts the same model into Global, calls removeForActivity with the full size
 * of Global's activity list and starts StartActivity so the app starts again with the new choice.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.LanguageAdapter;

public class LanguageActivity extends BaseActivity {
/**
 * Kept as a field so the confirm listener can read dataSourceList at the tapped position after
 * onItemClick has returned.
 */
private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initializeAppearance();
    }

private void initializeAppearance(){
    titleView.setTitleText(R.string.change_language);

    adapter=new LanguageAdapter(this);

    ListView listView=findViewById(R.id.list_view_language);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            MessageDialog dialog=new MessageDialog(LanguageActivity.this);
            dialog.show();
            dialog.imageView.setImageResource(R.drawable.doubt);
            dialog.textView.setText(R.string.confirm_language);

            dialog.listener=new MessageDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences preferences=getSharedPreferences("appData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=preferences.edit();
                    // position is final so this later callback reads the entry that was tapped,
                    // not the one under any later tap.
                    editor.putString("language",adapter.dataSourceList.get(position).fileName);
                    editor.putString("country",adapter.dataSourceList.get(position).country);
                    // apply() writes in the background, and the in-memory languageModel is set
                    // right after so the restart does not depend on that write.
                    editor.apply();

                    Global.getInstance().languageModel=adapter.dataSourceList.get(position);
                    Global.getInstance().removeForActivity(Global.getInstance().activities.size());
                    startActivity(new Intent(LanguageActivity.this,StartActivity.class));
                }
            };
        }
    });
}

}
