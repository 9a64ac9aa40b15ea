package com.VALREVIO.ChengHao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.LanguageModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.VALREVIO.ChengHao.WifiVersion.Networking.RequestApi;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared by the tests: the backend replacement in-process, waiting for callbacks, and a fresh app state. */
public final class AppTestSupport {

    private static BackendServer server;
    private static final AtomicInteger users = new AtomicInteger();

    private AppTestSupport() {
    }

    /** Starts the backend replacement once on a free port and points the app's host setting at it. */
    public static BackendServer backend() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("main.host", "http://localhost:" + server.getPort());
        NetworkManager.getInstance().initRequest();
        return server;
    }

    /** Points the app's requests at another host (a path the server lacks, say) and forgets earlier toasts; backend() points them back. */
    public static void useHost(String host) {
        System.setProperty("main.host", host);
        NetworkManager.getInstance().initRequest();
        ShadowToast.reset();
    }

    /** Points the app's requests at a closed port: each fails as with no network. */
    public static void offline() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            useHost("http://localhost:" + closed.getLocalPort());
        }
    }

    /** Whether the screen's loading indicator shows. */
    public static boolean loading(Activity activity) {
        return ReflectionHelpers.<View>getField(activity, "progressBar").getVisibility() == View.VISIBLE;
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Forgets the app's singletons, which outlive a test inside Robolectric's class loader. */
    public static void resetApp(int version) {
        try {
            for (Class<?> type : new Class<?>[]{Global.class, UserInfoModel.class}) {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Global.getInstance().version = version;
    }

    /**
     * A fresh app of the version (2 or 3) with a new user signed up and logged in through the app's
     * own requests, the login state kept as LoginActivity keeps it. Returns the account: area code
     * and phone number, as the backend knows it and as it may be typed.
     */
    public static String loggedIn(int version) throws Exception {
        resetApp(version);
        BackendServer server = backend();
        Global.getInstance().languageModel = LanguageModel.getLanguageList().get(2);
        UserInfoModel user = UserInfoModel.getInstance();
        user.areaCode = "+86";
        user.authorization = "";
        int userNumber = users.incrementAndGet();
        String phone = String.format("139%08d", System.currentTimeMillis() % 100_000_000L / 100 * 100 + userNumber % 100);
        String account = Global.getAccountType(phone), name = "user" + phone, password = "secret1";
        RequestApi api = NetworkManager.getInstance().requestApi;
        BackDataModel login;
        if (version == 2) {
            String pictureId = ok(api.picture().execute().body()).getJSONData().keySet().iterator().next();
            JSONObject sms = new JSONObject();
            sms.put("account", account);
            sms.put("type", 1);
            sms.put("pictureId", pictureId);
            sms.put("pictureCode", server.pictureText(pictureId));
            JSONObject check = ok(api.sendSMS(sms, Body.headerSMS()).execute().body()).getJSONData();
            check.put("account", account);
            check.put("code", server.sentCode(account));
            check.put("type", 1);
            ok(api.checkCode(check).execute().body());
            JSONObject reg = new JSONObject();
            reg.put("account", account);
            reg.put("name", name);
            reg.put("password", password);
            ok(api.reg(reg).execute().body());
            reg.remove("name");
            login = ok(api.login(reg).execute().body());
        } else {
            String pictureId = ok(api.picture(new Body(), Body.headerLanguage()).execute().body()).getJSONData().keySet().iterator().next();
            Body sms = new Body();
            sms.add("pictureId", pictureId);
            sms.add("pictureCode", server.pictureText(pictureId));
            sms.add("mobile", account);
            ok(api.regPhoneSMS(sms, Body.headerObject()).execute().body());
            Body reg = new Body();
            reg.add("mobile", account);
            reg.add("name", name);
            reg.add("password", password);
            reg.add("message", server.sentCode(account));
            ok(api.userReg(reg, Body.headerLanguage()).execute().body());
            Body body = new Body();
            body.add("mobile", account);
            body.add("password", password);
            login = ok(api.userLogin(body, Body.headerLanguage()).execute().body());
        }
        Context context = RuntimeEnvironment.getApplication();
        user.setAuthorization(context, login);
        context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit().putString("AreaCode", user.areaCode).commit();
        context.getSharedPreferences("UserData" + (version == 2 ? "" : "Sim"), Context.MODE_PRIVATE).edit()
                .putString("account", account).putString("password", password).putBoolean("agree", true).commit();
        return account;
    }

    private static BackDataModel ok(BackDataModel answer) {
        if (answer == null || answer.code != 200) {
            throw new AssertionError("backend refused: " + (answer == null ? null : answer.message));
        }
        return answer;
    }
}
