package com.VALREVIO.ChengHao.WifiVersion.Networking;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Holds the Retrofit client of the backend used by versions 2 and 3. requestApi is made by
 * initRequest, which the start screens call before any request is sent.
 */
public class NetworkManager {
    private static volatile NetworkManager instance;

    public RequestApi requestApi;

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    /**
     * 服务器地址: the system property "main.host", else the environment variable MAIN_HOST, else
     * this machine. Callers append "/...", so the setting has no trailing slash.
     */
    public static String MAIN_HOST() {
        String host = System.getProperty("main.host");
        if (host == null || host.isEmpty()) {
            host = System.getenv("MAIN_HOST");
        }
        if (host == null || host.isEmpty()) {
            host = "http://localhost:8080";
        }
        return host;
    }

    /**
     * Builds the client against the current host. Responses are parsed by fastjson, so
     * BackDataModel.data is a fastjson value, and callbacks run on the main thread because they
     * update views.
     */
    public void initRequest() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        final Handler handler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MAIN_HOST() + "/")
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .addConverterFactory(new Retrofit2ConverterFactory())
                .build();

        requestApi = retrofit.create(RequestApi.class);
    }
}
