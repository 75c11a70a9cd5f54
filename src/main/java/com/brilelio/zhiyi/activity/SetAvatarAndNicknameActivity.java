/*
 * Lets a user set an avatar and a nickname, either during sign-up or from the profile screen,
 * depending on the "from_type" extra. onCreate posts "user/info" to prefill both fields, and the
 * Next button posts the trimmed nickname to "user/update". Both replies arrive in onPostExecut,
 * which uses mark to tell them apart and reads the code, message, nickName and avatar fields that
 * the parse methods fill. Tapping the avatar or the camera icon first passes a permission check.
 * setAvatar then offers camera or gallery, onActivityResult crops the chosen image to a 256 by 256
 * square, and the crop is uploaded as a multipart request whose success is announced on EventBus.
 */
package com.brilelio.zhiyi.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.constant.Constants;
import com.brilelio.zhiyi.alertview.AlertView;
import com.brilelio.zhiyi.alertview.OnItemClickListener;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.DeviceIdUtils;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.PermissionUtil;
import com.brilelio.zhiyi.util.PhotoUtils;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as its own click listener, HTTP result callback and loading-dialog cancel listener, so
 * clicks, replies and dialog cancels all land in methods of this class.
 */
public class SetAvatarAndNicknameActivity extends FragmentActivity implements View.OnClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner{

    /**
     * Request codes handed to PhotoUtils and checked again in onActivityResult to tell a gallery
     * pick, a camera shot and a finished crop apart.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;

    // 裁剪后图片的宽(X)和高(Y),256 X 256的正方形。
    private static final int OUTPUT_X = 256;
    private static final int OUTPUT_Y = 256;

    private EditText et_nickname;
    private ImageView iv_camera;
    private RoundedImageView iv_avatar;
    private Button btn_next;
    private HttpUtils httpUtils;
    private Intent intent;
    private CustomLoadingDialog customLoadingDialog;
    private int mark;//0 获取个人信息 1 修改昵称
    /**
     * Set to true once a reply, an error or onDestroy arrives; the 500 ms delayed runnables read
     * it to decide whether the loading dialog is still needed.
     */
    private boolean isFinishLoad;
    /**
     * Reused as the body of every HttpUtils request, so each request clears it first and no
     * leftover nickName is sent with a later call.
     */
    private Map<String, String> map = new HashMap<>();
    private AlertView alertView;
    private Uri imageUri;//原图片地址
    private Uri cropImageUri;//截取后的图片地址
    /**
     * The parse methods fill these only when the reply has the key, so the handlers reset code and
     * message to empty after each reply; otherwise a reply missing them would reuse the previous
     * request's values.
     */
    private String code = "";
    private String message = "";
    private String nickName ="";
    /**
     * Holds the avatar URL from user/info or from the upload reply; the upload reply's value is
     * the one saved to preferences.
     */
    private String avatar = "";
    private String token = "";
    private String fromType = "";
    private RequestParams requestParams;
    /**
     * Handle for the running avatar upload, kept so onDialogCancel and onDestroy can cancel it.
     */
    private Callback.Cancelable cancelable;

    /**
     * Tag, rationale text and permission list handed to PermissionUtil; the same tag and text are
     * passed again with the grant results in onRequestPermissionsResult.
     */
    private String permissionType = "camera_read_write";
    private String permissionMessage = "上传头像需要访问“相机、读写手机存储”权限，请授权！";
    private String[] arrayPermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //存储 的相机拍照地址
    private File uriFile = new File(Environment.getExternalStorageDirectory().getPath()+"/photo.jpg");
    //存储 的 截取后的图片地址
    private File cropUriFile = new File(Environment.getExternalStorageDirectory().getPath()+"/crop_photo.jpg");

    /**
     * Binds the views and routes the Next button and both avatar views to onClick; the camera icon
     * and the avatar image share one handler because onPostExecut and onActivityResult keep only
     * one of them visible.
     */
    private void init(){
        et_nickname = (EditText)findViewById(R.id.et_nickname);
        iv_camera = (ImageView)findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(this);
        btn_next = (Button)findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        iv_avatar = (RoundedImageView)findViewById(R.id.iv_avatar);
        iv_avatar.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_avatar_and_nickname);
        init();
        // Registers with the app-wide activity list and with EventBus; onDestroy undoes the
        // EventBus registration so events stop reaching this activity once it is gone.
        MyApplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);

        //先获取昵称和头像数据
        httpUtils = new HttpUtils(this, getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(this, null);

        intent = getIntent();
        // from_type sets the button label here. In onPostExecut it also decides whether a saved
        // nickname moves on to SexActivity or closes the screen; any other value keeps the
        // layout's label, and a successful save then does nothing further.
        fromType = intent.getStringExtra("from_type");
        token = intent.getStringExtra("token");
        if("LoginActivity".equals(fromType)){
            btn_next.setText("下一步");
        }else if("FragmentMine".equals(fromType)){
            btn_next.setText("提交");
        }

        //获取个人信息
        map.clear();
        // Fetch the profile first so the existing nickname and avatar prefill the form; mark = 0
        // tells onPostExecut to run parseInfo on the reply.
        httpUtils.postHasToken("user/info", map, this, token);
        mark = 0;
        isFinishLoad = false;
        // The loading dialog appears only if the request is still pending after 500 ms, so fast
        // replies don't flash it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishLoad){
                    customLoadingDialog.startLoadingDialog(SetAvatarAndNicknameActivity.this);
                }
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] event){
        // Events are String arrays whose first element is the flag. "set_avatar" matches the tag
        // given to PermissionUtil in onClick, and "commit_personal_info_success" closes this
        // screen together with SexActivity, which handles the same flag.
        String flag = event[0];
        switch (flag){
            case "commit_personal_info_success" :
                finish();
                break;

            case "set_avatar":
                setAvatar();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                // A hidden avatar view means neither the profile nor a crop has supplied an avatar
                // yet, so the nickname is held back until one exists.
                if(iv_avatar.getVisibility() == View.GONE){
                    Toast.makeText(this, "选择自己喜欢的头像！", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(et_nickname.getText().toString().trim())){
                    Toast.makeText(this, "请输入昵称！", Toast.LENGTH_SHORT).show();
                }else{
                    map.clear();
                    //修改昵称
                    map.put("nickName", et_nickname.getText().toString().trim());
                    // The trimmed text is sent, so "  abc " goes out as "abc"; mark = 1 routes the
                    // reply to parseUpdate.
                    httpUtils.postHasToken("user/update", map, this, token);
                    mark = 1;
                    isFinishLoad = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishLoad){
                                customLoadingDialog.startLoadingDialog(SetAvatarAndNicknameActivity.this);
                            }
                        }
                    }, 500);
                }
                break;

            case R.id.iv_camera:
            case R.id.iv_avatar:
                //动态获取权限
                PermissionUtil.setPermission(this, null, "set_avatar", permissionType, arrayPermissions);
                break;
        }
    }

    @Override
    public Object onPostExecut(String result) {
        // mark picks the parser for the reply: 0 is the user/info prefill and 1 is the nickname
        // update.
        switch (mark){
            case 0:
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                parseInfo(result);
                // Only code "1" counts as success; any other code shows the server's message.
                if("1".equals(code)){
                    // With no avatar on the server, the camera icon stays visible and the avatar
                    // view hidden, which keeps the Next check in onClick failing until an image is
                    // picked.
                    if(TextUtils.isEmpty(avatar)){
                        iv_camera.setVisibility(View.VISIBLE);
                        iv_avatar.setVisibility(View.GONE);
                    }else{
                        iv_camera.setVisibility(View.GONE);
                        iv_avatar.setVisibility(View.VISIBLE);
                        if(!TextUtils.isEmpty(avatar)){
                            // Picasso scales the image at the URL to a 100 dp square with center
                            // crop, and shows the default avatar drawable while it loads or if
                            // loading fails.
                            Picasso.with(this)
                                    .load(avatar)
                                    .resize(DpAndPxUtil.dp2px(this, 100), DpAndPxUtil.dp2px(this, 100))
                                    .centerCrop()
                                    .placeholder(R.drawable.p_avatar)
                                    .error(R.drawable.p_avatar)
                                    .into(iv_avatar);
                        }else{
                            iv_avatar.setImageResource(R.drawable.p_avatar);
                        }
                    }
                    if(!TextUtils.isEmpty(nickName)){
                        et_nickname.setText(nickName);
                        //游标跟随到末尾
                        et_nickname.setSelection(nickName.length());
                    }
                }else{
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                // Clear the shared parse results so the next reply starts from empty strings.
                message = "";
                code = "";
                break;

            case 1:
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                parseUpdate(result);
                if("1".equals(code)){
                    // The sign-up flow continues to sex selection and passes the token along; the
                    // profile flow instead posts "update_nickname_success" and closes.
                    if("LoginActivity".equals(fromType)){
                        intent = new Intent(this, SexActivity.class);
                        intent.putExtra("token", token);
                        startActivity(intent);
                    }else if("FragmentMine".equals(fromType)){
                        EventBus.getDefault().post(new String[]{"update_nickname_success"});
                        finish();
                    }
                }else{
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                message = "";
                code = "";
                break;
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;
    }

    /**
     * Builds an action sheet with Cancel and the two entries of otherButtons, and starts the
     * camera or the gallery with the request codes that onActivityResult checks.
     */
    private void setAvatar() {
        String[] otherButtons = {"拍照","从相册中选择"};
        // Position -1 is Cancel; 0 and 1 follow the order of otherButtons: camera, then gallery.
        alertView = new AlertView("上传头像", null, "取消", null, otherButtons, this,
                AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position){
                    case -1:
                        alertView.dismiss();
                        break;

                    case 0:
                        //拍照
                        imageUri = Uri.fromFile(uriFile);
                        // 更换图片地址imageUri
                        /**
                         * 适配7.0
                         */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            //把文件地址转换成Uri格式
                            imageUri = FileProvider.getUriForFile(SetAvatarAndNicknameActivity.this,
                                    "com.brilelio.zhiyi.fileprovider", uriFile);
                        }
                        PhotoUtils.takePicture(SetAvatarAndNicknameActivity.this, imageUri, CODE_CAMERA_REQUEST);
                        break;

                    case 1:
                        //从相册中选取
                        PhotoUtils.openPic(SetAvatarAndNicknameActivity.this, CODE_GALLERY_REQUEST);
                        break;

                    default:
                        break;
                }
            }
        });
        alertView.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop ends here and leaves the current avatar unchanged.
        if (resultCode != Activity.RESULT_OK)//返回-1就是成功，返回0是失败
            return;
        switch (requestCode) {
            case CODE_GALLERY_REQUEST:
                //选择相册图片
                cropImageUri = Uri.fromFile(cropUriFile);
                // The gallery result's URI is resolved to a file path and then wrapped again, as a
                // file URI or, on 7.0 and above, as a FileProvider URI, for the crop app.
                String imagePath = PhotoUtils.getPath(this, data.getData());
                Uri inputUri = Uri.parse(imagePath);
                /**
                 * 适配7.0
                 */
                //7.0 及以上通过 FileProvider 把文件路径转换成 Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    inputUri = FileProvider.getUriForFile(this,
                            "com.brilelio.zhiyi.fileprovider", new File(inputUri.getPath()));
                }
                //裁剪为 OUTPUT_X × OUTPUT_Y 的图片，保存到 cropImageUri
                PhotoUtils.cropImageUri(this, inputUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                break;

            case CODE_CAMERA_REQUEST:
                //拍照
                cropImageUri = Uri.fromFile(cropUriFile);
                //裁剪为 OUTPUT_X × OUTPUT_Y 的图片，保存到 cropImageUri
                PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                break;

            case CODE_RESULT_REQUEST:
                //裁剪成功
                Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                if (bitmap != null) {
                    iv_camera.setVisibility(View.GONE);
                    iv_avatar.setVisibility(View.VISIBLE);
                    iv_avatar.setImageBitmap(bitmap);
                }
                String photoPath = PhotoUtils.getPath(this, cropImageUri);
                photoPath = photoPath.replace("file:///", "");

                //上传头像
                requestParams = new RequestParams(Constants.apiRoot("https://app-api.example/api/") + "user/avatar");
                requestParams.addHeader("ZhiYi-Token", token);
                //设备信息
                String deviceName = DeviceIdUtils.getDeviceName(this);
                requestParams.addHeader("ZhiYi-Device-Name", deviceName);

                // The cropped file is sent as the multipart part named "file".
                requestParams.addBodyParameter("file", new File(photoPath));
                requestParams.setMultipart(true);
                cancelable = x.http().post(requestParams, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        parseAvatar(result);
                        // On success, listeners receive "update_avatar_success", and the avatar
                        // URL from the reply is stored under "user_info" in preferences.
                        if("1".equals(code)){
                            //通知头像已更新
                            EventBus.getDefault().post(new String[]{"update_avatar_success"});
                            SharedPreferencesUtil.putString(SetAvatarAndNicknameActivity.this, "user_info", "avatar", avatar);

                        }else{
                            Toast.makeText(SetAvatarAndNicknameActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        // Reset both shared fields, as the other reply handlers do.
                        code = message = "";
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // Upload errors show the exception text instead of the generic network
                        // message.
                        Toast.makeText(SetAvatarAndNicknameActivity.this, throwable.toString(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are forwarded to PermissionUtil with the same tag and rationale that were
        // used in onClick.
        PermissionUtil.onRequestPermissionsResult(this, permissionType, permissionMessage, requestCode, permissions, grantResults);
    }

    @Override
    public void onDialogCancel() {
        if(httpUtils != null){
            httpUtils.cancelRequest();
        }
        if(cancelable != null){
            cancelable.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister, cancel pending work and drop httpUtils so no reply is handled after
        // destruction.
        EventBus.getDefault().unregister(this);
        if(httpUtils != null){
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        if(cancelable != null){
            cancelable.cancel();
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }

    /**
     * 解析提交个人信息
     * @param result
     */
    private void parseUpdate(String result) {
        // Reads only code and message. Absent or null keys leave the fields as they were, and
        // malformed JSON is only printed, so the caller then sees the reset empty code and shows
        // the empty message.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if(jsonObject.has("code") && !jsonObject.isNull("code")){
                code = jsonObject.getString("code");
            }
            if(jsonObject.has("message") && !jsonObject.isNull("message")){
                message = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析上传头像
     * @param result
     */
    private void parseAvatar(String result) {
        // Same pattern as parseUpdate plus the avatar URL, which replaces the one from user/info
        // only when the reply carries a non-null value.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if(jsonObject.has("code") && !jsonObject.isNull("code")){
                code = jsonObject.getString("code");
            }
            if(jsonObject.has("message") && !jsonObject.isNull("message")){
                message = jsonObject.getString("message");
            }
            if(jsonObject.has("avatar") && !jsonObject.isNull("avatar")){
                avatar = jsonObject.getString("avatar");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析个人信息
     * @param result
     */
    private void parseInfo(String result) {
        // Fills code, message, nickName and avatar for the prefill; a missing nickName or avatar
        // keeps its empty default, which onPostExecut treats as none.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if(jsonObject.has("code") && !jsonObject.isNull("code")){
                code = jsonObject.getString("code");
            }
            if(jsonObject.has("message") && !jsonObject.isNull("message")){
                message = jsonObject.getString("message");
            }
            if(jsonObject.has("nickName") && !jsonObject.isNull("nickName")){
                nickName = jsonObject.getString("nickName");
            }
            if(jsonObject.has("avatar") && !jsonObject.isNull("avatar")){
                avatar = jsonObject.getString("avatar");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
