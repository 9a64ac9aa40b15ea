/*
 * Drives the account screens end to end under Robolectric: start screen, country picker, login,
 * code entry, sign-up and password reset, with every test run once for version 2 and once for
 * version 3. Each test resets the app and gets a BackendServer; its pictureText and sentCode
 * helpers let the test answer the picture check and the SMS code as a user would. Screen chains
 * are followed by taking the next started intent from the application shadow and building that
 * activity from it, and network replies are awaited by polling with waitFor. Branches on version
 * cover where the two flows differ.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import static com.VALREVIO.ChengHao.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.VerifyDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.VALREVIO.ChengHao.WifiVersion.Networking.RequestApi;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import backend.BackendServer;

/** The app's account screens against the backend replacement, for Wi-Fi (2) and Cellular (3). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The name pattern labels each run, for example "version 2".
     */
    @Parameters(name = "version {0}")
    public static List<Object[]> versions() {
        return Arrays.asList(new Object[][]{{2}, {3}});
    }

    private final int version;
    /**
     * nextInt(999999999) gives 0 to 999999998, so phone is always ten digits from 7000000000 to
     * 7999999998; an offset of 123 gives "7000000123" and account "+447000000123", so each test
     * instance gets its own account.
     */
    private final String phone = String.valueOf(7000000000L + new Random().nextInt(999999999));
    private final String account = "+44" + phone, name = "u" + phone;
    private BackendServer server;

    public AccountJobsTest(int version) {
        this.version = version;
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp(version);
        // The server is kept so later steps can read the picture texts and sent codes it holds.
        server = AppTestSupport.backend();
    }

    @Test
    public void countryBecomesAreaCodeThenLoginOpens() {
        openLogin();
        // Picking the country in openLogin stores its code both in the in-memory UserInfoModel and
        // in the UserData preferences under AreaCode.
        assertEquals("+44", UserInfoModel.getInstance().areaCode);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("+44", app.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("AreaCode", ""));

        // With the area code saved, the start screen goes straight to login.
        AppTestSupport.resetApp(version);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(version == 2 ? R.id.wifi_button : R.id.cellular_button).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("+44", UserInfoModel.getInstance().areaCode);
    }

    @Test
    public void signUpChecksFormAndCode() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.button_reg).performClick();
        CodeActivity code = open(CodeActivity.class);
        String sent = requestCode(code);
        // Picks a six-digit code that can never equal the sent one: if the sent code is 111111,
        // 222222 is used instead.
        String wrong = sent.equals("111111") ? "222222" : "111111";

        // The toast is checked at once, with no waitFor, so a three-digit code must be refused
        // before any request is made.
        submitCode(code, "123");
        assertEquals(code.getString(R.string.sms_mistake), ShadowToast.getTextOfLatestToast());
        submitCode(code, wrong);
        // In version 2 the wrong code is refused when it is submitted; in version 3 the submit
        // opens sign-up, and the refusal only arrives once that sign-up is sent.
        if (version == 3) {
            // Version 3 sends the code with the sign-up itself.
            signUp(open(SingUpActivity.class), name, "secret1", "secret1");
        }
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));

        // The same CodeActivity then takes the real code and opens a fresh sign-up screen.
        submitCode(code, sent);
        SingUpActivity signUp = open(SingUpActivity.class);
        // Each row holds name, password, confirmation and the string id of the expected toast: a
        // three-letter name, a name starting with a digit, a five-character password and a
        // mismatched confirmation.
        Object[][] refused = {{"abc", "secret1", "secret1", R.string.nameLength}, {"1abcd", "secret1", "secret1", R.string.name_limit},
                {name, "12345", "12345", R.string.password_limit}, {name, "secret1", "secret2", R.string.notSame}};
        for (Object[] form : refused) {
            signUp(signUp, (String) form[0], (String) form[1], (String) form[2]);
            assertEquals(signUp.getString((Integer) form[3]), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused forms may start an activity.
        assertNull(shadowOf(signUp).getNextStartedActivity());

        signUp(signUp, name, "secret1", "secret1");
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        // The backend must know the token the app stored as belonging to the new user.
        assertEquals(name, whoAmI());
    }

    @Test
    public void passwordLoginKeepsPasswordAndRefusesWrongOne() throws Exception {
        LoginActivity login = openLogin();
        // The account is made straight on the backend so that this test covers only the login
        // screen.
        register("secret1");
        type(login, R.id.user_account, phone);
        type(login, R.id.user_password, "wrong99");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must start no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.user_password, "secret1");
        // One click on keep_password before the successful login is what makes the next
        // LoginActivity open with both fields filled in.
        login.findViewById(R.id.keep_password).performClick();
        login.findViewById(R.id.login_button).performClick();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(name, whoAmI());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, text(again, R.id.user_account));
        assertEquals("secret1", text(again, R.id.user_password));
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        LoginActivity login = openLogin();
        register("secret1");
        // btn_right leads to the code screen, and the correct code there opens home with no
        // password asked.
        login.findViewById(R.id.btn_right).performClick();
        CodeActivity code = open(CodeActivity.class);
        submitCode(code, requestCode(code));
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(name, whoAmI());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        LoginActivity login = openLogin();
        register("secret1");
        login.findViewById(R.id.forget_button).performClick();
        CodeActivity code = open(CodeActivity.class);
        submitCode(code, requestCode(code));
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.confirm_password, "newpass1");
        reset.findViewById(R.id.button_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        MessageDialog done = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(reset.getString(R.string.done), done.textView.getText().toString());
        done.findViewById(R.id.button_confirm).performClick();
        // Confirming the done dialog closes the reset and code screens but leaves the original
        // login open, so the test keeps using it.
        assertTrue(reset.isFinishing() && code.isFinishing() && !login.isFinishing());

        type(login, R.id.user_account, phone);
        type(login, R.id.user_password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        // After the reset the old password must be refused.
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.user_password, "newpass1");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
    }

    /** A login or sign-up with no network or an error status with no body ends the loading with a message. */
    @Test
    public void failedRequestsEndTheLoading() throws Exception {
        // The real host is read before the requests are redirected, so the missing path can be
        // built on it later.
        String host = NetworkManager.MAIN_HOST();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Built directly with an account extra, sign-up skips the code step.
        SingUpActivity signUp = Robolectric.buildActivity(SingUpActivity.class, new Intent().putExtra("account", account)).setup().get();
        AppTestSupport.offline();
        type(login, R.id.user_account, phone);
        type(login, R.id.user_password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> login.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppTestSupport.loading(login));
        // Clearing toasts stops the login's time_out toast from already meeting the sign-up's
        // wait.
        ShadowToast.reset();
        signUp(signUp, name, "secret1", "secret1");
        waitFor(() -> signUp.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppTestSupport.loading(signUp));
        // This path on the real host answers with an error status, and the toast must carry the
        // status message Not Found.
        AppTestSupport.useHost(host + "/gone");
        signUp(signUp, name, "secret1", "secret1");
        waitFor(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppTestSupport.loading(signUp));

        // Points the app back at the working backend for the last sign-up.
        AppTestSupport.backend();
        if (version == 2) {
            // With no area code stored, a finished sign-up still opens home.
            signUp.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit().remove("AreaCode").commit();
            signUp(signUp, name, "secret1", "secret1");
            assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        }
    }

    /** Start screen > version button > CountryActivity: picks the United Kingdom (+44). */
    private LoginActivity openLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(version == 2 ? R.id.wifi_button : R.id.cellular_button).performClick();
        CountryActivity country = open(CountryActivity.class);
        ListView list = country.findViewById(R.id.list_view_country);
        // The country rows arrive after setup, so the loop waits until the adapter has any.
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row for each index.
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.text_country);
            if (row.getText().toString().equals("United Kingdom")) {
                assertEquals("+44", ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_code)).getText().toString());
                // If no row reads United Kingdom, nothing is clicked and open(LoginActivity.class)
                // fails its wait.
                list.performItemClick(null, i, i);
                break;
            }
        }
        LoginActivity login = open(LoginActivity.class);
        // Picking a country must close the picker.
        assertTrue(country.isFinishing());
        return login;
    }

    /** Types the phone number, passes the picture check as its reader would and waits for the countdown. */
    private String requestCode(CodeActivity code) throws Exception {
        type(code, R.id.edit_phone, phone);
        Button sms = code.findViewById(R.id.button_sms);
        sms.performClick();
        // The SMS button first opens the picture check, and no code is sent until it is passed.
        VerifyDialog dialog = (VerifyDialog) ShadowDialog.getLatestDialog();
        ImageView picture = dialog.findViewById(R.id.image_verify);
        waitFor(() -> picture.getDrawable() != null);
        // The private pictureId is read by reflection so the server can give the text of the
        // picture this dialog shows.
        Field pictureId = VerifyDialog.class.getDeclaredField("pictureId");
        pictureId.setAccessible(true);
        ((EditViewLayout) dialog.findViewById(R.id.edit_verify)).editText.setText(server.pictureText((String) pictureId.get(dialog)));
        dialog.findViewById(R.id.button_verify).performClick();
        // A label such as "59s" shows that the countdown started, so the code has been sent.
        waitFor(() -> sms.getText().toString().matches("\\d+s"));
        assertTrue(!dialog.isShowing() && !sms.isClickable());
        // Returns the code the backend recorded for this test's +44 account.
        return server.sentCode(account);
    }

    private void submitCode(CodeActivity code, String sms) {
        type(code, R.id.edit_code, sms);
        code.findViewById(R.id.button_submit).performClick();
    }

    private void signUp(SingUpActivity signUp, String user, String password, String confirm) {
        type(signUp, R.id.user_name, user);
        type(signUp, R.id.password, password);
        type(signUp, R.id.confirm_password, confirm);
        signUp.findViewById(R.id.button_submit).performClick();
    }

    /** The account made directly on the backend, as a finished sign-up leaves it. */
    private void register(String password) throws Exception {
        RequestApi api = NetworkManager.getInstance().requestApi;
        BackDataModel answer;
        // Version 2 registers in one call; version 3 repeats the app's steps: fetch a picture,
        // answer it to request an SMS, then register with the received code.
        if (version == 2) {
            JSONObject reg = new JSONObject();
            reg.put("account", account);
            reg.put("name", name);
            reg.put("password", password);
            answer = api.reg(reg).execute().body();
        } else {
            JSONObject picture = api.picture(new Body(), Body.headerLanguage()).execute().body().getJSONData();
            // The first key of the picture reply's JSON is taken as the picture id.
            String id = picture.keySet().iterator().next();
            Body sms = new Body();
            sms.add("pictureId", id);
            sms.add("pictureCode", server.pictureText(id));
            sms.add("mobile", account);
            api.regPhoneSMS(sms, Body.headerLanguage()).execute();
            Body reg = new Body();
            reg.add("mobile", account);
            reg.add("name", name);
            reg.add("password", password);
            reg.add("message", server.sentCode(account));
            answer = api.userReg(reg, Body.headerLanguage()).execute().body();
        }
        // 200 in the body's code field is the backend's success answer.
        assertEquals(200, answer.code);
    }

    /** The user name the backend gives for the app's stored token. */
    private String whoAmI() throws Exception {
        RequestApi api = NetworkManager.getInstance().requestApi;
        String auth = UserInfoModel.getInstance().authorization;
        // An empty authorization would mean the app stored no login.
        assertNotEquals("", auth);
        if (version == 2) {
            return api.getInfo(auth).execute().body().getJSONData().getString("name");
        }
        // Version 3 reads the user through userInfo with headers from Body.headerObject, and the
        // name comes back under username.
        return api.userInfo(new Body(), Body.headerObject()).execute().body().getJSONData().getString("username");
    }

    /** The next activity the app started, waiting for network replies. */
    private static Intent started() {
        // A one-element array lets the lambda store its result, since a captured local must be
        // effectively final.
        Intent[] intent = new Intent[1];
        // Each call takes the intent off the shadow's queue, so successive calls return successive
        // starts in order.
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static <T extends Activity> T open(Class<T> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes on its extras, such as the account the previous
        // screen sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The form fields are EditViewLayout wrappers, so text goes into their inner editText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditViewLayout) activity.findViewById(id)).editText.setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditViewLayout) activity.findViewById(id)).editText.getText().toString();
    }
}
