/*
 * Application class that sets up the IoTSmart SDK and sends its cloud API calls. onCreate stores
 * the instance in the static iot field, and initSDK configures and starts the SDK once. The static
 * request method builds an HTTPS "iotAuth" request for one of the path constants, sends it through
 * IoTAPIClient, and hands the result to an IotRequestCallback on the main thread. A code of 200
 * counts as success. Any other code shows a toast, except on the device-bind path, and then calls
 * the failure callback. A transport error calls the failure callback with status 0.
 */
package com.VALREVIO.ChengHao.WifiVersion.Networking;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.Other.Global;
import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.util.Map;

public class Iot extends AApplication {
    ///初始化iot
    private boolean init;
    /**物模型 获取设备属性*/
    public static final String propertiesGet = "/thing/properties/get";
    /**物模型 设置设备属性*/
    public static final String propertiesSet = "/thing/properties/set";
    /**添加room的device*/
    public static final String deviceMove = "/living/home/device/move";
    /**获取绑定的设备*/
    public static final String deviceQuery = "/living/home/device/query";
    /**获取所有房间*/
    public static final String roomQuery = "/living/home/room/query";
    /**创建房间*/
    public static final String roomCreate = "/living/home/room/create";
    /**编辑房间*/
    public static final String roomUpdate = "/living/home/room/update";
    /**删除房间*/
    public static final String roomDelete = "/living/home/room/delete";
    /**获取房间中的设备*/
    public static final String roomDevice = "/living/home/room/device/query";
    /**创建 home*/
    public static final String createHome = "/living/home/create";

    /**设备绑定*/
    public static final String deviceBind = "/awss/token/user/bind";

    /**取消绑定*/
    public static final String unbindDevice = "/uc/unbindAccountAndDev";

    public static final String unregister = "/account/unregister";

    /**
     * Assigned in onCreate; volatile so threads other than the one running onCreate see the stored
     * instance.
     */
    public static volatile Iot iot;

    @Override
    public void onCreate() {
        super.onCreate();
        iot = this;
    }

    /**
     * The init flag is set only after every step succeeds, so a failed attempt leaves it false and
     * the next call tries again.
     */
    public void initSDK() {
        if (init) {
            return;
        }

        try {
            // The base config and the app key config are combined before IoTSmart.init, which
            // needs both.
            IoTSmart.InitConfig config = new IoTSmart.InitConfig()
                    .setRegionType(0)
                    .setProductEnv("production")
                    .setDebug(true);

            IoTSmart.AppKeyConfig appKeyConfig = new IoTSmart.AppKeyConfig();
            appKeyConfig.appKey = "YOUR_IOT_APP_KEY";
            appKeyConfig.appSecret = "YOUR_IOT_APP_SECRET";

            config.setAppKeyConfig(appKeyConfig);
            IoTSmart.setProductScope("product_scope_published");
            IoTSmart.init(this, config);

            // Local-search IP lookup is turned off through the TmpSdk ability map after the SDK
            // has started.
            TmpSdk.setTmpAbilityConfigMap("KEY_ENABLE_LOCAL_SEARCH_GET_IP_ADDRESS","false");
            init = true;
        } catch (Exception e) {
            // Failure is only reported with a toast on the application context and a stack trace;
            // the method returns normally.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * @param path 请求路径
     * @param apiVersion  版本号
     * @param params  请求body
     * @param callback 回调 result 返回数据
     */
    public static void request(final String path, String apiVersion, Map<String, Object> params, final IotRequestCallback callback) {
        LogUtil.logDebug("Scent", path + "发送" + params);
        IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath(path)
                .setApiVersion(apiVersion)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();

        // A client is obtained from a new factory on each call, so no client is kept between
        // requests.
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                //请求失败
                if (callback != null) {
                    // There is no server response here, so statusCode is 0. Like onResponse,
                    // this is posted to the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // getLocalizedMessage can be null when the exception carries no
                            // message.
                            callback.onFailureCallback(0, e.getLocalizedMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                //请求成功
                final AppCompatActivity activity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
                // The reply is run on the UI thread of the last activity in Global's activity
                // list; with an empty list get(-1) throws before anything is posted.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logDebug("Scent", path + "返回" + ioTResponse.getData());
                        // Only 200 is success; null data becomes "" so the callback always
                        // receives a non-null string.
                        if (ioTResponse.getCode() == 200) {
                            if (callback != null) {
                                callback.onSuccessCallback(ioTResponse.getData() != null ? ioTResponse.getData().toString() : "");
                            }
                        } else {
                            //请求失败
                            if (!path.equals(Iot.deviceBind)) {
                                // Failures on the deviceBind path skip this toast and reach only
                                // the callback.
                                Toast.makeText(activity, ioTResponse.getLocalizedMsg(), Toast.LENGTH_LONG).show();
                            }
                            if (callback != null) {
                                // The server's own code and localized message are passed on, so
                                // statusCode here is never 0 unless the server returns it.
                                callback.onFailureCallback(ioTResponse.getCode(), ioTResponse.getLocalizedMsg());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Both methods are called on the main thread; statusCode is 0 for a failed send and the
     * server's non-200 code otherwise.
     */
    public interface IotRequestCallback {
        void onSuccessCallback(String data);
        void onFailureCallback(int statusCode, String message);
    }
}
