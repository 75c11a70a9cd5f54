/*
 * Robolectric tests of the sign-in and account flows, driven through real activities against the
 * server that call(...) queries. They cover splash routing, SMS-code sign-in for new and known
 * users, input validation, the missing-WeChat case, the full profile setup chain with gallery and
 * camera avatars, logout, and an expired token. Results are checked in the user_info preferences
 * file and, where a token is at hand, through user/info. Each test makes a fresh mobile number, so
 * registrations from earlier runs do not change which login path is taken.
 */
package com.brilelio.zhiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelio.zhiyi.activity.AgeActivity;
import com.brilelio.zhiyi.activity.HealthFileActivity;
import com.brilelio.zhiyi.activity.IllnessActivity;
import com.brilelio.zhiyi.activity.LoginActivity;
import com.brilelio.zhiyi.activity.MainActivity;
import com.brilelio.zhiyi.activity.SetActivity;
import com.brilelio.zhiyi.activity.SetAvatarAndNicknameActivity;
import com.brilelio.zhiyi.activity.SexActivity;
import com.brilelio.zhiyi.activity.StartupPageActivity;
import com.brilelio.zhiyi.activity.SymptomActivity;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class AccountTest extends AppTest {

    /**
     * Reads a key from the user_info preferences file, where a missing key reads as an empty
     * string.
     */
    private static String pref(String key) {
        return SharedPreferencesUtil.getString(context(), "user_info", key);
    }

    /**
     * Takes the next started-activity intent and fails unless it targets the given class. The
     * intent is returned so the test can open that screen with the same extras.
     */
    private static Intent next(Activity activity, Class<?> type) {
        Intent intent = started(activity);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String newMobile() {
        // Builds an 11-digit number from 138 and the last 8 digits of the current microsecond
        // count. For example, 12345678901234 µs mod 10^8 is 78901234, giving 13878901234. %08d
        // pads small remainders with leading zeros.
        return "138" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    private static LoginActivity requestCode(String mobile) {
        // Types the number, taps get-code, and waits until the code field holds 6 characters
        // before handing back the login screen.
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(mobile);
        click(login, R.id.btn_get_security_code);
        waitUntil(() -> text(login, R.id.et_security_code).length() == 6);
        return login;
    }

    private static void writeImage(File file) throws Exception {
        // The directory is created first so the stream can open. A blank 32x32 bitmap saved as
        // JPEG at quality 90 is enough for a decodable image.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void clickText(View view, String label) {
        // Walks the view tree depth first and clicks each TextView whose text equals label, not
        // only the first match.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), label);
            }
        }
    }

    private static Intent forResult(Activity activity) {
        // Robolectric also records a startActivityForResult call as a plain started activity, so
        // that record is popped first to keep later next(...) checks from seeing it.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void pickAvatar(SetAvatarAndNicknameActivity screen, String source) {
        // The camera and storage permissions are granted up front, so no permission request comes
        // between the click and the source chooser.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.iv_camera);
        // The chooser is taken as the latest dialog, and the option is picked by its visible
        // label.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        clickText(sheet.getWindow().getDecorView(), source);
        pass(100);
    }

    @Test
    public void splashOpensLoginWithoutTokenAndMainWithToken() throws Exception {
        StartupPageActivity splash = open(StartupPageActivity.class);
        // No token is stored yet at this point, so the splash must route to LoginActivity and
        // finish itself.
        pass(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertStarted(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());

        // After signIn, a fresh splash must take the with-token branch to MainActivity.
        signIn();
        StartupPageActivity again = open(StartupPageActivity.class);
        pass(2100);
        assertStarted(again, MainActivity.class);
    }

    @Test
    public void newUserSignsInWithSmsCodeAndGoesToProfile() throws Exception {
        String mobile = newMobile();
        LoginActivity login = requestCode(mobile);
        // A never-registered number takes the new-user path: login leads to the avatar and
        // nickname screen, with from_type and the token as extras.
        click(login, R.id.btn_login);
        Intent profile = next(login, SetAvatarAndNicknameActivity.class);

        assertEquals("LoginActivity", profile.getStringExtra("from_type"));
        String token = profile.getStringExtra("token");
        // The token from the intent is checked against the server, and the stored user_id must
        // equal the server's userId.
        JSONObject info = call("user/info", token);
        assertEquals(mobile, info.getString("mobile"));
        assertEquals(info.getString("userId"), pref("user_id"));
    }

    @Test
    public void knownUserSignsInToMain() throws Exception {
        String mobile = newMobile();
        // The number is registered through the API first, so the later SMS login counts as a known
        // user and goes to MainActivity.
        String code = call("verify_code/sendsms", "", "mobile", mobile).getString("verifyCode");
        call("auth/register", "", "mobile", mobile, "code", code);

        LoginActivity login = requestCode(mobile);
        click(login, R.id.btn_login);
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(mobile, call("user/info", pref("token")).getString("mobile"));
    }

    @Test
    public void badPhoneOrCodeIsRefused() {
        LoginActivity login = open(LoginActivity.class);
        // Validation order: an empty number is refused before any request, then a short number
        // blocks login, then a short code is refused. Only a well-formed wrong code reaches the
        // server and gets its error toast.
        click(login, R.id.btn_get_security_code);
        assertEquals("请输入11位手机号码！", lastToast());

        ((EditText) login.findViewById(R.id.et_phone_number)).setText("1381234");
        click(login, R.id.btn_login);
        assertEquals("请输入11位手机号码！", lastToast());

        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13812345678");
        ((EditText) login.findViewById(R.id.et_security_code)).setText("123");
        click(login, R.id.btn_login);
        assertEquals("请输入6位验证码！", lastToast());

        ((EditText) login.findViewById(R.id.et_security_code)).setText("000000");
        click(login, R.id.btn_login);
        waitUntil(() -> "验证码错误或已过期".equals(lastToast()));
        // No screen opens after any of these refusals.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weChatSignInTellsWeChatIsMissing() {
        LoginActivity login = open(LoginActivity.class);
        // The WeChat app is not installed under Robolectric, so wxLogin's install check shows the
        // toast and the login screen stays open.
        click(login, R.id.iv_wx_login);
        assertEquals("您还未安装微信客户端", lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void newUserCompletesProfileChain() throws Exception {
        String mobile = newMobile();
        LoginActivity login = requestCode(mobile);
        click(login, R.id.btn_login);
        Intent toProfile = next(login, SetAvatarAndNicknameActivity.class);
        String token = toProfile.getStringExtra("token");

        // The next screen is opened with the exact intent that login produced, so it sees the same
        // token and from_type.
        SetAvatarAndNicknameActivity profile = open(SetAvatarAndNicknameActivity.class, toProfile);
        // Waits for the nickname field to be prefilled, then checks that next is refused while no
        // avatar is set.
        waitUntil(() -> text(profile, R.id.et_nickname).length() > 0);
        click(profile, R.id.btn_next);
        assertEquals("选择自己喜欢的头像！", lastToast());

        // Gallery path: the pick result carries a file Uri and the screen then requests a crop.
        pickAvatar(profile, "从相册中选择");
        Intent gallery = forResult(profile);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
        writeImage(picked);
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = forResult(profile);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is read from the EXTRA_OUTPUT file, so the test writes a JPEG there and
        // returns RESULT_OK with null data.
        writeImage(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // Once the uploaded avatar URL lands in preferences, it must equal the server's avatar
        // field.
        waitUntil(() -> pref("avatar").length() > 0);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_avatar).getVisibility());
        assertEquals(pref("avatar"), call("user/info", token).getString("avatar"));

        ((EditText) profile.findViewById(R.id.et_nickname)).setText("小明");
        // Next saves the nickname and moves on to the sex screen. Each later step likewise saves
        // one choice and passes its intent along.
        click(profile, R.id.btn_next);
        Intent toSex = next(profile, SexActivity.class);
        assertEquals("小明", call("user/info", token).getString("nickName"));

        SexActivity sex = open(SexActivity.class, toSex);
        click(sex, R.id.iv_man);
        click(sex, R.id.tv_continue);
        Intent toAge = next(sex, AgeActivity.class);
        assertEquals("male", call("user/info", token).getString("sex"));

        AgeActivity age = open(AgeActivity.class, toAge);
        // The third age option must be saved as ageRange 3 and later shown as the matching age
        // text in the health file.
        click(age, R.id.ll_age_three);
        click(age, R.id.tv_continue);
        Intent toIllness = next(age, IllnessActivity.class);
        assertEquals("3", call("user/info", token).getString("ageRange"));

        IllnessActivity illness = open(IllnessActivity.class, toIllness);
        // The first illness and symptom options are checked against the values the server stores
        // for them.
        click(illness, R.id.tv_illness_one);
        click(illness, R.id.tv_continue);
        Intent toSymptom = next(illness, SymptomActivity.class);
        assertEquals("月经不调", call("user/info", token).getString("problem"));

        SymptomActivity symptom = open(SymptomActivity.class, toSymptom);
        click(symptom, R.id.tv_symptom_one);
        click(symptom, R.id.tv_continue);
        next(symptom, MainActivity.class);
        assertEquals("7", call("user/info", token).getString("healthStatus"));
        assertEquals(token, pref("token"));
        // Every setup screen must have finished itself, so the back key does not return into the
        // chain.
        for (Activity step : new Activity[]{login, profile, sex, age, illness}) {
            assertTrue(step.getClass().getSimpleName(), step.isFinishing());
        }

        // The new nickname must appear both on the mine tab and in the health file, with sex and
        // age rendered as text.
        MainActivity main = open(MainActivity.class);
        click(main, R.id.ll_mine);
        waitUntil(() -> "小明".equals(text(main, R.id.tv_nickname)));

        HealthFileActivity file = open(HealthFileActivity.class);
        waitUntil(() -> "小明".equals(text(file, R.id.tv_nickname)));
        assertEquals("男", text(file, R.id.tv_sex));
        assertEquals("28-35岁", text(file, R.id.tv_age));
    }

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws Exception {
        String mobile = newMobile();
        String code = call("verify_code/sendsms", "", "mobile", mobile).getString("verifyCode");
        // Registers directly and opens the profile screen with the extras login would pass,
        // skipping the login UI.
        String token = call("auth/register", "", "mobile", mobile, "code", code).getString("token");

        Intent intent = new Intent().putExtra("from_type", "LoginActivity").putExtra("token", token);
        SetAvatarAndNicknameActivity profile = open(SetAvatarAndNicknameActivity.class, intent);
        waitUntil(() -> text(profile, R.id.et_nickname).length() > 0);

        pickAvatar(profile, "拍照");
        Intent camera = forResult(profile);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the photo itself at the path the screen hands the camera, then returns
        // RESULT_OK with null data.
        writeImage(new File(Environment.getExternalStorageDirectory(), "photo.jpg"));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = forResult(profile);
        // The crop request must read from the same Uri the camera wrote to.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        writeImage(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        waitUntil(() -> pref("avatar").length() > 0);
        assertEquals(pref("avatar"), call("user/info", token).getString("avatar"));
    }

    @Test
    public void logoutClearsUserAndReturnsToLogin() throws Exception {
        signIn();
        // A user_id is set so that logout can be shown to clear it as well.
        SharedPreferencesUtil.putString(context(), "user_info", "user_id", "10001");
        MainActivity main = open(MainActivity.class);
        // Waits until is_vip has been stored before logging out.
        waitUntil(() -> pref("is_vip").length() > 0);
        SetActivity set = open(SetActivity.class);
        click(set, R.id.rl_logout);

        next(set, LoginActivity.class);
        // Logout must finish the main screen too, not only settings, and reset token, user_id and
        // mobile to empty strings.
        assertTrue(main.isFinishing());
        assertTrue(set.isFinishing());
        assertEquals("", pref("token"));
        assertEquals("", pref("user_id"));
        assertEquals("", pref("mobile"));
    }

    @Test
    public void expiredTokenSendsUserBackToLogin() {
        // The server rejects this token. The first authenticated screen must then send the user to
        // login with a toast and wipe the stored token and mobile.
        SharedPreferencesUtil.putString(context(), "user_info", "token", "expired-token");
        SharedPreferencesUtil.putString(context(), "user_info", "mobile", "13800000000");
        HealthFileActivity file = open(HealthFileActivity.class);

        next(file, LoginActivity.class);
        assertEquals("登录已失效，请重新登录", lastToast());
        assertEquals("", pref("token"));
        assertEquals("", pref("mobile"));
        assertTrue(file.isFinishing());
    }
}
