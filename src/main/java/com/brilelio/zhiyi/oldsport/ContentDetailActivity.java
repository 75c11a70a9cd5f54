/*
 * Plays one video item and shows its details. The item is found by the int extra "video" in the
 * static subject model held by ContentMoreActivity, and the activity finishes with a toast if the
 * item is missing. updateUI fills the toolbar title and background, the VIP tip, the duration and
 * play count, the description WebView and the list of other contents in the same subject item.
 * onCreate then sizes and configures the player and attaches a controller whose start callback
 * runs playCheck. playCheck checks the locally stored VIP flag before starting playback. The
 * lifecycle methods and the back key are passed on to the player.
 */
package com.brilelio.zhiyi.oldsport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.activity.OpenVIPMemberActivity;
import com.brilelio.zhiyi.player.AndroidMediaPlayer;
import com.brilelio.zhiyi.player.MyStandardVideoController;
import com.brilelio.zhiyi.util.ScreenWidthAndHeightUtil;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.dueeeke.videoplayer.util.PlayerConstants;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ContentDetailActivity extends Activity {

    /**
     * The matched content and the subject item that holds it. Both are set together or not at all;
     * updateUI and playCheck read them.
     */
    private SubjectModel.SubjectItemModel mSubjectItemModel;
    private SubjectModel.SubjectItemModel.ContentModel mContentModel;

    @BindView(R.id.player)
    IjkVideoView ijkVideoView;
    @BindView(R.id.duration)
    TextView duration;
    @BindView(R.id.times)
    TextView times;
    @BindView(R.id.description)
    NoScrollWebView noScrollWebView;
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.open_vip_tips)
    RelativeLayout openVipTips;
    @BindView(R.id.collape_bar)
    CollapsingToolbarLayout collapsingToolbar;

    MyStandardVideoController controller;

    // Picasso只弱引用Target，用字段持有，避免顶部图片加载完成前被回收
    private Target topImgTarget;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_sport_content_detail);
        ButterKnife.bind(this);

        // A missing extra defaults to 0, which only matches content whose id is 0.
        int id = getIntent().getIntExtra("video", 0);
        // The lookup reads a static field of ContentMoreActivity, so nothing is found while that
        // field is null or has no items.
        SubjectModel oldSportModel = ContentMoreActivity.subjectModel;
        if (oldSportModel != null && oldSportModel.items != null && oldSportModel.items.size() > 0) {
            for (int i = 0; i < oldSportModel.items.size(); i++) {
                SubjectModel.SubjectItemModel subjectItemModel = oldSportModel.items.get(i);
                if (subjectItemModel != null && subjectItemModel.contents != null && subjectItemModel.contents.size() > 0) {
                    for (int j = 0; j < subjectItemModel.contents.size(); j++) {
                        SubjectModel.SubjectItemModel.ContentModel contentModel = subjectItemModel.contents.get(j);
                        if (contentModel != null && contentModel.id == id) {
                            mContentModel = contentModel;
                            mSubjectItemModel = subjectItemModel;
                            // The break leaves only the inner loop, so the outer loop keeps
                            // scanning; if the same id appears under several items, the last match
                            // wins.
                            break;
                        }
                    }
                }
            }
        }

        // When nothing matches, the activity shows a toast and returns before the player is set
        // up.
        if (mContentModel == null || mSubjectItemModel == null) {
            Toast.makeText(this, "找不到资源", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // controller is still null here, so updateUI skips the favorite state; it is applied once
        // the controller is built below.
        updateUI();

        int playerHeight = ScreenWidthAndHeightUtil.getScreenWidth(this) * 544 / 960; // 544是图片在960宽度下的高度
        // For a 1080 px wide screen the player is 1080*544/960 = 612 px tall; the integer division
        // truncates.
        ViewGroup.LayoutParams params = ijkVideoView.getLayoutParams();
        params.height = playerHeight;
        ijkVideoView.setLayoutParams(params);
        new AndroidMediaPlayer(this);

        PlayerConfig playerConfig = new PlayerConfig.Builder()
                .usingSurfaceView()
                .disableAudioFocus()
                .build();
        ijkVideoView.setPlayerConfig(playerConfig);
        // This is a static field, so the value stays set for every player in the process, not only
        // this one.
        PlayerConstants.IS_PLAY_ON_MOBILE_NETWORK = true;
        ijkVideoView.setUrl("http://video.sportapp.example" + mContentModel.videoUrl);
        ijkVideoView.setTitle(mContentModel.name);
        controller = new MyStandardVideoController(this);
        // The controller's start callback returns whatever playCheck returns, which is always
        // false; playCheck starts the player itself when playback is allowed.
        controller.setListener(new MyStandardVideoController.PlayListener() {
            @Override
            public boolean onStart() {
                return playCheck();
            }

            @Override
            public void onFavorite() {
            }

            @Override
            public void onError() {
                Toast.makeText(ContentDetailActivity.this, "播放过程遇到错误，请重试", Toast.LENGTH_SHORT).show();
            }
        });
        // The video thumbnail is loaded from the static host joined with videoPic.
        Picasso.with(this).load("http://static.sportapp.example" + mContentModel.videoPic).into(controller.getThumb());
        ijkVideoView.setVideoController(controller);
        controller.setFavoriteSelect(mContentModel.isLike);
    }

    private void updateUI() {
        if (mContentModel == null) {
            return;
        }
        collapsingToolbar.setTitle(mContentModel.name);
        // When the bitmap loads, it becomes the collapsing toolbar's background; on failure the
        // background stays as it was.
        Picasso.with(this).load("http://static.sportapp.example" + mContentModel.topImg).into(topImgTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                collapsingToolbar.setBackground(new BitmapDrawable(bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });

        if (controller != null) {
            controller.setFavoriteSelect(mContentModel.isLike);
        }

        boolean showFreeUrl = !TextUtils.isEmpty(mContentModel.freeVideoUrl);
        // The user counts as VIP when the stored is_vip string is non-empty and not "false". For
        // example, "true" or "1" counts as VIP, while "" or "false" does not.
        boolean isVip = !TextUtils.isEmpty(SharedPreferencesUtil.getString(this, "user_info", "is_vip")) &&
                !"false".equals(SharedPreferencesUtil.getString(this, "user_info", "is_vip"));

        // 非会员观看付费内容时显示开通会员提示，并播放试看视频
        if (openVipTips != null) {
            // The tip shows only when a trial URL exists, the user is not VIP and the content is
            // not free. The same condition picks the trial URL below.
            openVipTips.setVisibility(showFreeUrl && !isVip && !mContentModel.free ?
                    View.VISIBLE : View.GONE);
        }

        if (showFreeUrl && !isVip && !mContentModel.free) {
            ijkVideoView.setUrl("http://video.sportapp.example" + mContentModel.freeVideoUrl);
        } else {
            ijkVideoView.setUrl("http://video.sportapp.example" + mContentModel.videoUrl);
        }

        // duration is divided by 60 in integer math, so 150 shows "2".
        duration.setText(mContentModel.duration / 60 + "");
        times.setText(mContentModel.times + "");

        // 基础效果配置
        noScrollWebView.getSettings().setJavaScriptEnabled(true);

        noScrollWebView.setVerticalScrollBarEnabled(true);
        noScrollWebView.setHorizontalScrollBarEnabled(false);

        // 允许在 HTTPS 页面中加载 HTTP 资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            noScrollWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 允许加载网络图片
        noScrollWebView.getSettings().setBlockNetworkImage(false);

        // html5 DOM Storage
        noScrollWebView.getSettings().setDomStorageEnabled(true);

        noScrollWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links containing the partner path load in the WebView. Any other link is
                // blocked, because returning true tells the WebView not to load it, and a toast is
                // shown.
                if (url.contains("http://www.partner-site.example/m/view.php")) {
                    return false;
                } else {
                    Toast.makeText(ContentDetailActivity.this, "不支持的链接", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        });

        noScrollWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // The description source is chosen in this order: descUrl, then the inline description
        // HTML, then a placeholder paragraph.
        if (!TextUtils.isEmpty(mContentModel.descUrl)) {
            noScrollWebView.loadUrl(mContentModel.descUrl);
        } else {
            if (!TextUtils.isEmpty(mContentModel.description)) {
                noScrollWebView.loadData(mContentModel.description, "text/html; charset=UTF-8", null);
            } else {
                noScrollWebView.loadData("<p>无介绍内容</p>", "text/html; charset=UTF-8", null);
            }
        }

        ContentRelationAdapter contentRelationAdapter = new ContentRelationAdapter(R.layout.item_old_sport_relation_content);
        // The list shows every content of the same subject item, including the one being played.
        contentRelationAdapter.setNewData(mSubjectItemModel.contents);
        contentRelationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap opens a new instance for the tapped id and finishes this one, so going
                // back skips the previous video.
                SubjectModel.SubjectItemModel.ContentModel contentModel = mSubjectItemModel.contents.get(position);
                Intent intent = new Intent(ContentDetailActivity.this, ContentDetailActivity.class);
                intent.putExtra("video", contentModel.id);
                ContentDetailActivity.this.startActivity(intent);
                finish();
            }
        });
        // Vertical scrolling of the list itself is turned off.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(contentRelationAdapter);
    }

    /**
     * A non-VIP user gets a dialog offering to open the VIP screen, and the player is not started.
     * A VIP user's video starts when videoUrl is non-empty; otherwise the not-found toast shows.
     */
    private boolean playCheck() {
        boolean isVip = !TextUtils.isEmpty(SharedPreferencesUtil.getString(this, "user_info", "is_vip")) &&
                !"false".equals(SharedPreferencesUtil.getString(this, "user_info", "is_vip"));
        boolean showFreeUrl = !TextUtils.isEmpty(mContentModel.freeVideoUrl);
        if (!isVip) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("会员VIP视频")
                    .setMessage("本视频为会员VIP视频，需要成为会员后才可观看哦~")
                    .setPositiveButton("充值会员", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(ContentDetailActivity.this, OpenVIPMemberActivity.class));
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.create().show();
        } else {
            boolean showUrl = !TextUtils.isEmpty(mContentModel.videoUrl);
            if ((isVip || mContentModel.free) && showUrl) {
                ijkVideoView.start();
            } else {
                if (!isVip && mContentModel.free && showFreeUrl) {
                    ijkVideoView.start();
                } else {
                    Toast.makeText(this, "找不到视频", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The result is always false whether or not playback was started.
        return false;
    }

    @OnClick(R.id.iv_back)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.open_vip_tips)
    void onClickOpenVip() {
        startActivity(new Intent(this, OpenVIPMemberActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player when the activity goes to the background.
        ijkVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player and shows the controller again.
        ijkVideoView.resume();
        controller.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed.
        ijkVideoView.release();
    }

    @Override
    public void onBackPressed() {
        // Back reaches the activity only when the player does not consume it.
        if (!ijkVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
