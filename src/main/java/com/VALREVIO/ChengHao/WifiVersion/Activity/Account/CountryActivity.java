package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.CountryAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.aliyun.iot.aep.sdk.IoTSmart;

import java.util.List;

/**
 * Picks the country or region. The choice sets the area code, saved in "UserData" under
 * "AreaCode", and the IoT country; then login or home opens as on the start screen.
 */
public class CountryActivity extends BaseActivity {

    private CountryAdapter countryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        countryAdapter = new CountryAdapter(this);
        ListView listView = findViewById(R.id.list_view_country);
        listView.setAdapter(countryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IoTSmart.Country country = countryAdapter.dataSourceList.get(position);
                countryAdapter.selectItem = country;
                countryAdapter.notifyDataSetChanged();

                UserInfoModel model = UserInfoModel.getInstance();
                model.areaCode = "+" + country.code;
                SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                editor.putString("AreaCode", model.areaCode);
                editor.apply();

                IoTSmart.setCountry(country, new IoTSmart.ICountrySetCallBack() {
                    @Override
                    public void onCountrySet(boolean success) {
                        NetworkManager.getInstance().initRequest();
                        Intent intent;
                        if (model.authorization.isEmpty()) {
                            intent = new Intent(CountryActivity.this, LoginActivity.class);
                        } else {
                            intent = new Intent(CountryActivity.this, HomeActivity.class);
                        }
                        leftButtonClick();
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private void initializeDataSource() {
        showLoading();
        IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
            @Override
            public void onSucess(List<IoTSmart.Country> countryList) {
                dismissLoading();
                countryAdapter.dataSourceList.clear();
                countryAdapter.dataSourceList.addAll(countryList);
                // The system country, if listed, starts out highlighted.
                for (IoTSmart.Country country : countryList) {
                    if (country.domainAbbreviation.equals(UserInfoModel.getInstance().country)) {
                        countryAdapter.selectItem = country;
                        break;
                    }
                }
                countryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String api, int code, String message) {
                dismissLoading();
            }
        });
    }
}
