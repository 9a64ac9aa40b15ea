/*
 * Holds app-wide state in one lazily created shared instance: a stack of open activities, a few
 * shared strings, and the latest device location. removeForActivity finishes pages from the top of
 * that stack, and isGPS shows its dialog on the top page. requestLocationUpdates must run after
 * location permission is granted, and it keeps the location field current through a listener.
 * getLocation reads that field into JSON. The LocationManager is fetched once from Iot.iot and
 * cached, so later calls reuse it.
 */
package com.VALREVIO.ChengHao.Other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.LanguageModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Global {

    /**
     * Treated as a stack of pages: the last element is the top page, which removeForActivity
     * finishes first and isGPS uses as the dialog host.
     */
    public List<AppCompatActivity> activities = new ArrayList<>();

    public String rc = "";

    public String deviceUrl = "";

    public int version;

    public LanguageModel languageModel;

    private static Global instance;
    /**
     * Returns the shared instance, creating it on the first call; every caller shares the same
     * fields.
     */
    public static Global getInstance(){
        if (instance == null){
            synchronized (Global.class){
                instance = new Global();
            }
        }
        return instance;
    }

    /**
     * 根据页面数量移除 Activity
     * @param count 页面数量
     */
    public void removeForActivity(int count){
        // Finishes and removes up to count pages from the end of the list, stopping early once it
        // is empty. A count of 5 with 2 open pages finishes just those 2, and a count of zero or
        // less does nothing.
        for (int j = 0; j < count; j++){
            if (this.activities.isEmpty()){
                break;
            }
            activities.get(activities.size() - 1).finish();
            activities.remove(activities.size() - 1);
        }
    }

    /**
     * 获取应用程序版本名称信息
     *
     * @param context
     * @return 当前应用的版本名称
     */
    public static String getAppVersion(Context context) {
        // Looks up versionName for the app's own package and returns "" if the lookup fails and
        // info stays null.
        PackageManager manager = context.getPackageManager();

        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null){
            return info.versionName;
        }
        return "";
    }

    public static String getAccountType(String accountText){
        // The pattern accepts an optional leading sign followed only by digits, and the empty
        // string matches too. Digit-only input not starting with "+" is prefixed with the stored
        // area code, so "12345" becomes areaCode + "12345", and "-12" is prefixed as well.
        // "+12345" and any text with letters come back unchanged.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        if (pattern.matcher(accountText).matches() && ! accountText.startsWith("+")){
            UserInfoModel model = UserInfoModel.getInstance();
            return model.areaCode + accountText;
        }
        return accountText;
    }

    public void requestLocationUpdates(){
        // Nothing runs unless Permissions.locationPermissions(200) returns true.
        if (Permissions.locationPermissions(200)){
            // getLocationManager() must come first: it fills the locationManager field that the
            // next lines use directly. Location is seeded with the last GPS fix, which may be
            // null.
            location = getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
            List<String> providers = locationManager.getProviders(true);
            if (!providers.isEmpty()){
                // Subscribes only the first enabled provider, with a minimum interval of 200 ms
                // and 10 m. Each update overwrites the shared instance's location.
                locationManager.requestLocationUpdates(providers.get(0), 200,10, new LocationListener() {
                    @Override
                    public void onLocationChanged(@NonNull Location location) {
                        Global.instance.location = location;
                    }
                });
            }
        }
    }

    //经纬度信息
    private Location location;

    private LocationManager locationManager;

    public LocationManager getLocationManager() {
        if (locationManager == null){
            locationManager = (LocationManager) Iot.iot.getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    /**
     * Reports 0 for both longitude and latitude while no fix is known.
     */
    public JSONObject getLocation(){
        JSONObject object = new JSONObject();
        object.put("longitude", location == null? 0 : location.getLongitude());
        object.put("latitude", location == null? 0 : location.getLatitude());
        return object;
    }

    /**
     * 判断GPS是否开启
     */
    public boolean isGPS(){
        // When the GPS provider is off, shows a reminder dialog on the top activity and returns
        // false; the dialog's button opens the system location settings. The activity list must
        // hold at least one page here.
        if(!getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)){
            AppCompatActivity activity = activities.get(activities.size() - 1);
            MessageDialog dialog = new MessageDialog(activity);
            dialog.show();
            dialog.imageView.setImageResource(R.drawable.reminder);
            dialog.textView.setText(R.string.open_gps);
            dialog.listener = new MessageDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            };
            return false;
        }
        return true;
    }

}
