/*
 * A full-width popup offering two share targets and a cancel button. It does not share anything
 * itself. Instead it posts a one-element String array on the default EventBus, which the screen
 * showing it handles, and then closes.
 */
package com.brilelio.zhiyi.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brilelio.zhiyi.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 底部弹出的分享窗口：微信好友、朋友圈、取消。点击分享后通过 EventBus 通知当前页面分享
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    public SharePopupWindow(Activity activity) {
        super(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.share_popup_window, null);
        contentView.findViewById(R.id.share_popup_window_wechat_good_friend).setOnClickListener(this);
        contentView.findViewById(R.id.share_popup_window_wechat_friend_circle).setOnClickListener(this);
        contentView.findViewById(R.id.share_popup_window_cancel).setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击窗口外部和返回键关闭窗口
        setFocusable(true);
        // On older platform versions a PopupWindow only reacts to outside touches and the back key
        // when it has a background, hence the transparent drawable.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        // Every click, cancel included, ends in dismiss. Only the two share buttons post an event,
        // and the string in it tells the receiver which scene to share to.
        switch (v.getId()) {
            case R.id.share_popup_window_wechat_good_friend://分享给微信好友
                EventBus.getDefault().post(new String[]{"wechat_good_friend_share_article"});
                break;
            case R.id.share_popup_window_wechat_friend_circle://分享到微信朋友圈
                EventBus.getDefault().post(new String[]{"wechat_friend_circle_share_article"});
                break;
            default:
                break;
        }
        dismiss();
    }
}
