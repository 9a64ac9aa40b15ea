/*
 * Runs every profile test twice, once for each version from versions(), against the BackendServer
 * returned by AppTestSupport.backend(). setUp signs in, works out the expected default nickname
 * from the account and opens PersonalActivity through personal(), which FeedbackAboutTest also
 * uses. A screen is reached by a click followed by open(), which waits for the intent recorded on
 * the application and builds that activity; back() replays a return to a screen so that it
 * reloads. Code requests go through pictureCheck, which reads the dialog's picture id by
 * reflection and asks the server for its text; Gallery serves picked pictures in the photo test.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import static com.VALREVIO.ChengHao.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.VerifyDialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** The profile page and its editors against the backend replacement, Wi-Fi (2) and Cellular (3). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * The name shows each run as "version 2" or "version 3" in reports.
     */
    @Parameters(name = "version {0}")
    public static List<Object[]> versions() {
        return Arrays.asList(new Object[][]{{2}, {3}});
    }

    /**
     * Either 2 or 3; it decides which API, which JSON field name and which preference key the
     * assertions expect.
     */
    private final int version;
    /**
     * account comes from loggedIn, and name is "user" followed by the account minus its first
     * three characters; for an account built as "+86" plus a number, that is "user" plus the
     * number.
     */
    private String account, name;
    /**
     * Looked up for the codes it sent (sentCode) and the text behind a picture id (pictureText).
     */
    private BackendServer server;
    /**
     * Kept so that back(personal) can bring the profile page forward after the screens above it
     * finish.
     */
    private ActivityController<PersonalActivity> personal;

    public MeJobsTest(int version) {
        this.version = version;
    }

    @Before
    public void setUp() throws Exception {
        account = AppTestSupport.loggedIn(version);
        name = "user" + account.substring(3);
        server = AppTestSupport.backend();
        personal = personal();
        // The nickname is loaded from the server, so setUp waits for it before any test runs.
        waitFor(() -> text(personal.get(), R.id.text_nick_name).equals(name));
    }

    /** Nickname, photo and menu; log out opens login and forgets the stored token. */
    @Test
    public void profileMenuAndLogOut() {
        PersonalActivity page = personal.get();
        // The photo must still be the placeholder, identified by the resource id it was created
        // from.
        assertEquals(R.drawable.photo, shadowOf(((ImageView) page.findViewById(R.id.image_photo)).getDrawable()).getCreatedFromResId());
        ListView menu = page.findViewById(R.id.me_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row on its own, without laying out the
            // ListView.
            rows.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.text_me)).getText().toString());
        }
        assertEquals(Arrays.asList("Profile", "Language", "About us", "Feedback", "Log out"), rows);
        // The first four rows each open a screen; row 4 (Log out) is checked on its own below.
        Class<?>[] opens = {MeInfoActivity.class, LanguageActivity.class, AboutUsActivity.class, FeedbackActivity.class};
        for (int i = 0; i < opens.length; i++) {
            menu.performItemClick(null, i, i);
            // started() pops each intent, so each pass of the loop sees only the screen its own
            // click opened.
            assertEquals(opens[i].getName(), started().getComponent().getClassName());
        }

        menu.performItemClick(null, 4, 4);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(page.isFinishing());
        // The stored token key is "authorization" in version 2 and "authorizationSim" in version
        // 3.
        String key = "authorization" + (version == 2 ? "" : "Sim");
        assertFalse(page.getSharedPreferences("UserData", Context.MODE_PRIVATE).contains(key));
    }

    /** An empty nickname is refused; a new one is saved and shown on both profile screens. */
    @Test
    public void nickname() throws Exception {
        ActivityController<MeInfoActivity> info = meInfo();
        // row reads the inner text_view of the compound view_nick_name row.
        assertEquals(name, row(info.get(), R.id.view_nick_name));
        info.get().findViewById(R.id.view_nick_name).performClick();
        NicknameActivity edit = open(NicknameActivity.class).get();
        EditText field = edit.findViewById(R.id.edit_nickname);
        assertEquals(name, field.getText().toString());
        field.setText("");
        edit.findViewById(R.id.button_confirm).performClick();
        assertEquals(edit.getString(R.string.input_nickname), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        field.setText("Rose");
        edit.findViewById(R.id.button_confirm).performClick();
        // Saving is asynchronous, so the screen finishes only after the reply.
        waitFor(edit::isFinishing);
        back(info);
        assertEquals("Rose", row(info.get(), R.id.view_nick_name));
        back(personal);
        assertEquals("Rose", text(personal.get(), R.id.text_nick_name));
        RequestApi api = NetworkManager.getInstance().requestApi;
        // Version 2 reads the profile with the token and field "nickName"; version 3 uses the
        // header object and field "nickname", in lower case.
        assertEquals("Rose", version == 2 ? api.getInfo(UserInfoModel.getInstance().authorization).execute().body().getJSONData().getString("nickName")
                : api.userInfo(new JSONObject(), Body.headerObject()).execute().body().getJSONData().getString("nickname"));
    }

    /** A picture picked from the gallery is uploaded and shown on both profile screens. */
    @Test
    public void photo() throws Exception {
        // A 6 px-wide picture can be told apart from the 48 px placeholder through width().
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        // Gallery.file must be set before any query, since Gallery.query returns its path.
        Gallery.file = File.createTempFile("picked", ".png");
        Gallery.file.deleteOnExit();
        ImageIO.write(image, "png", Gallery.file);
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Every open of picture 7 gets a fresh stream on the same file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(Gallery.file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });

        ActivityController<MeInfoActivity> info = meInfo();
        info.get().findViewById(R.id.view_photo).performClick();
        PhotoActivity photo = open(PhotoActivity.class).get();
        photo.findViewById(R.id.button_select_photo).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A picture the gallery has no file path for (as a cloud-backed one) is not sent.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        photo.findViewById(R.id.btn_right).performClick();
        // Saving with no usable picture must not start loading.
        assertFalse(AppTestSupport.loading(photo));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The preview shows the 6 px picture once it has been decoded.
        waitFor(() -> width(photo) == 6);
        // No network, then an error status with no body: the loading ends with a message.
        String host = NetworkManager.MAIN_HOST();
        AppTestSupport.offline();
        photo.findViewById(R.id.btn_right).performClick();
        waitFor(() -> photo.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppTestSupport.loading(photo));
        // Appending /gone to the backend host gets an error status with no body, which shows up as
        // "Not Found".
        AppTestSupport.useHost(host + "/gone");
        photo.findViewById(R.id.btn_right).performClick();
        waitFor(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppTestSupport.loading(photo));
        AppTestSupport.backend();
        photo.findViewById(R.id.btn_right).performClick();
        waitFor(photo::isFinishing);
        // After the upload, headPic is a URL under the main host.
        assertTrue(UserInfoModel.getInstance().headPic.startsWith(NetworkManager.MAIN_HOST() + "/"));

        back(info);
        // The other screens load the uploaded picture; the test expects it there with a width of
        // 4.
        waitFor(() -> width(info.get()) == 4);
        back(personal);
        waitFor(() -> width(personal.get()) == 4);
    }

    /** A new phone number after the picture check and an SMS code; a wrong code is refused. */
    @Test
    public void phoneNumber() {
        ActivityController<MeInfoActivity> info = meInfo();
        // The mobile row shows the account minus its first three characters.
        assertEquals(account.substring(3), row(info.get(), R.id.view_mobile));
        info.get().findViewById(R.id.view_mobile).performClick();
        ChangeContactActivity change = open(ChangeContactActivity.class).get();
        View newField = change.findViewById(R.id.edit_phone);
        if (version == 2) {
            // Version 2 checks the current number first, then asks for the new one.
            assertEquals(View.INVISIBLE, newField.getVisibility());
            requestCode(change);
            // sentCode returns the code the server sent to the current account.
            submit(change, server.sentCode(account));
            waitFor(() -> newField.getVisibility() == View.VISIBLE);
        }
        // For an account "+8613912345678", substring(6) is "12345678", so phone is "13812345678"
        // and newAccount is "+8613812345678".
        String phone = "138" + account.substring(6), newAccount = "+86" + phone;
        ((EditViewLayout) newField).editText.setText(phone);
        requestCode(change);
        String sent = server.sentCode(newAccount);
        // The wrong code is picked so it always differs from the one sent: 222222 if 111111 was
        // sent, otherwise 111111.
        submit(change, sent.equals("111111") ? "222222" : "111111");
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        submit(change, sent);
        // Version 2 finishes back to the info screen; version 3 goes to login instead.
        if (version == 2) {
            waitFor(change::isFinishing);
            back(info);
            assertEquals(phone, row(info.get(), R.id.view_mobile));
        } else {
            assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        }
        // The new number must now log in with the same password, "secret1", and reach
        // HomeActivity.
        assertEquals(HomeActivity.class.getName(), logIn(newAccount, "secret1"));
    }

    /**
     * A refused, an unsent or a bodiless code request gives the SMS button back with a
     * message; a reply after the screen is gone starts no countdown.
     */
    @Test
    public void codeRequestFailures() throws Exception {
        meInfo().get().findViewById(R.id.view_mobile).performClick();
        ActivityController<ChangeContactActivity> controller = open(ChangeContactActivity.class);
        ChangeContactActivity change = controller.get();
        TextView sms = change.findViewById(R.id.button_sms);
        // In version 3 the code goes to the new number typed in, so the field is filled and the
        // target changed before the request.
        String target = account;
        if (version == 3) {
            ((EditViewLayout) change.findViewById(R.id.edit_phone)).editText.setText("138" + account.substring(6));
            target = "+86138" + account.substring(6);
        }
        // The wrong picture text (the right text plus "x") must be refused, and the SMS button
        // must stay usable.
        pictureCheck(change, false).findViewById(R.id.button_verify).performClick();
        waitFor(() -> "Wrong picture code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sms.isClickable());
        String host = NetworkManager.MAIN_HOST();
        // Each pair is a host and its expected toast: an unreachable local port gives time_out,
        // and a missing path gives "Not Found".
        String[][] downs = {{"http://localhost:1", change.getString(R.string.time_out)}, {host + "/gone", "Not Found"}};
        for (String[] down : downs) {
            VerifyDialog dialog = pictureCheck(change, true);
            AppTestSupport.useHost(down[0]);
            dialog.findViewById(R.id.button_verify).performClick();
            waitFor(() -> down[1].equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(sms.isClickable());
            // The host is restored after each pass, so the next pass and the final request reach
            // the backend.
            AppTestSupport.useHost(host);
        }

        // before is kept to detect a newly sent code by identity; sentTo is an effectively final
        // copy of target for use in the lambda.
        String before = server.sentCode(target), sentTo = target;
        pictureCheck(change, true).findViewById(R.id.button_verify).performClick();
        // The screen is destroyed before the reply comes back, so the reply arrives with no screen
        // to update.
        controller.pause().stop().destroy();
        // A new code is a new String even when its digits repeat; its reply follows within moments.
        waitFor(() -> server.sentCode(sentTo) != before);
        // The extra 300 ms gives the late reply time to arrive while the screen is gone.
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** A wrong old password and unequal new ones are refused; then only the new password logs in. */
    @Test
    public void loginPassword() {
        meInfo().get().findViewById(R.id.view_password).performClick();
        LoginPasswordActivity change = open(LoginPasswordActivity.class).get();
        // A wrong old password is refused by the server, so the test waits for the toast.
        passwords(change, "wrong99", "newpass1", "newpass1");
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        passwords(change, "secret1", "newpass1", "newpass2");
        // Checked at once, with no wait, so a mismatch must be caught before any request is sent.
        assertEquals(change.getString(R.string.notSame), ShadowToast.getTextOfLatestToast());
        passwords(change, "secret1", "newpass1", "newpass1");
        // A password change sends the user to login.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // The old password is refused, and only the new one reaches HomeActivity.
        assertEquals("Wrong password", logIn(account, "secret1"));
        assertEquals(HomeActivity.class.getName(), logIn(account, "newpass1"));
    }

    /** After the confirm dialog the account is gone and cannot log in. */
    @Test
    public void deleteAccount() {
        MeInfoActivity info = meInfo().get();
        info.findViewById(R.id.button_log_off).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.delete_account), dialog.textView.getText().toString());
        // Confirming deletes the account and opens login.
        dialog.findViewById(R.id.button_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("Unknown account", logIn(account, "secret1"));
    }

    /** Home (which loads the profile in version 2) > the title bar's right button > PersonalActivity. */
    static ActivityController<PersonalActivity> personal() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for the count "0" means home has finished loading before the title button is
        // tapped.
        waitFor(() -> text(home, R.id.text_device_number).equals("0"));
        home.findViewById(R.id.btn_right).performClick();
        return open(PersonalActivity.class);
    }

    private ActivityController<MeInfoActivity> meInfo() {
        ((ListView) personal.get().findViewById(R.id.me_list_view)).performItemClick(null, 0, 0);
        return open(MeInfoActivity.class);
    }

    /** Passes VerifyDialog's picture check as its reader would and waits for the SMS countdown. */
    private void requestCode(ChangeContactActivity change) {
        TextView sms = change.findViewById(R.id.button_sms);
        pictureCheck(change, true).findViewById(R.id.button_verify).performClick();
        // The countdown reads digits followed by "s", for example "60s"; seeing it means the code
        // request was accepted.
        waitFor(() -> sms.getText().toString().matches("\\d+s"));
    }

    /** Opens the picture check from the SMS button and types its text (or a wrong one) in. */
    private VerifyDialog pictureCheck(ChangeContactActivity change, boolean right) {
        // Old toasts are cleared, so a stale message cannot satisfy a later wait.
        ShadowToast.reset();
        change.findViewById(R.id.button_sms).performClick();
        VerifyDialog dialog = (VerifyDialog) ShadowDialog.getLatestDialog();
        // The picture appears only after its id has arrived, so pictureId is set by the time it is
        // read below.
        waitFor(() -> ((ImageView) dialog.findViewById(R.id.image_verify)).getDrawable() != null);
        try {
            // pictureId is a private field of VerifyDialog and can be read only by reflection.
            Field pictureId = VerifyDialog.class.getDeclaredField("pictureId");
            pictureId.setAccessible(true);
            String text = server.pictureText((String) pictureId.get(dialog));
            ((EditViewLayout) dialog.findViewById(R.id.edit_verify)).editText.setText(right ? text : text + "x");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return dialog;
    }

    private static void submit(ChangeContactActivity change, String code) {
        ((EditViewLayout) change.findViewById(R.id.edit_code)).editText.setText(code);
        change.findViewById(R.id.button_submit).performClick();
    }

    private static void passwords(LoginPasswordActivity change, String old, String password, String confirm) {
        // The fields are filled in this order: the old password, the new one, then its
        // confirmation.
        int[] ids = {R.id.edit_password, R.id.edit_new_password, R.id.edit_confirm_password};
        String[] values = {old, password, confirm};
        for (int i = 0; i < ids.length; i++) {
            ((EditViewLayout) change.findViewById(ids[i])).editText.setText(values[i]);
        }
        change.findViewById(R.id.button_submit).performClick();
    }

    /** Logs in on a new LoginActivity: the next screen's class name, or the message shown. */
    private static String logIn(String account, String password) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditViewLayout) login.findViewById(R.id.user_account)).editText.setText(account);
        ((EditViewLayout) login.findViewById(R.id.user_password)).editText.setText(password);
        login.findViewById(R.id.login_button).performClick();
        String[] seen = new String[1];
        // Whichever appears first, a toast or a started activity, is captured through the
        // assignment inside the condition.
        waitFor(() -> (seen[0] = ShadowToast.getTextOfLatestToast()) != null
                || (seen[0] = next()) != null);
        return seen[0];
    }

    private static String next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when no activity has been started yet, so logIn's wait keeps polling.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Intent started() {
        Intent[] intent = new Intent[1];
        // Polls until some activity has started, then returns that intent and removes it from the
        // queue.
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent intent = started();
        // Fails if the started screen is not of the expected type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Back on a screen after the one it opened has finished. */
    private static void back(ActivityController<?> controller) {
        // Replays the callbacks a covered screen goes through on coming back, so its onRestart and
        // onResume reload.
        controller.pause().stop().restart().start().resume();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(Activity activity, int id) {
        // Rows are compound views; their value sits in an inner text_view.
        return ((TextView) activity.findViewById(id).findViewById(R.id.text_view)).getText().toString();
    }

    /** The width of the picture shown in the screen's image_photo (the placeholder is 48 px wide). */
    private static int width(Activity activity) {
        Drawable shown = ((ImageView) activity.findViewById(R.id.image_photo)).getDrawable();
        // Returns -1 for any drawable that is not a bitmap, so a wait on a width keeps polling
        // until a bitmap is shown.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : -1;
    }

    /** The gallery's provider: one picture, its file path in MediaStore's DATA column (its bytes: registered above); picture 8 has no path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and each row holds one value, so the query
            // must ask for exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The last path segment picks the case: "8" returns no path, and any other id returns
            // the temporary file's path.
            cursor.addRow(new Object[]{uri.getLastPathSegment().equals("8") ? null : file.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same PNG type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update do nothing; the tests only read from the gallery.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
