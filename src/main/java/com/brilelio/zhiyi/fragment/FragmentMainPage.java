/*
 * Drives the home screen by chaining network requests. On creation it asks for user info, a
 * successful reply asks for the home content, and that reply asks for an update check; the mark
 * field tells onPostExecut and onError which reply has arrived. User info is saved to
 * SharedPreferences, and the home reply fills the banner list, the navigation list and four video
 * lists, which are bound to a Banner, Picasso-loaded tiles and grid adapters. Taps open detail
 * screens, fetch a category's video lists, create a paid consultation order handed to Alipay or
 * WeChat Pay, or start a QR scan whose JSON leads to VIP activation. EventBus string-array
 * messages update play counts, record a consultation payment and start an APK download or install,
 * while the shared fields map, code, message, mark and isFinishLoad are reused by every request.
 */
package com.brilelio.zhiyi.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.activity.ActivateVIPMemberActivity;
import com.brilelio.zhiyi.activity.ArticleDetailActivity;
import com.brilelio.zhiyi.activity.CorporeityIdentifyActivity;
import com.brilelio.zhiyi.activity.CorporeityTestResultActivity;
import com.brilelio.zhiyi.activity.FiveVideoListActivity;
import com.brilelio.zhiyi.activity.FourVideoListActivity;
import com.brilelio.zhiyi.activity.HealthManageActivity;
import com.brilelio.zhiyi.activity.NewsActivity;
import com.brilelio.zhiyi.activity.OpenVIPMemberActivity;
import com.brilelio.zhiyi.activity.SearchActivity;
import com.brilelio.zhiyi.activity.SetActivity;
import com.brilelio.zhiyi.activity.ThreeVideoListActivity;
import com.brilelio.zhiyi.activity.VideoDetailActivity;
import com.brilelio.zhiyi.adapter.NavigationListAdapter;
import com.brilelio.zhiyi.adapter.VideoListGridViewAdapter;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.bean.Navigation;
import com.brilelio.zhiyi.bean.Video;
import com.brilelio.zhiyi.bean.VideoCategory;
import com.brilelio.zhiyi.oldsport.ContentMoreActivity;
import com.brilelio.zhiyi.util.AlipayPayUtil;
import com.brilelio.zhiyi.util.ApkDownloadUtil;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.PermissionUtil;
import com.brilelio.zhiyi.util.ScreenWidthAndHeightUtil;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.util.WeChatUtil;
import com.brilelio.zhiyi.view.CustomGridView;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.squareup.picasso.Picasso;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, grid-item, network-callback and dialog-cancel listener, so views,
 * HttpUtils and CustomLoadingDialog all report back to this one instance.
 */
public class FragmentMainPage extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner{
    /**
     * Created in onCreateView and set to null in onDestroy; delayed callbacks test it for null to
     * tell that the fragment has been destroyed.
     */
    private HttpUtils httpUtils;
    /**
     * Parameter map reused for every post; each caller clears it first so keys from an earlier
     * request, such as categoryId or payChannel, are not sent with the next one.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Holds the last Intent built by a click or response handler; each branch overwrites it before
     * calling startActivity.
     */
    private Intent intent;

    /**
     * Shown only for the category and order requests, and only when they take longer than 500 ms.
     */
    private CustomLoadingDialog customLoadingDialog;
    /**
     * Set false just before a delayed dialog is scheduled and set true by every reply and error
     * path and by onDestroy; the delayed Runnable reads it to decide whether to show the dialog.
     */
    private boolean isFinishLoad;//请求结果是否已返回，未返回时延时后才显示加载状态

    /**
     * Request code given to startActivityForResult; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int CAMERA_SAO = 52;//扫描二维码

    private LinearLayout ll_loading;//加载界面
    private LinearLayout ll_load_failure;//加载失败界面
    private ScrollView scrollview;
    private LinearLayout ll_title;
    private LinearLayout ll_scan;
    private LinearLayout ll_search;
    private LinearLayout ll_corporeity_identify;
    private LinearLayout ll_corporeity_improve;

    private TextView tv_hot_keyword;
    private TextView tv_title_two, tv_more_two, tv_title_three, tv_more_three, tv_title_four, tv_more_four, tv_reload;
    private ImageView iv_news, iv_left, iv_right_top, iv_right_bottom, iv_health_test, iv_guide;

    private NavigationListAdapter navigationListAdapter;
    private CustomGridView gv_navigation_list;
    private VideoListGridViewAdapter videoListGridViewAdapterTwo;
    private CustomGridView gv_video_list_two;
    private VideoListGridViewAdapter videoListGridViewAdapterThree;
    private CustomGridView gv_video_list_three;
    private VideoListGridViewAdapter videoListGridViewAdapterFour;
    private CustomGridView gv_video_list_four;

    /**
     * Filled by whichever parse method ran last and reset to empty after each reply, so a later
     * reply with no code field is not mistaken for success.
     */
    private String code = "";//1--操作成功
    private String message = "";
    //---------接收用户信息返回结果
    private String isVip = "";
    private String avatar = "";//头像
    private String nickName = "";//昵称
    private String healthStatus = "";//体质标识
    private String mobile = "";//手机
    //---------接收用户信息返回结果

    //---------接收主页返回结果
    private String searchKey = "";//热门关键词

    private Banner banner;
    /**
     * Parsed banner entries; the banner click listener reads them by position, so their order must
     * match the image list built from them.
     */
    private List<com.brilelio.zhiyi.bean.Banner> listBanners = new ArrayList<>();
    private List<Navigation> listNavigations = new ArrayList<>();

    /**
     * The first three entries feed the three image tiles; taps on those tiles read index 0, 1 and
     * 2 and do nothing when the list is shorter.
     */
    private List<Video> listVideosOne = new ArrayList<>();
    /**
     * Only the exact strings true and false change the visibility of the more link; any other
     * value leaves it as it was.
     */
    private String moreTwo = "";//true--有更多；false--没有更多
    private String titleTwo = "";
    private List<Video> listVideosTwo = new ArrayList<>();
    private String moreThree = "";
    private String titleThree = "";
    private List<Video> listVideosThree = new ArrayList<>();
    private String moreFour = "";
    private String titleFour = "";
    private List<Video> listVideosFour = new ArrayList<>();
    //---------接收主页返回结果

    private int mark;//0--用户信息；1--主页；2--升级app；3--获取分类下视频列表；4--创建订单

    /**
     * Grid position of the tapped navigation item, kept so the category reply can read that item's
     * title and target after the request returns.
     */
    private int navigationPosition;

    //---------接收升级app返回结果
    private String name = "";
    private String description = "";
    private String downloadUrl = "";
    /**
     * Only the string true opens the update dialog.
     */
    private String needUpdate = "";//true--需要更新；false--不需要更新
    /**
     * Handed to the update dialog exactly as the server sent it.
     */
    private String force = "";
    //---------接收升级app返回结果

    //---------接收获取分类下视频列表返回结果
    private List<VideoCategory> listVideoCategorys = new ArrayList<>();
    //---------接收获取分类下视频列表返回结果

    //---------接收创建订单返回结果
    private String params = "";
    /**
     * Taken from the order reply rather than from the button pressed; it chooses between
     * AlipayPayUtil and WeChatUtil.
     */
    private String payChannel = "";//alipay--支付宝；wxpay--微信
    //---------接收创建订单返回结果

    private String permissionType = "read_write";//read_write--读写手机存储权限
    /**
     * Rebuilt in onRequestPermissionsResult, depending on whether the downloaded APK is already on
     * disk.
     */
    private String permissionMessage = "";//权限描述
    private String[] arrayPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Builds the view, wires listeners and sizes, then sends the first request of the chain with
     * an empty map; only the loading layout stays visible until the user-info reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_page, container, false);

        // init must run before setSize, because setSize posts work to the views that init looks
        // up.
        init(view);

        setSize();

        // The fragment instance can outlive its view, and EventBus throws when the same subscriber
        // registers twice, hence the check; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {//视图重建时已注册，不再重复注册
            EventBus.getDefault().register(this);
        }

        // A new HttpUtils and a new loading dialog are built each time the view is created.
        httpUtils = new HttpUtils(getActivity(), getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(getActivity(), this);

        //获取用户信息
        map.clear();
        // The chain starts here: on success, case 0 of onPostExecut posts summary/home, and case 1
        // then posts update/check.
        httpUtils.post("user/info", map, this);
        // mark is set right after the post, and the callbacks read it to decide how to parse the
        // reply.
        mark = 0;

        // Content and the failure view stay hidden until a reply decides which of them to show.
        scrollview.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_failure.setVisibility(View.GONE);

        return view;
    }

    /**
     * Receives String[] messages from EventBus on the main thread; element 0 names the action and
     * any later elements carry its data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] dataResult) {
        switch (dataResult[0]) {
            // Expects dataResult[1] to be a video id and dataResult[2] the new popular value. Rows
            // two, three and four are searched in that order, and the search stops at the first
            // match, so a video shown in two rows is updated only in the first.
            case "update_play_number"://更新播放次数
                boolean isBreakTwo = false;//控制数据不存在时及时跳出
                boolean isBreakThree = false;//控制数据不存在时及时跳出
                boolean isBreakFour = false;//控制数据不存在时及时跳出
                //更新第二排数据
                for (int i = 0; i < listVideosTwo.size(); i++) {
                    if (dataResult[1].equals(listVideosTwo.get(i).getId())) {
                        listVideosTwo.get(i).setPopular(dataResult[2]);
                        videoListGridViewAdapterTwo.notifyDataSetChanged();
                        isBreakTwo = true;
                        break;
                    }
                }
                // Returning here leaves the later rows untouched.
                if (isBreakTwo) {
                    return;
                }
                //更新第三排数据
                for (int i = 0; i < listVideosThree.size(); i++) {
                    if (dataResult[1].equals(listVideosThree.get(i).getId())) {
                        listVideosThree.get(i).setPopular(dataResult[2]);
                        videoListGridViewAdapterThree.notifyDataSetChanged();
                        isBreakThree = true;
                        break;
                    }
                }
                if (isBreakThree) {
                    return;
                }
                //更新第四排数据
                for (int i = 0; i < listVideosFour.size(); i++) {
                    if (dataResult[1].equals(listVideosFour.get(i).getId())) {
                        listVideosFour.get(i).setPopular(dataResult[2]);
                        videoListGridViewAdapterFour.notifyDataSetChanged();
                        isBreakFour = true;
                        break;
                    }
                }
                if (isBreakFour) {
                    return;
                }
                // Reached only when no row holds the id, and nothing changes.
                break;
            case "online_ask_pay_success"://在线问答支付成功
                // Stores a paid flag and an expiry one day ahead, which onItemClick checks before
                // offering payment again; a payment at t ms gives payExpire t + 86,400,000.
                SharedPreferencesUtil.putBoolean(getActivity(), "ask_pay", "isPay", true);
                SharedPreferencesUtil.putLong(getActivity(), "ask_pay", "payExpire", System.currentTimeMillis() + 24 * 60 * 60 * 1000);//当前时间加上1天
                // Opens the chat right after the payment is recorded.
                SetActivity.startChat(getActivity());
                break;
            case "install_apk_main_activity":
                // Takes the APK file name from the URL saved by the last update/check reply; a URL
                // with no slash gives lastIndexOf -1, so the whole string is used.
                String substring = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);//例如/cc/ha.exe，则返回的是ha.exe
                // The file is looked for in the root of external storage, the same path that
                // onRequestPermissionsResult checks.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + substring);
                ApkDownloadUtil.installApk(getActivity(), file);
                break;
            case "download_apk_main_activity"://点击立即更新后的回调，进行下载
                // Downloads from the same downloadUrl, which is empty until an update/check reply
                // has supplied one.
                ApkDownloadUtil.downloadApk(getActivity(), downloadUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Gives each image and card fixed pixel sizes derived from the screen width, so each keeps the
     * aspect ratio of its artwork. Every change is posted to its own view and therefore runs later
     * on the UI thread, after onCreateView has returned.
     */
    private void setSize() {
        //设置banner高度
        banner.post(new Runnable() {
            @Override
            public void run() {
                // Full width, with height scaled by 435/720; on a 1080-pixel-wide screen the
                // height is 1080 * 435 / 720 = 652 pixels.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) * 435 / 720);//原图宽720，高435
                banner.setLayoutParams(layoutParams);
            }
        });

        //设置iv_left高度
        iv_left.post(new Runnable() {
            @Override
            public void run() {
                // Width is half of what remains after 35 dp of margins, and height is scaled by
                // 402/308. Integer division runs left to right: with a 1080 px screen and 35 dp at
                // 105 px, width = 975 / 2 = 487 and height = 487 * 402 / 308 = 635.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 35)) / 2, (ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 35)) / 2 * 402 / 308);//原图宽308，高402
                layoutParams.rightMargin = DpAndPxUtil.dp2px(getActivity(), 5);
                iv_left.setLayoutParams(layoutParams);
            }
        });

        //设置iv_right_top高度
        iv_right_top.post(new Runnable() {
            @Override
            public void run() {
                // Same width as the left tile, with height scaled by 201/308. With a 487 px width
                // each right tile is 487 * 201 / 308 = 317 px, so the two stacked tiles total 634
                // px beside the left tile's 635.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 35)) / 2, (ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 35)) / 2 * 201 / 308);//原图宽308，高201
                iv_right_top.setLayoutParams(layoutParams);
            }
        });

        //设置iv_right_bottom高度
        iv_right_bottom.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 35)) / 2, (ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 35)) / 2 * 201 / 308);//原图宽308，高201
                iv_right_bottom.setLayoutParams(layoutParams);
            }
        });

        //设置iv_health_test
        iv_health_test.post(new Runnable() {
            @Override
            public void run() {
                // Width is the screen minus 30 dp, with height scaled by 215/647; with a 1080 px
                // screen and 30 dp at 90 px, width is 990 and height is 990 * 215 / 647 = 328.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 30), (ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 30)) * 215 / 647);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = DpAndPxUtil.dp2px(getActivity(), 15);
                iv_health_test.setLayoutParams(layoutParams);
            }
        });

        //设置ll_corporeity_identify
        ll_corporeity_identify.post(new Runnable() {
            @Override
            public void run() {
                // Two side-by-side cards share the width left after 45 dp of margins, with height
                // scaled by 184/305; with 1080 px and 45 dp at 135 px, width is 945 / 2 = 472 and
                // height is 472 * 184 / 305 = 284.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 45)) / 2, (ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 45)) / 2 * 184 / 305);//原图宽305，高184
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.leftMargin = DpAndPxUtil.dp2px(getActivity(), 15);
                // Weight 1 on both cards lets the parent LinearLayout split any leftover space
                // evenly between them.
                layoutParams.weight = 1;
                ll_corporeity_identify.setLayoutParams(layoutParams);
            }
        });

        //设置ll_corporeity_improve
        ll_corporeity_improve.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 45)) / 2, (ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 45)) / 2 * 184 / 305);//原图宽305，高184
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.leftMargin = DpAndPxUtil.dp2px(getActivity(), 15);
                // Only this second card gets a right margin, giving three 15 dp margins in all,
                // which matches the 45 dp subtracted from the width.
                layoutParams.rightMargin = DpAndPxUtil.dp2px(getActivity(), 15);
                layoutParams.weight = 1;
                ll_corporeity_improve.setLayoutParams(layoutParams);
            }
        });

        //设置iv_guide
        iv_guide.post(new Runnable() {
            @Override
            public void run() {
                // Width is the screen minus 30 dp, with height scaled by 124/660; with 990 px
                // available the height is 990 * 124 / 660 = 186.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 30), (ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 30)) * 124 / 660);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = DpAndPxUtil.dp2px(getActivity(), 15);
                layoutParams.bottomMargin = DpAndPxUtil.dp2px(getActivity(), 20);
                iv_guide.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Configures the banner library from the parsed list and starts it. The parameter shadows the
     * field, and the click listener keeps this same list, so click positions line up with
     * banner_images built from it.
     */
    private void updateBanner(final List<com.brilelio.zhiyi.bean.Banner> listBanners) {
        //设置图片集合
        List<String> banner_images = new ArrayList<>();
        // Adds one image URL per entry, in list order, so a click position indexes the same entry.
        for (int i = 0; i < listBanners.size(); i++) {
            banner_images.add(listBanners.get(i).getImage());
        }

        //设置banner样式（圆形指示器）
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);

        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // The path objects are the strings from banner_images; an empty URL shows the
                // placeholder without making a Picasso request.
                String imageUrl = (String) path;
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Picasso decodes at the size setSize gave the banner, crops to fill it and
                    // shows the placeholder both while loading and on error.
                    Picasso.with(context).load(imageUrl).resize(ScreenWidthAndHeightUtil.getScreenWidth(getActivity()), ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) * 435 / 720).centerCrop().placeholder(R.drawable.p_loading_logo_720_435).error(R.drawable.p_loading_logo_720_435).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.p_loading_logo_720_435);
                }
            }
        });

        //设置图片集合
        banner.setImages(banner_images);

        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);

        //设置自动轮播时间间隔
        banner.setDelayTime(3000);

        //设置是否自动轮播
        banner.isAutoPlay(true);

        //设置指示器位置（居中）
        banner.setIndicatorGravity(BannerConfig.CENTER);

        //设置点击监听
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Looks up the entry by the clicked position; this local variable shadows the
                // Banner view field inside the listener.
                final com.brilelio.zhiyi.bean.Banner banner = listBanners.get(position);
                // type selects the destination and target carries its argument; types 2 to 4 only
                // show a toast with their label, and a type outside 1 to 6 does nothing.
                switch (banner.getType()) {
                    case "1"://视频详情
                        intent = new Intent(getActivity(), VideoDetailActivity.class);
                        intent.putExtra("id", banner.getTarget());
                        startActivity(intent);
                        break;
                    case "2"://运动视频详情
                        Toast.makeText(getActivity(), "运动视频详情", Toast.LENGTH_SHORT).show();
                        break;
                    case "3"://h5页面
                        Toast.makeText(getActivity(), "h5页面", Toast.LENGTH_SHORT).show();
                        break;
                    case "4"://药膳大类页
                        Toast.makeText(getActivity(), "药膳大类页", Toast.LENGTH_SHORT).show();
                        break;
                    case "5":
                        // Type 5 opens the sport list only when target equals sport; any other
                        // target is ignored.
                        if ("sport".equals(banner.getTarget())) {//传统运动
                            intent = new Intent(getActivity(), ContentMoreActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case "6"://文章详情
                        intent = new Intent(getActivity(), ArticleDetailActivity.class);
                        intent.putExtra("id", banner.getTarget());
                        // An empty title is passed, because a banner carries no article title.
                        intent.putExtra("title", "");
                        startActivity(intent);
                        break;
                }
            }
        });

        //开始绘制
        banner.start();
    }

    /**
     * Looks up every view from the inflated layout and sets this fragment as click or item-click
     * listener; setSize and the reply handlers rely on these fields being set first.
     */
    private void init(View view) {
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        ll_load_failure = (LinearLayout) view.findViewById(R.id.ll_load_failure);

        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        ll_scan = (LinearLayout) view.findViewById(R.id.ll_scan);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        ll_corporeity_identify = (LinearLayout) view.findViewById(R.id.ll_corporeity_identify);
        ll_corporeity_improve = (LinearLayout) view.findViewById(R.id.ll_corporeity_improve);

        //设置监听器
        ll_title.setOnClickListener(this);
        ll_scan.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        ll_corporeity_identify.setOnClickListener(this);
        ll_corporeity_improve.setOnClickListener(this);

        tv_hot_keyword = (TextView) view.findViewById(R.id.tv_hot_keyword);
        tv_title_two = (TextView) view.findViewById(R.id.tv_title_two);
        tv_more_two = (TextView) view.findViewById(R.id.tv_more_two);
        tv_title_three = (TextView) view.findViewById(R.id.tv_title_three);
        tv_more_three = (TextView) view.findViewById(R.id.tv_more_three);
        tv_title_four = (TextView) view.findViewById(R.id.tv_title_four);
        tv_more_four = (TextView) view.findViewById(R.id.tv_more_four);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);

        tv_more_two.setOnClickListener(this);
        tv_more_three.setOnClickListener(this);
        tv_reload.setOnClickListener(this);

        iv_news = (ImageView) view.findViewById(R.id.iv_news);
        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_right_top = (ImageView) view.findViewById(R.id.iv_right_top);
        iv_right_bottom = (ImageView) view.findViewById(R.id.iv_right_bottom);
        iv_health_test = (ImageView) view.findViewById(R.id.iv_health_test);
        iv_guide = (ImageView) view.findViewById(R.id.iv_guide);

        iv_news.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        iv_right_top.setOnClickListener(this);
        iv_right_bottom.setOnClickListener(this);
        iv_guide.setOnClickListener(this);

        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        gv_navigation_list = (CustomGridView) view.findViewById(R.id.gv_navigation_list);
        gv_video_list_two = (CustomGridView) view.findViewById(R.id.gv_video_list_two);
        gv_video_list_three = (CustomGridView) view.findViewById(R.id.gv_video_list_three);
        gv_video_list_four = (CustomGridView) view.findViewById(R.id.gv_video_list_four);

        // All four grids share onItemClick, which tells them apart by the AdapterView's id.
        gv_navigation_list.setOnItemClickListener(this);
        gv_video_list_two.setOnItemClickListener(this);
        gv_video_list_three.setOnItemClickListener(this);
        gv_video_list_four.setOnItemClickListener(this);

        //设置banner
        banner = (Banner) view.findViewById(R.id.banner);
    }

    /**
     * Routes taps by view id; most cases just start an activity, while the tile, scan and reload
     * cases depend on loaded data or on permission state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_guide://开通会员
                intent = new Intent(getActivity(), OpenVIPMemberActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_left://今日推荐第一个视频
                // The recommendation tiles do nothing until the home reply has supplied enough
                // entries.
                if (listVideosOne.size() > 0) {
                    intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra("id", listVideosOne.get(0).getId());
                    startActivity(intent);
                }
                break;
            case R.id.iv_news://消息
                intent = new Intent(getActivity(), NewsActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_right_bottom://今日推荐第三个视频
                if (listVideosOne.size() > 2) {
                    intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra("id", listVideosOne.get(2).getId());
                    startActivity(intent);
                }
                break;
            case R.id.iv_right_top://今日推荐第二个视频
                if (listVideosOne.size() > 1) {
                    intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra("id", listVideosOne.get(1).getId());
                    startActivity(intent);
                }
                break;
            case R.id.ll_corporeity_identify://体质智测
                intent = new Intent(getActivity(), CorporeityIdentifyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_corporeity_improve://体质调理
                intent = new Intent(getActivity(), CorporeityTestResultActivity.class);
                // Passes the constitution id saved from the user-info reply; it is an empty string
                // if that reply had no healthStatus.
                intent.putExtra("id", healthStatus);
                startActivity(intent);
                break;
            case R.id.ll_scan://扫一扫
                // The scanner starts only when camera permission is already granted; otherwise a
                // dialog asks the user to grant it.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivityForResult(intent, CAMERA_SAO);
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("权限提示").setMessage("请先同意APP获取摄像头权限后重新扫一扫").setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Requests through the hosting activity with request code 2, so the
                            // grant result goes to that activity's callback rather than this
                            // fragment's, and the user then taps scan again.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);//发起权限申请
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    // Touching outside does not close the dialog; the user must choose a button.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
                break;
            case R.id.ll_search://搜索
                intent = new Intent(getActivity(), SearchActivity.class);
                // Tells SearchActivity which screen opened it and fills in the hot keyword from
                // the last home reply.
                intent.putExtra("from_source", getClass().getSimpleName());
                intent.putExtra("keywords", searchKey);
                startActivity(intent);
                break;
            case R.id.tv_more_two://更多
                Toast.makeText(getActivity(), "更多", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_reload://点击重新加载
                // Asks for user info again after a one-second delay while the loading view shows
                // at once; the Runnable may run after onDestroy, hence the null check.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (httpUtils == null) {//页面已销毁
                            return;
                        }
                        //获取用户信息
                        map.clear();
                        httpUtils.post("user/info", map, FragmentMainPage.this);
                        mark = 0;
                    }
                }, 1000);

                scrollview.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
                ll_load_failure.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Navigation taps branch on the item's type, and video-grid taps open the tapped video by its
     * position in the list behind that grid.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gv_navigation_list://导航列表
                // Saved because the category reply, handled later in onPostExecut, needs this
                // item.
                navigationPosition = position;
                // Type 4 asks the server for the category's sub-lists, and the screen opened later
                // depends on how many come back.
                if ("4".equals(listNavigations.get(position).getType())) {
                    map.clear();
                    map.put("categoryId", listNavigations.get(position).getTarget());
                    httpUtils.post("video/cookcategory", map, FragmentMainPage.this);
                    mark = 3;

                    isFinishLoad = false;
                    // Shows the loading dialog only if no reply or error has arrived within 500
                    // ms, which avoids a flash for fast replies.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishLoad) {
                                customLoadingDialog.startLoadingDialog(getActivity());
                            }
                        }
                    }, 500);
                } else if ("5".equals(listNavigations.get(position).getType())) {
                    // Type 5 items are told apart only by their display title, so a title that
                    // matches none of the four strings makes the tap do nothing.
                    if ("传统运动".equals(listNavigations.get(position).getTitle())) {//运动
                        intent = new Intent(getActivity(), ContentMoreActivity.class);
                        startActivity(intent);
                    } else if ("名医在线".equals(listNavigations.get(position).getTitle())) {//名医在线
                        // A earlier payment counts only while payExpire, set one day after payment
                        // by the online_ask_pay_success event, is not yet in the past.
                        boolean isPay = SharedPreferencesUtil.getBoolean(getActivity(), "ask_pay", "isPay");
                        long payExpire = SharedPreferencesUtil.getLong(getActivity(), "ask_pay", "payExpire");
                        long currentTimeMillis = System.currentTimeMillis();
                        if (isPay && payExpire >= currentTimeMillis) {//需要判断是否过期
                            SetActivity.startChat(getActivity());
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // The positive button pays by Alipay, the negative by WeChat Pay and
                            // the neutral one just closes; both payment buttons post the same
                            // order, differing only in payChannel.
                            builder.setTitle("付费咨询").setMessage("您只需要支付1元即可和专家在线一对一沟通咨询，24小时内再次沟通无需再次支付").setPositiveButton("支付宝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    map.clear();
                                    // Uses a fixed item id with the chosen channel; mark 4 sends
                                    // the reply to the order case of onPostExecut.
                                    map.put("itemId", "400");
                                    map.put("payChannel", "alipay");
                                    httpUtils.post("order/create", map, FragmentMainPage.this);
                                    mark = 4;

                                    isFinishLoad = false;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isFinishLoad) {
                                                customLoadingDialog.startLoadingDialog(getActivity());
                                            }
                                        }
                                    }, 500);
                                }
                            }).setNegativeButton("微信支付", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    map.clear();
                                    map.put("itemId", "400");
                                    map.put("payChannel", "wxpay");
                                    httpUtils.post("order/create", map, FragmentMainPage.this);
                                    mark = 4;

                                    isFinishLoad = false;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isFinishLoad) {
                                                customLoadingDialog.startLoadingDialog(getActivity());
                                            }
                                        }
                                    }, 500);
                                }
                            }).setNeutralButton("再看看", null);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    } else if ("健康管理".equals(listNavigations.get(position).getTitle())) {//健康管理
                        intent = new Intent(getActivity(), HealthManageActivity.class);
                        startActivity(intent);
                    } else if ("会员中心".equals(listNavigations.get(position).getTitle())) {//会员中心
                        // Posts {mine} on EventBus; this fragment's own handler receives it too
                        // and ignores it through its default case.
                        EventBus.getDefault().post(new String[]{"mine"});
                    }
                }
                break;
            case R.id.gv_video_list_two://视频列表
                intent = new Intent(getActivity(), VideoDetailActivity.class);
                // position indexes the same list that this grid's adapter was built from in
                // onPostExecut.
                intent.putExtra("id", listVideosTwo.get(position).getId());
                startActivity(intent);
                break;
            case R.id.gv_video_list_three://视频列表
                intent = new Intent(getActivity(), VideoDetailActivity.class);
                intent.putExtra("id", listVideosThree.get(position).getId());
                startActivity(intent);
                break;
            case R.id.gv_video_list_four://视频列表
                intent = new Intent(getActivity(), VideoDetailActivity.class);
                intent.putExtra("id", listVideosFour.get(position).getId());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Handles every successful reply by switching on mark, the id of the last request posted. Each
     * case parses into the shared fields, treats code 1 as success and resets code and message,
     * and the first two cases post the next request of the chain. It always returns null.
     */
    @Override
    public Object onPostExecut(String result) {
        switch (mark) {
            case 0://用户信息
                // parseUserInfo overwrites only the fields present in the reply, so on a later
                // load a missing field keeps its earlier value.
                parseUserInfo(result);
                if ("1".equals(code)) {
                    //更新数据
                    SharedPreferencesUtil.putString(getActivity(), "user_info", "is_vip", isVip);
                    SharedPreferencesUtil.putString(getActivity(), "user_info", "avatar", avatar);
                    SharedPreferencesUtil.putString(getActivity(), "user_info", "nickname", nickName);
                    SharedPreferencesUtil.putString(getActivity(), "user_info", "health_status", healthStatus);
                    SharedPreferencesUtil.putString(getActivity(), "user_info", "mobile", mobile);

                    //获取主页数据
                    map.clear();
                    // Success of user info leads straight to the home request, and mark is
                    // switched after the post so the next reply is parsed as home data.
                    httpUtils.post("summary/home", map, FragmentMainPage.this);
                    mark = 1;
                } else {
                    // Any code other than 1, including a reply with no code, shows the server
                    // message and the failure layout with its reload button.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    //更改界面状态
                    scrollview.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                // Reset so the next reply starts from empty values.
                message = "";
                code = "";
                break;
            case 1://主页
                // The lists are emptied before parsing so that a reload replaces their contents
                // instead of adding to them.
                listBanners.clear();
                listNavigations.clear();
                listVideosOne.clear();
                listVideosTwo.clear();
                listVideosThree.clear();
                listVideosFour.clear();

                parseMainPage(result);
                if ("1".equals(code)) {
                    //更改界面状态
                    scrollview.setVisibility(View.VISIBLE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);

                    tv_hot_keyword.setText(searchKey);

                    // Passes the freshly filled list, whose reference the banner's click listener
                    // keeps.
                    updateBanner(listBanners);

                    navigationListAdapter = new NavigationListAdapter(getActivity(), listNavigations);
                    gv_navigation_list.setAdapter(navigationListAdapter);
                    // Spaces the navigation items by (screen width - 270 dp) / 4; with 1080 px and
                    // 270 dp at 810 px the gap is 270 / 4 = 67 px.
                    gv_navigation_list.setHorizontalSpacing((ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 270)) / 4);

                    // Each tile falls back to its placeholder when the list is too short or the
                    // entry has no image URL.
                    if (listVideosOne.size() > 0 && !TextUtils.isEmpty(listVideosOne.get(0).getImage())) {//今日推荐不足时显示占位图
                        Picasso.with(getActivity()).load(listVideosOne.get(0).getImage()).resize(DpAndPxUtil.dp2px(getActivity(), 308), DpAndPxUtil.dp2px(getActivity(), 400)).centerCrop().placeholder(R.drawable.p_loading_logo_308_400).error(R.drawable.p_loading_logo_308_400).into(iv_left);
                    } else {
                        iv_left.setImageResource(R.drawable.p_loading_logo_308_400);
                    }

                    if (listVideosOne.size() > 1 && !TextUtils.isEmpty(listVideosOne.get(1).getImage())) {
                        Picasso.with(getActivity()).load(listVideosOne.get(1).getImage()).resize(DpAndPxUtil.dp2px(getActivity(), 308), DpAndPxUtil.dp2px(getActivity(), 200)).centerCrop().placeholder(R.drawable.p_loading_logo_308_200).error(R.drawable.p_loading_logo_308_200).into(iv_right_top);
                    } else {
                        iv_right_top.setImageResource(R.drawable.p_loading_logo_308_200);
                    }

                    if (listVideosOne.size() > 2 && !TextUtils.isEmpty(listVideosOne.get(2).getImage())) {
                        Picasso.with(getActivity()).load(listVideosOne.get(2).getImage()).resize(DpAndPxUtil.dp2px(getActivity(), 308), DpAndPxUtil.dp2px(getActivity(), 200)).centerCrop().placeholder(R.drawable.p_loading_logo_308_200).error(R.drawable.p_loading_logo_308_200).into(iv_right_bottom);
                    } else {
                        iv_right_bottom.setImageResource(R.drawable.p_loading_logo_308_200);
                    }

                    tv_title_two.setText(titleTwo);
                    // Only true shows the more link and only false hides it; any other value keeps
                    // its current visibility.
                    if ("true".equals(moreTwo)) {
                        tv_more_two.setVisibility(View.VISIBLE);
                    } else if ("false".equals(moreTwo)) {
                        tv_more_two.setVisibility(View.INVISIBLE);
                    }
                    // A new adapter is built on every load; the play-count event edits the list
                    // behind it and calls notifyDataSetChanged on it.
                    videoListGridViewAdapterTwo = new VideoListGridViewAdapter(getActivity(), listVideosTwo);
                    gv_video_list_two.setAdapter(videoListGridViewAdapterTwo);

                    tv_title_three.setText(titleThree);
                    if ("true".equals(moreThree)) {
                        tv_more_three.setVisibility(View.VISIBLE);
                    } else if ("false".equals(moreThree)) {
                        tv_more_three.setVisibility(View.INVISIBLE);
                    }
                    videoListGridViewAdapterThree = new VideoListGridViewAdapter(getActivity(), listVideosThree);
                    gv_video_list_three.setAdapter(videoListGridViewAdapterThree);

                    tv_title_four.setText(titleFour);
                    if ("true".equals(moreFour)) {
                        tv_more_four.setVisibility(View.VISIBLE);
                    } else if ("false".equals(moreFour)) {
                        tv_more_four.setVisibility(View.INVISIBLE);
                    }
                    videoListGridViewAdapterFour = new VideoListGridViewAdapter(getActivity(), listVideosFour);
                    gv_video_list_four.setAdapter(videoListGridViewAdapterFour);

                    //获取app版本号
                    int versionCode = 0;
                    // versionCode stays 0 if the package lookup fails, and that 0 is still sent.
                    try {
                        PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
                        PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                        versionCode = packInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    //启动异步任务检查升级app版本
                    map.clear();
                    // Sends the installed version code as a string together with the channel
                    // reported by MyApplication.
                    map.put("version", versionCode + "");
                    map.put("channel", MyApplication.getInstance().getChannel());
                    httpUtils.post("update/check", map, FragmentMainPage.this);
                    // Last request of the chain; mark 2 sends its reply to the update case.
                    mark = 2;
                } else {
                    // A failed home reply shows the server message and the failure layout, just as
                    // in the user-info case.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    //更改界面状态
                    scrollview.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                message = "";
                code = "";
                break;
            case 2://升级app版本
                // A failed update check only shows a toast, and the loaded home content stays
                // visible.
                parseCheckUpdateVersion(result);
                if ("1".equals(code)) {
                    if ("true".equals(needUpdate)) {
                        // The dialog receives the name, description, URL and force flag parsed
                        // from this reply, together with this fragment.
                        ApkDownloadUtil.isShowUpdateDialog(getActivity(), FragmentMainPage.this, name, description, downloadUrl, force);
                    }
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                message = "";
                code = "";
                break;
            case 3://获取分类下视频列表
                // The dialog is stopped and isFinishLoad set before parsing, so a pending 500 ms
                // Runnable no longer shows it.
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;//请求结果已经返回，表明加载状态不用显示
                // Cleared so that the count below reflects only this reply.
                listVideoCategorys.clear();
                parseCooklist(result);
                if ("1".equals(code)) {
                    // The number of sub-lists chooses the screen: 3, 4 or 5 open the matching
                    // activity, and any other count, including 0, opens nothing.
                    if (listVideoCategorys.size() == 3) {
                        intent = new Intent(getActivity(), ThreeVideoListActivity.class);
                        // Uses the navigation item saved at tap time, not any later tap.
                        intent.putExtra("title", listNavigations.get(navigationPosition).getTitle());
                        intent.putExtra("category_id", listNavigations.get(navigationPosition).getTarget());
                        startActivity(intent);
                    } else if (listVideoCategorys.size() == 4) {
                        intent = new Intent(getActivity(), FourVideoListActivity.class);
                        intent.putExtra("title", listNavigations.get(navigationPosition).getTitle());
                        intent.putExtra("category_id", listNavigations.get(navigationPosition).getTarget());
                        startActivity(intent);
                    } else if (listVideoCategorys.size() == 5) {
                        intent = new Intent(getActivity(), FiveVideoListActivity.class);
                        intent.putExtra("title", listNavigations.get(navigationPosition).getTitle());
                        intent.putExtra("category_id", listNavigations.get(navigationPosition).getTarget());
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                message = "";
                code = "";
                break;
            case 4://创建订单
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;//请求结果已经返回，表明加载状态不用显示
                parseCreateOrder(result);
                if ("1".equals(code)) {
                    // The channel comes from the server reply, and if it matches neither value no
                    // payment starts; params is handed over as received, and both utilities get
                    // the same online_ask_pay string.
                    if ("alipay".equals(payChannel)) {
                        AlipayPayUtil.pay(getActivity(), "online_ask_pay", params);
                    } else if ("wxpay".equals(payChannel)) {
                        WeChatUtil.getInstance().wxPay(getActivity(), "online_ask_pay", params);
                    }
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                message = "";
                code = "";
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * A network failure for user info or home replaces the content with the failure layout, while
     * failures of later requests only show a toast so the loaded page stays.
     */
    @Override
    public void onError(VolleyError volleyError) {
        if (mark == 0 || mark == 1) {//用户信息、主页加载失败
            //更改界面状态
            scrollview.setVisibility(View.GONE);
            ll_loading.setVisibility(View.GONE);
            ll_load_failure.setVisibility(View.VISIBLE);
        } else {//升级检查、分类、订单失败时保留已加载的内容
            Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
        }

        // Runs for every error, so a delayed loading dialog neither stays open nor appears later.
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;//请求结果已经返回，表明加载状态不用显示
    }

    /**
     * Handles only the scanner's result, where result_type 1 carries the decoded text and 2 marks
     * a failed scan; other request codes, a null Intent or missing extras are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理扫描结果
        if (requestCode == CAMERA_SAO && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {//扫描成功
                String result = bundle.getString("result_string");
                // Missing text is treated as empty, which the JSON parse below rejects and the
                // toast reports.
                if (result == null) {
                    result = "";
                }
                // The decoded text is re-read as GB2312 before it is parsed; see isoToGb2312.
                String destination = isoToGb2312(result);
                String result_id = "";
                String result_key = "";
                try {
                    // The code must be a JSON object with non-null id and key; a parse error
                    // leaves both empty.
                    JSONObject activeCard = new JSONObject(destination);

                    if (activeCard.has("id") && !activeCard.isNull("id")) {
                        result_id = activeCard.getString("id");
                    }
                    if (activeCard.has("key") && !activeCard.isNull("key")) {
                        result_key = activeCard.getString("key");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both values are needed, and if either is missing the failure toast is shown.
                if (!TextUtils.isEmpty(result_id) && !TextUtils.isEmpty(result_key)) {//激活码有效
                    Intent intent_active_vip_member = new Intent(getActivity(), ActivateVIPMemberActivity.class);
                    intent_active_vip_member.putExtra("id", result_id);
                    intent_active_vip_member.putExtra("key", result_key);
                    startActivity(intent_active_vip_member);
                } else {
                    Toast.makeText(getActivity(), "解析激活卡二维码失败", Toast.LENGTH_SHORT).show();
                }
            } else if (bundle.getInt("result_type") == 2) {//扫描失败
                Toast.makeText(getActivity(), "解析激活卡二维码失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a storage-permission message for the APK flow and hands the result to PermissionUtil;
     * the wording depends on whether the APK is already on disk.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //对权限申请的反馈
        String substring = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);//例如/cc/ha.exe，则返回的是ha.exe
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + substring);
        // An existing file means the step that needs permission is installing; otherwise it is
        // downloading.
        if (file.exists()) {
            permissionMessage = "安装安装包需要访问“读写手机存储”权限，请授权！";
        } else {
            permissionMessage = "下载安装包需要访问“读写手机存储”权限，请授权！";
        }

        PermissionUtil.onRequestPermissionsResult(getActivity(), permissionType, permissionMessage, requestCode, permissions, grantResults);
    }

    //解决扫码结果乱码问题
    public static String isoToGb2312(String text) {
        // Recovers text whose GB2312 bytes were read as ISO-8859-1: when every character fits
        // ISO-8859-1, it is turned back into the original bytes and decoded as GB2312. Text with
        // any character outside that range is returned unchanged. Plain ASCII comes back the same
        // either way, because GB2312 decodes ASCII bytes as themselves.
        String value = text;
        Charset isoCharset = Charset.forName("ISO-8859-1");//设置字符集
        CharsetEncoder isoEncoder = isoCharset.newEncoder();
        // canEncode checks the whole string, so a single character outside ISO-8859-1 skips the
        // conversion.
        boolean canEncode = isoEncoder.canEncode(text);//判断该字符是否支持编码
        if (canEncode) {
            try {
                // If either charset is unavailable, the exception is caught and value keeps the
                // original text.
                value = new String(text.getBytes("ISO-8859-1"), "GB2312");//先进行ISO-8859-1编码，再按GB2312解码
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            value = text;
        }
        return value;
    }

    /**
     * Cancels the requests pending in httpUtils when the loading dialog is cancelled; the null
     * check covers a cancel that comes after onDestroy.
     */
    @Override
    public void onDialogCancel() {
        //取消所有请求
        if (httpUtils != null) {
            httpUtils.cancelRequest();
        }
    }

    /**
     * Undoes the EventBus registration from onCreateView and stops network work; setting httpUtils
     * to null is what the reload Runnable checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(FragmentMainPage.this);//取消订阅
        //取消所有请求
        if (httpUtils != null) {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }

    /**
     * Reads code, message, payChannel and params from the order reply into fields. A key that is
     * absent or null leaves the field's old value, and on malformed JSON only the fields read
     * before the failure change.
     */
    private void parseCreateOrder(String result) {
        try {
            JSONObject createOrder = new JSONObject(result);

            if (createOrder.has("code") && !createOrder.isNull("code")) {
                code = createOrder.getString("code");
            }
            if (createOrder.has("message") && !createOrder.isNull("message")) {
                message = createOrder.getString("message");
            }
            if (createOrder.has("payChannel") && !createOrder.isNull("payChannel")) {
                payChannel = createOrder.getString("payChannel");
            }
            if (createOrder.has("params") && !createOrder.isNull("params")) {
                params = createOrder.getString("params");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the categorys array into VideoCategory objects added to listVideoCategorys, whose size
     * is all onPostExecut uses. A null entry still adds an empty category, and a null video entry
     * adds an empty Video, so the counts match the array lengths.
     */
    private void parseCooklist(String result) {
        try {
            JSONObject cooklist = new JSONObject(result);

            if (cooklist.has("code") && !cooklist.isNull("code")) {
                code = cooklist.getString("code");
            }
            if (cooklist.has("message") && !cooklist.isNull("message")) {
                message = cooklist.getString("message");
            }
            if (cooklist.has("categorys") && !cooklist.isNull("categorys")) {
                JSONArray categorys = cooklist.getJSONArray("categorys");

                for (int i = 0; i < categorys.length(); i++) { //遍历categorys数组
                    String tag = "";
                    String more = "";
                    List<Video> listVideos = new ArrayList<>();

                    // Null entries are skipped for reading but still produce a category below,
                    // which counts toward the 3, 4 or 5 check.
                    if (!categorys.isNull(i)) {//判断categorys数组某个json对象不为空
                        JSONObject json_data = categorys.getJSONObject(i);

                        if (json_data.has("tag") && !json_data.isNull("tag")) {
                            tag = json_data.getString("tag");
                        }
                        if (json_data.has("more") && !json_data.isNull("more")) {
                            more = json_data.getString("more");
                        }
                        if (json_data.has("data") && !json_data.isNull("data")) {
                            JSONArray data = json_data.getJSONArray("data");
                            for (int j = 0; j < data.length(); j++) { //遍历data数组
                                String id = "";
                                String image = "";
                                String title = "";
                                String description = "";
                                String popular = "";

                                if (!data.isNull(j)) {//判断data数组某个json对象不为空
                                    JSONObject json_data_data = data.getJSONObject(j);

                                    if (json_data_data.has("id") && !json_data_data.isNull("id")) {
                                        id = json_data_data.getString("id");
                                    }
                                    if (json_data_data.has("image") && !json_data_data.isNull("image")) {
                                        image = json_data_data.getString("image");
                                    }
                                    if (json_data_data.has("title") && !json_data_data.isNull("title")) {
                                        title = json_data_data.getString("title");
                                    }
                                    if (json_data_data.has("description") && !json_data_data.isNull("description")) {
                                        description = json_data_data.getString("description");
                                    }
                                    if (json_data_data.has("popular") && !json_data_data.isNull("popular")) {
                                        popular = json_data_data.getString("popular");
                                    }
                                }

                                //载入json对象
                                Video video = new Video(id, image, title, description, popular);
                                //载入链表中
                                listVideos.add(video);
                            }
                        }
                    }

                    //载入json对象
                    VideoCategory videoCategory = new VideoCategory(tag, more, listVideos);
                    //载入链表中
                    listVideoCategorys.add(videoCategory);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the update fields into the fields read by the update case and the APK events;
     * downloadUrl keeps its earlier value if the reply leaves it out.
     */
    private void parseCheckUpdateVersion(String result) {
        try {
            JSONObject checkUpdateVersion = new JSONObject(result);

            if (checkUpdateVersion.has("code") && !checkUpdateVersion.isNull("code")) {
                code = checkUpdateVersion.getString("code");
            }
            if (checkUpdateVersion.has("message") && !checkUpdateVersion.isNull("message")) {
                message = checkUpdateVersion.getString("message");
            }
            if (checkUpdateVersion.has("name") && !checkUpdateVersion.isNull("name")) {
                name = checkUpdateVersion.getString("name");
            }
            if (checkUpdateVersion.has("description") && !checkUpdateVersion.isNull("description")) {
                description = checkUpdateVersion.getString("description");
            }
            if (checkUpdateVersion.has("downloadUrl") && !checkUpdateVersion.isNull("downloadUrl")) {
                downloadUrl = checkUpdateVersion.getString("downloadUrl");
            }
            if (checkUpdateVersion.has("needUpdate") && !checkUpdateVersion.isNull("needUpdate")) {
                needUpdate = checkUpdateVersion.getString("needUpdate");
            }
            if (checkUpdateVersion.has("force") && !checkUpdateVersion.isNull("force")) {
                force = checkUpdateVersion.getString("force");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the banner list, the navigation list and the four video lists from one home reply,
     * adding to them, so onPostExecut clears them first. searchKey and the row titles and more
     * flags are overwritten only when present. Every array entry, even a null one, becomes an
     * object with empty strings for missing fields, which keeps grid positions in step with the
     * arrays. A JSONException stops parsing, leaving the lists filled so far and the rest empty.
     */
    private void parseMainPage(String result) {
        try {
            JSONObject mainPage = new JSONObject(result);

            if (mainPage.has("code") && !mainPage.isNull("code")) {
                code = mainPage.getString("code");
            }
            if (mainPage.has("message") && !mainPage.isNull("message")) {
                message = mainPage.getString("message");
            }

            if (mainPage.has("searchKey") && !mainPage.isNull("searchKey")) {
                searchKey = mainPage.getString("searchKey");
            }

            if (mainPage.has("banners") && !mainPage.isNull("banners")) {
                JSONArray banners = mainPage.getJSONArray("banners");

                for (int i = 0; i < banners.length(); i++) { //遍历banners数组
                    String type = "";
                    String image = "";
                    String target = "";

                    // A null entry still produces a Banner with empty strings, so click positions
                    // stay aligned with the server's order.
                    if (!banners.isNull(i)) {//判断banners数组某个json对象不为空
                        JSONObject json_data = banners.getJSONObject(i);

                        if (json_data.has("type") && !json_data.isNull("type")) {
                            type = json_data.getString("type");
                        }
                        if (json_data.has("image") && !json_data.isNull("image")) {
                            image = json_data.getString("image");
                        }
                        if (json_data.has("target") && !json_data.isNull("target")) {
                            target = json_data.getString("target");
                        }
                    }

                    //载入json对象
                    com.brilelio.zhiyi.bean.Banner banner = new com.brilelio.zhiyi.bean.Banner(type, image, target);

                    //载入链表中
                    listBanners.add(banner);
                }
            }

            if (mainPage.has("navs") && !mainPage.isNull("navs")) {
                JSONArray navs = mainPage.getJSONArray("navs");

                for (int i = 0; i < navs.length(); i++) { //遍历navs数组
                    String type = "";
                    String title = "";
                    String image = "";
                    String target = "";

                    if (!navs.isNull(i)) {//判断navs数组某个json对象不为空
                        JSONObject json_data = navs.getJSONObject(i);

                        if (json_data.has("type") && !json_data.isNull("type")) {
                            type = json_data.getString("type");
                        }
                        if (json_data.has("title") && !json_data.isNull("title")) {
                            title = json_data.getString("title");
                        }
                        if (json_data.has("image") && !json_data.isNull("image")) {
                            image = json_data.getString("image");
                        }
                        if (json_data.has("target") && !json_data.isNull("target")) {
                            target = json_data.getString("target");
                        }
                    }

                    //载入json对象
                    Navigation navigation = new Navigation(type, title, image, target);

                    //载入链表中
                    listNavigations.add(navigation);
                }
            }

            // dayCooks feeds listVideosOne, which drives the three image tiles rather than a grid.
            if (mainPage.has("dayCooks") && !mainPage.isNull("dayCooks")) {
                JSONObject dayCooks = mainPage.getJSONObject("dayCooks");

                if (dayCooks.has("data") && !dayCooks.isNull("data")) {
                    JSONArray data = dayCooks.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) { //遍历data数组
                        String id = "";
                        String image = "";
                        String title = "";
                        String description = "";
                        String popular = "";

                        if (!data.isNull(i)) {//判断data数组某个json对象不为空
                            JSONObject json_data = data.getJSONObject(i);

                            if (json_data.has("id") && !json_data.isNull("id")) {
                                id = json_data.getString("id");
                            }
                            if (json_data.has("image") && !json_data.isNull("image")) {
                                image = json_data.getString("image");
                            }
                            if (json_data.has("title") && !json_data.isNull("title")) {
                                title = json_data.getString("title");
                            }
                            if (json_data.has("description") && !json_data.isNull("description")) {
                                description = json_data.getString("description");
                            }
                            if (json_data.has("popular") && !json_data.isNull("popular")) {
                                popular = json_data.getString("popular");
                            }
                        }

                        //载入json对象
                        Video video = new Video(id, image, title, description, popular);

                        //载入链表中
                        listVideosOne.add(video);
                    }
                }
            }

            // timeCooks, discover and like fill rows two, three and four, each with its own title
            // and more flag.
            if (mainPage.has("timeCooks") && !mainPage.isNull("timeCooks")) {
                JSONObject timeCooks = mainPage.getJSONObject("timeCooks");

                if (timeCooks.has("more") && !timeCooks.isNull("more")) {
                    moreTwo = timeCooks.getString("more");
                }
                if (timeCooks.has("title") && !timeCooks.isNull("title")) {
                    titleTwo = timeCooks.getString("title");
                }
                if (timeCooks.has("data") && !timeCooks.isNull("data")) {
                    JSONArray data = timeCooks.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) { //遍历data数组
                        String id = "";
                        String image = "";
                        String title = "";
                        String description = "";
                        String popular = "";

                        if (!data.isNull(i)) {//判断data数组某个json对象不为空
                            JSONObject json_data = data.getJSONObject(i);

                            if (json_data.has("id") && !json_data.isNull("id")) {
                                id = json_data.getString("id");
                            }
                            if (json_data.has("image") && !json_data.isNull("image")) {
                                image = json_data.getString("image");
                            }
                            if (json_data.has("title") && !json_data.isNull("title")) {
                                title = json_data.getString("title");
                            }
                            if (json_data.has("description") && !json_data.isNull("description")) {
                                description = json_data.getString("description");
                            }
                            if (json_data.has("popular") && !json_data.isNull("popular")) {
                                popular = json_data.getString("popular");
                            }
                        }

                        //载入json对象
                        Video video = new Video(id, image, title, description, popular);

                        //载入链表中
                        listVideosTwo.add(video);
                    }
                }
            }

            if (mainPage.has("discover") && !mainPage.isNull("discover")) {
                JSONObject discover = mainPage.getJSONObject("discover");

                if (discover.has("more") && !discover.isNull("more")) {
                    moreThree = discover.getString("more");
                }
                if (discover.has("title") && !discover.isNull("title")) {
                    titleThree = discover.getString("title");
                }
                if (discover.has("data") && !discover.isNull("data")) {
                    JSONArray data = discover.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) { //遍历data数组
                        String id = "";
                        String image = "";
                        String title = "";
                        String description = "";
                        String popular = "";

                        if (!data.isNull(i)) {//判断data数组某个json对象不为空
                            JSONObject json_data = data.getJSONObject(i);

                            if (json_data.has("id") && !json_data.isNull("id")) {
                                id = json_data.getString("id");
                            }
                            if (json_data.has("image") && !json_data.isNull("image")) {
                                image = json_data.getString("image");
                            }
                            if (json_data.has("title") && !json_data.isNull("title")) {
                                title = json_data.getString("title");
                            }
                            if (json_data.has("description") && !json_data.isNull("description")) {
                                description = json_data.getString("description");
                            }
                            if (json_data.has("popular") && !json_data.isNull("popular")) {
                                popular = json_data.getString("popular");
                            }
                        }

                        //载入json对象
                        Video video = new Video(id, image, title, description, popular);

                        //载入链表中
                        listVideosThree.add(video);
                    }
                }
            }

            if (mainPage.has("like") && !mainPage.isNull("like")) {
                JSONObject like = mainPage.getJSONObject("like");

                if (like.has("more") && !like.isNull("more")) {
                    moreFour = like.getString("more");
                }
                if (like.has("title") && !like.isNull("title")) {
                    titleFour = like.getString("title");
                }
                if (like.has("data") && !like.isNull("data")) {
                    JSONArray data = like.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) { //遍历data数组
                        String id = "";
                        String image = "";
                        String title = "";
                        String description = "";
                        String popular = "";

                        if (!data.isNull(i)) {//判断data数组某个json对象不为空
                            JSONObject json_data = data.getJSONObject(i);

                            if (json_data.has("id") && !json_data.isNull("id")) {
                                id = json_data.getString("id");
                            }
                            if (json_data.has("image") && !json_data.isNull("image")) {
                                image = json_data.getString("image");
                            }
                            if (json_data.has("title") && !json_data.isNull("title")) {
                                title = json_data.getString("title");
                            }
                            if (json_data.has("description") && !json_data.isNull("description")) {
                                description = json_data.getString("description");
                            }
                            if (json_data.has("popular") && !json_data.isNull("popular")) {
                                popular = json_data.getString("popular");
                            }
                        }

                        //载入json对象
                        Video video = new Video(id, image, title, description, popular);

                        //载入链表中
                        listVideosFour.add(video);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, unlike the other parsers; reads code, message and the five profile fields, keeping
     * each one unchanged when it is absent or null.
     */
    public void parseUserInfo(String result) {
        try {
            JSONObject userInfo = new JSONObject(result);

            if (userInfo.has("code") && !userInfo.isNull("code")) {
                code = userInfo.getString("code");
            }
            if (userInfo.has("message") && !userInfo.isNull("message")) {
                message = userInfo.getString("message");
            }

            if (userInfo.has("isVip") && !userInfo.isNull("isVip")) {
                isVip = userInfo.getString("isVip");
            }
            if (userInfo.has("avatar") && !userInfo.isNull("avatar")) {
                avatar = userInfo.getString("avatar");
            }
            if (userInfo.has("nickName") && !userInfo.isNull("nickName")) {
                nickName = userInfo.getString("nickName");
            }
            if (userInfo.has("healthStatus") && !userInfo.isNull("healthStatus")) {
                healthStatus = userInfo.getString("healthStatus");
            }
            if (userInfo.has("mobile") && !userInfo.isNull("mobile")) {
                mobile = userInfo.getString("mobile");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
