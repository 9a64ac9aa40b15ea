// Stand-in for the Aliyun IoT SDK's IoTSmart (SDK set-up, country and language): a plain in-memory
// stand-in that lets the app's code run; the real SDK talks to the Aliyun IoT cloud. The country
// list is a fixed list of real countries and their calling codes; the chosen country and language
// are kept in memory. Callbacks come on the main thread.
package com.aliyun.iot.aep.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IoTSmart {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final List<Country> countries = Collections.unmodifiableList(Arrays.asList(
            new Country("CN", "86", "China"),
            new Country("HK", "852", "Hong Kong, China"),
            new Country("TW", "886", "Taiwan, China"),
            new Country("US", "1", "United States"),
            new Country("GB", "44", "United Kingdom"),
            new Country("DE", "49", "Germany"),
            new Country("FR", "33", "France"),
            new Country("IT", "39", "Italy"),
            new Country("ES", "34", "Spain"),
            new Country("PT", "351", "Portugal"),
            new Country("JP", "81", "Japan"),
            new Country("KR", "82", "South Korea"),
            new Country("TR", "90", "Turkey"),
            new Country("UA", "380", "Ukraine"),
            new Country("RU", "7", "Russia"),
            new Country("SA", "966", "Saudi Arabia"),
            new Country("AE", "971", "United Arab Emirates")));

    private static Country country;
    private static String language;

    public static void init(Application app, InitConfig config) {
        // Nothing to set up: there is no cloud connection to open.
    }

    public static void setProductScope(String scope) {
        // Only the cloud tells product scopes apart.
    }

    public static void setLanguage(String languageTag) {
        language = languageTag;
    }

    public static void getCountryList(final ICountryListGetCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSucess(new ArrayList<>(countries));
            }
        });
    }

    public static void setCountry(final Country newCountry, final ICountrySetCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                country = newCountry;
                if (callBack != null) {
                    callBack.onCountrySet(true);
                }
            }
        });
    }

    public static class Country {
        public String domainAbbreviation;
        public String code;
        public String areaName;

        Country(String domainAbbreviation, String code, String areaName) {
            this.domainAbbreviation = domainAbbreviation;
            this.code = code;
            this.areaName = areaName;
        }
    }

    public interface ICountryListGetCallBack {
        void onSucess(List<Country> countryList);

        void onFail(String api, int code, String message);
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean success);
    }

    public static class AppKeyConfig {
        public String appKey;
        public String appSecret;
    }

    public static class InitConfig {
        private int regionType;
        private String productEnv;
        private boolean debug;
        private AppKeyConfig appKeyConfig;

        public InitConfig setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public InitConfig setProductEnv(String productEnv) {
            this.productEnv = productEnv;
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitConfig setAppKeyConfig(AppKeyConfig appKeyConfig) {
            this.appKeyConfig = appKeyConfig;
            return this;
        }
    }
}
