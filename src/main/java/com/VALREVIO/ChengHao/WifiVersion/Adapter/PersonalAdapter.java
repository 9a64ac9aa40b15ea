/*
 * Builds the fixed five-row menu of the personal page for a ListView, each row holding a string
 * resource, a drawable and an optional activity class. The constructor creates every row once, and
 * getView only reads them. The adapter itself starts no activity and only exposes each row's
 * activityClass through the public list.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.AboutUsActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.FeedbackActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.LanguageActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.MeInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class PersonalAdapter extends BaseAdapter {

    public List<PersonalModel> dataSourceList;
    private final Context context;

    public PersonalAdapter(Context context) {
        this.context = context;
        dataSourceList = new ArrayList<>();

        // textArray and imageArray are matched by index, so they must keep the same length and
        // order; the loop runs over textArray, and a shorter imageArray would throw
        // ArrayIndexOutOfBoundsException.
        int[] textArray = {R.string.profile, R.string.change_language,
                R.string.about_us, R.string.feedback, R.string.log_out};
        int[] imageArray = {R.drawable.profile, R.drawable.change,
                R.drawable.about_us, R.drawable.feedback, R.drawable.login_out};

        // There are four classes for five rows, so the last row (log_out) keeps activityClass null and
        // opens no activity.
        Class[] classes = {MeInfoActivity.class, LanguageActivity.class,
                AboutUsActivity.class, FeedbackActivity.class};
        for (int i = 0; i < textArray.length; i++) {

            PersonalModel model = new PersonalModel();
            model.textId = textArray[i];
            model.imageId = imageArray[i];
            if (i < classes.length) {
                model.activityClass = classes[i];
            }
            dataSourceList.add(model);
        }
    }

    @Override
    public int getCount() {
        return dataSourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only once, and its ViewHolder is kept as the view's tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_me, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PersonalModel model = dataSourceList.get(position);
        // Both values are resource ids, so setText(int) looks up the string and setImageResource
        // loads the drawable.
        holder.textView.setText(model.textId);
        holder.imageView.setImageResource(model.imageId);
        return convertView;
    }

    private static class ViewHolder {

        private final TextView textView;
        private final ImageView imageView;

        public ViewHolder(View view) {
            textView = view.findViewById(R.id.text_me);
            imageView = view.findViewById(R.id.image_view_me);
            // For the "ar" language file, the third child of the row is rotated 180 degrees; the
            // item_me root must be a LinearLayout with at least three children, or the cast or the
            // getChildAt call fails.
            if (Global.getInstance().languageModel.fileName.equals("ar")) {
                ((LinearLayout) view).getChildAt(2).setRotation(180);
            }
        }
    }

    public static class PersonalModel {
        public int textId;
        public int imageId;
        /**
         * Stays null for a row that opens no activity.
         */
        public Class activityClass;
    }
}
