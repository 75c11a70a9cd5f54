/*
 * Lets a user activate a VIP membership card and shows their current membership state. On start it
 * fills the card fields from the launching intent and posts "user/info". The activate button posts
 * "card/activate" with the card number, password and three device identifiers, and a QR scan
 * through CaptureActivity can fill the fields instead of typing. Both requests answer through
 * onPostExecut, which reads the shared mark field to tell which request replied, while the parse
 * methods write shared fields (code, message, expireTime and others) that it then reads. The
 * isFinishLoad flag keeps the delayed loading dialog in step with completion, error and
 * destruction.
 */
package com.brilelio.zhiyi.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.DateUtil;
import com.brilelio.zhiyi.util.DeviceIdUtils;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活会员界面
 */
public class ActivateVIPMemberActivity extends Activity implements View.OnClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner {
    /*启动扫描二维码界面*/
    private static final int CAMERA_SAO = 52;

    /**
     * Created in onCreate and set to null in onDestroy, which is what the null checks in
     * onDialogCancel and onDestroy test for.
     */
    private HttpUtils httpUtils;

    /**
     * Holds the launch intent first and is replaced by the scanner intent when the QR screen
     * opens.
     */
    private Intent intent;

    /*进入时携带的激活卡号密码*/
    private String cardNumber;
    private String password;

    private TextView tv_enter_qr_code, tv_nickname, tv_expire_time;
    private EditText et_card_number, et_password;
    private Button btn_activate_now;
    private ImageView iv_return;

    /*0代表取得用户信息操作，1代表激活操作*/
    private int mark;
    /**
     * Written by parseInfo and parseActivateCard, then read by onPostExecut. A parse overwrites a
     * field only when its key is present and non-null, so a missing key keeps the value from an
     * earlier response.
     */
    private String code, message, nickName, isVip;
    /**
     * One map is reused for both requests and cleared before each, so the info request is posted
     * with no parameters.
     */
    private Map<String, String> map = new HashMap<String, String>();

    private CustomLoadingDialog customLoadingDialog;

    /**
     * Expiry value from the server, multiplied by 1000 before DateUtil formats it.
     */
    private long expireTime;

    /**
     * False while a request is pending. The delayed runnables read it to decide whether to show
     * the loading dialog, and completion, error and onDestroy set it to true.
     */
    private boolean isFinishLoad;

    /**
     * Finds the views and sends clicks on the return button, scan link and activate button to
     * onClick. onCreate calls it right after setContentView, before any view field is used.
     */
    private void init() {
        tv_enter_qr_code = (TextView) findViewById(R.id.tv_enter_qr_code);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_expire_time = (TextView) findViewById(R.id.tv_expire_time);
        tv_enter_qr_code.setOnClickListener(this);

        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);

        et_card_number = (EditText) findViewById(R.id.et_card_number);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_activate_now = (Button) findViewById(R.id.btn_activate_now);
        btn_activate_now.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_vip_member);
        init();
        MyApplication.getInstance().addActivity(this);

        httpUtils = new HttpUtils(this, this.getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(this, null);

        /*进入时获取携带的激活卡卡号和密码*/
        intent = getIntent();
        // The "id" and "key" extras prefill the form, so a caller can open this screen with a card
        // ready to activate.
        cardNumber = intent.getStringExtra("id");
        password = intent.getStringExtra("key");
        et_card_number.setText(cardNumber);
        et_password.setText(password);

        /*进入时取得用户信息*/
        map.clear();
        // mark is set to 0 so that onPostExecut handles the reply as user info.
        httpUtils.post("user/info", map, this);
        mark = 0;

        isFinishLoad = false;
        // The dialog starts only if the request is still unfinished after 500 ms, so a reply that
        // arrives within that time never shows it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /*判断网络请求是否结束*/
                if (!isFinishLoad)
                    /*启动加载动画*/
                    customLoadingDialog.startLoadingDialog(ActivateVIPMemberActivity.this);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;

            case R.id.tv_enter_qr_code:
                // Without camera permission, a dialog that ignores outside touches offers to
                // request it. After granting, the user taps scan again to open the scanner, as the
                // message says.
                if (ActivityCompat.checkSelfPermission(ActivateVIPMemberActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivateVIPMemberActivity.this);
                    builder.setTitle("权限提示")
                            .setMessage("请先同意APP获取摄像头权限后重新扫一扫")
                            .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(ActivateVIPMemberActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } else {
                    // The scanner's result comes back to onActivityResult under CAMERA_SAO.
                    intent = new Intent(ActivateVIPMemberActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, CAMERA_SAO);
                }
                break;

            case R.id.btn_activate_now:
                // Inputs are trimmed, so whitespace-only counts as empty. The card number is
                // checked before the password, so at most one toast appears.
                cardNumber = et_card_number.getText().toString().trim();
                password = et_password.getText().toString().trim();
                if (TextUtils.isEmpty(cardNumber)) {
                    Toast.makeText(ActivateVIPMemberActivity.this, "请输入卡号！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(ActivateVIPMemberActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else {
                    map.clear();
                    map.put("id", cardNumber);
                    map.put("password", password);
                    // The device name, Android ID and utdId are sent together with the card
                    // credentials.
                    map.put("deviceName", DeviceIdUtils.getDeviceName(this));
                    map.put("androidId", DeviceIdUtils.getAndroidId(this));
                    map.put("utdId", DeviceIdUtils.getUtdid(this));
                    httpUtils.post("card/activate", map, this);
                    // mark = 1 sends the reply to the activation branch of onPostExecut.
                    mark = 1;

                    isFinishLoad = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishLoad)
                                customLoadingDialog.startLoadingDialog(ActivateVIPMemberActivity.this);
                        }
                    }, 500);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Object onPostExecut(String result) {
        // mark picks the parser: 0 for user info, 1 for activation. Any other value does nothing,
        // and the method always returns null.
        switch (mark) {
            /*取得用户信息*/
            case 0:
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                parseInfo(result);
                // A code of "1" means success, and any other code shows the server message. An
                // isVip of exactly "false" gives grey text with a not-member note; any other
                // value, including one left from an earlier reply, gives gold text with the
                // expiry.
                if ("1".equals(code)) {
                    tv_nickname.setText(nickName);
                    if ("false".equals(isVip)) {
                        tv_nickname.setTextColor(Color.parseColor("#4a4a4a"));
                        tv_expire_time.setText("您还不是会员");
                    } else {
                        tv_nickname.setTextColor(Color.parseColor("#b58b35"));
                        // For example, an expire of 1700000000 is passed to DateUtil as
                        // 1700000000000.
                        tv_expire_time.setText(DateUtil.getDateTimeFive(expireTime * 1000) + " 到期");
                    }
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                // Cleared so that a later reply lacking these keys cannot reuse this reply's
                // values.
                message = "";
                code = "";
            break;

            /*激活操作*/
            case 1:
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                parseActivateCard(result);
                if ("1".equals(code)) {
                    Toast.makeText(this, "激活成功！", Toast.LENGTH_SHORT).show();
                    // On success the gold style and the new expiry are shown and is_vip "true" is
                    // stored under "user_info". The inputs are then cleared. The nickname text is
                    // left unchanged.
                    tv_nickname.setTextColor(Color.parseColor("#b58b35"));
                    tv_expire_time.setText(DateUtil.getDateTimeFive(expireTime * 1000) + " 到期");
                    SharedPreferencesUtil.putString(this, "user_info", "is_vip", "true");
                    et_card_number.setText("");
                    et_password.setText("");
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }

            break;

            default:
                break;
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        // On a network error the dialog is stopped and the flag is set, but no message is shown.
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle;
        // Only scanner results are handled, and resultCode is not checked. A null intent or null
        // extras does nothing.
        if (requestCode == CAMERA_SAO) {
            if (data != null && (bundle = data.getExtras()) != null) {
                /*如果结果是字符串*/
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    if (result == null)
                        result = "";
                    // The scanned text is re-decoded from ISO-8859-1 to GB2312, then parsed as
                    // JSON with "id" and "key".
                    parseCard(isoToGb2312(result));
                    // parseCard only overwrites the fields present in the scan. So when the scan
                    // is not JSON or lacks a key, this check sees earlier values from the launch
                    // extras or the last activation attempt.
                    if (!(TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(password))) {
                        et_card_number.setText(cardNumber);
                        et_password.setText(password);
                    } else {
                        Toast.makeText(this, "解析激活卡二维码失败", Toast.LENGTH_SHORT).show();
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(this, "解析激活卡二维码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * iSO8859-1编码转GB2312编码
     */
    public static String isoToGb2312(String isoStr) {
        // If every character fits ISO-8859-1, each character is taken back as one raw byte and the
        // bytes are decoded as GB2312. For example, four such characters become four bytes, which
        // GB2312 may read as two two-byte characters. A string with any character outside
        // ISO-8859-1 is returned unchanged, as it is when the charset lookup fails.
        String resultStr = "";
        try {
            if (Charset.forName("ISO-8859-1").newEncoder().canEncode(isoStr)) {
                resultStr = new String(isoStr.getBytes("ISO-8859-1"), "GB2312");
            } else {
                resultStr = isoStr;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            resultStr = isoStr;
        }
        return resultStr;
    }

    /**
     * 解析激活操作结果
     */
    private void parseActivateCard(String result) {
        try {
            // Malformed JSON is only printed, which leaves code, message, isVip and expireTime as
            // they were.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("isVip") && !jsonObject.isNull("isVip")) {
                isVip = jsonObject.getString("isVip");
            }
            if (jsonObject.has("expire") && !jsonObject.isNull("expire")) {
                expireTime = jsonObject.getLong("expire");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析扫出来的激活码
     */
    private void parseCard(String result) {
        try {
            // Invalid JSON leaves cardNumber and password untouched, and onActivityResult's
            // emptiness check then decides whether to fill the form.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                cardNumber = jsonObject.getString("id");
            }
            if (jsonObject.has("key") && !jsonObject.isNull("key")) {
                password = jsonObject.getString("key");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析取得的用户信息结果
     */
    private void parseInfo(String result) {
        try {
            // Same pattern as parseActivateCard, but it also reads nickName.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("nickName") && !jsonObject.isNull("nickName")) {
                nickName = jsonObject.getString("nickName");
            }
            if (jsonObject.has("isVip") && !jsonObject.isNull("isVip")) {
                isVip = jsonObject.getString("isVip");
            }
            if (jsonObject.has("expire") && !jsonObject.isNull("expire")) {
                expireTime = jsonObject.getLong("expire");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对话框取消回调
     */
    @Override
    public void onDialogCancel() {
        // Runs when the loading dialog is cancelled and cancels the outstanding request through
        // httpUtils.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the request is cancelled, httpUtils is set to null, so a dialog cancel that
        // arrives later skips its own cancel call.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }

}
