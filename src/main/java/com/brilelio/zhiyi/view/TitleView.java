/*
 * A title bar that inflates its layout into this FrameLayout and binds the child views through
 * ButterKnife. The left and right slots each show either an image or a text, and every setter for
 * a slot shows one and hides the other. Clicks on either left view or either right view reach
 * onClick, which asks the OnTitleClickListener first and finishes the hosting activity unless it
 * reports the click as handled. The title and subtitle setters both end with adjustTextSize, so
 * the title's font size follows whether subtitle text is present.
 */
package com.brilelio.zhiyi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilelio.zhiyi.R;

public class TitleView extends FrameLayout {

    @BindView(R.id.iv_left)
    ImageView imageLeft;
    @BindView(R.id.iv_center)
    ImageView imageCenter;
    @BindView(R.id.iv_center_shade)
    ImageView imageCenterShade;
    @BindView(R.id.iv_center_icon)
    ImageView imageCenterIcon;
    @BindView(R.id.im_right)
    ImageView imageRight;
    @BindView(R.id.tv_title)
    TextView textTitle;
    @BindView(R.id.tv_left)
    TextView textLeft;
    @BindView(R.id.tv_right)
    TextView textRight;
    @BindView(R.id.tv_subtitle)
    TextView textSubTitle;

    private OnTitleClickListener titleClickListener;
    private boolean visibleFlag;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root attaches the layout as children. Binding must come after inflation
        // because it finds views by id inside the inflated tree.
        View view = LayoutInflater.from(context).inflate(R.layout.base_action_bar_title, this);
        ButterKnife.bind(this, view);
    }

    // Finishes the hosting activity unless the listener reports the click as handled.
    @OnClick({R.id.iv_left, R.id.tv_left, R.id.im_right, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                // The cast throws ClassCastException if the context is not an Activity. A listener
                // returning true keeps the activity open.
                if (titleClickListener == null || !titleClickListener.onCancel()) ((Activity) getContext()).finish();
                break;
            case R.id.im_right:
            case R.id.tv_right:
                if (titleClickListener == null || !titleClickListener.onOK()) ((Activity) getContext()).finish();
                break;
        }
    }

    private void adjustTextSize() {
        boolean subtitleEmpty = TextUtils.isEmpty(textSubTitle.getText());
        // No subtitle text gives a 17sp title; any subtitle text gives 15sp. setTextSize(float)
        // takes scaled pixels.
        float textSize = (subtitleEmpty ? 17.0f : 15.0f);
        textTitle.setTextSize(textSize);
    }

    public void setTitleAlpha(int alpha) {
        // withAlpha keeps the current color and replaces only its alpha, which ranges from 0 to
        // 255.
        textTitle.setTextColor(textTitle.getTextColors().withAlpha(alpha));
    }

    public void showLeftBack() {
        setLeftImage(R.drawable.p_back);
    }

    public void hideLeftButton() {
        imageLeft.setVisibility(View.GONE);
        textLeft.setVisibility(View.GONE);
    }

    public void hideRightButton() {
        imageRight.setVisibility(View.GONE);
        textRight.setVisibility(View.GONE);
    }

    public ImageView getCenterIconImageView() {
        return imageCenterIcon;
    }

    public ImageView getCenterImageView() {
        return imageCenter;
    }

    public void setCenterButtonClickListener(OnClickListener l) {
        // The center image and its icon share one listener, so a tap on either triggers the same
        // action.
        imageCenter.setOnClickListener(l);
        imageCenterIcon.setOnClickListener(l);
    }

    public void setCenterImage(int resId) {
        imageCenter.setImageResource(resId);
    }

    public void setLeftButtonText(int textId) {
        textLeft.setText(textId);
        textLeft.setVisibility(View.VISIBLE);
        imageLeft.setVisibility(View.GONE);
    }

    public void setLeftButtonText(String text) {
        textLeft.setText(text);
        textLeft.setVisibility(View.VISIBLE);
        imageLeft.setVisibility(View.GONE);
    }

    public void setLeftButtonTextColor(int colorId) {
        // colorId is a color resource id, not a color value; it is resolved through
        // getResources().
        textLeft.setTextColor(getResources().getColor(colorId));
        textLeft.setVisibility(View.VISIBLE);
        imageLeft.setVisibility(View.GONE);
    }

    public void setLeftImage(int resId) {
        imageLeft.setImageResource(resId);
        imageLeft.setVisibility(View.VISIBLE);
        Drawable drawable = imageLeft.getDrawable();
        // The drawable is started only if the new resource is an AnimationDrawable, so an animated
        // back icon plays as soon as it is set.
        if (drawable instanceof AnimationDrawable) ((AnimationDrawable) drawable).start();
        textLeft.setVisibility(View.GONE);
    }

    public void setListener(OnTitleClickListener l) {
        titleClickListener = l;
    }

    public void setRightButtonEnabled(boolean enabled) {
        imageRight.setEnabled(enabled);
        textRight.setEnabled(enabled);
        // Only the text's color reflects the state. The image shows the enabled state only through
        // its own drawable state.
        textRight.setTextColor(getResources().getColor(
                enabled ? R.color.default_text : R.color.button_text_disabled));
    }

    public void setRightButtonImage(int resId) {
        imageRight.setImageResource(resId);
        imageRight.setVisibility(View.VISIBLE);
        textRight.setVisibility(View.GONE);
    }

    public void setRightButtonText(int textId) {
        textRight.setText(textId);
        textRight.setVisibility(View.VISIBLE);
        imageRight.setVisibility(View.GONE);
    }

    public void setRightButtonText(String text) {
        textRight.setText(text);
        textRight.setVisibility(View.VISIBLE);
        imageRight.setVisibility(View.GONE);
    }

    public void setRightButtonTextColor(int colorId) {
        textRight.setTextColor(getResources().getColor(colorId));
        textRight.setVisibility(View.VISIBLE);
        imageRight.setVisibility(View.GONE);
    }

    public void setTitleText(String text) {
        // Setting the title hides the center image, its shade and the subtitle. A subtitle must
        // therefore be set after this call to stay visible.
        imageCenter.setVisibility(View.GONE);
        imageCenterShade.setVisibility(View.GONE);
        textSubTitle.setVisibility(View.GONE);

        textTitle.setVisibility(View.VISIBLE);
        textTitle.setGravity(Gravity.CENTER);
        textTitle.setText(text);

        adjustTextSize();
    }

    public void setTitleTextSubtitle(String text) {
        imageCenter.setVisibility(View.GONE);
        imageCenterShade.setVisibility(View.GONE);

        // The title text is left untouched here, and adjustTextSize then shrinks the title to 15sp
        // because the subtitle now has text.
        textSubTitle.setVisibility(View.VISIBLE);
        textSubTitle.setText(text);

        adjustTextSize();
    }

    /**
     * Both callbacks default to false, so a subclass overrides only the one it needs. Returning
     * true stops TitleView from finishing the activity.
     */
    public static abstract class OnTitleClickListener {
        public boolean onCancel() {
            return false;
        }

        public boolean onOK() {
            return false;
        }
    }
}
