/*
 * Binds the views and click handlers of ContentDetailActivity, writing straight into the
 * activity's package-private fields, so it must stay in the same package and its field names must
 * match. The constructor looks up each view by id and registers two debounced click listeners.
 * unbind reverses this: it clears the activity's view fields and removes both listeners. After
 * unbind the binding cannot be reused.
 */
package com.brilelio.zhiyi.oldsport;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brilelio.zhiyi.R;
import com.dueeeke.videoplayer.player.IjkVideoView;

public class ContentDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already cleared.
     */
    private ContentDetailActivity target;

    /**
     * The two clickable views are kept here only so unbind can detach their listeners.
     */
    private View viewOpenVip;
    private View viewBack;

    /**
     * Uses the window's decor view as the lookup root, so the activity's content view must already
     * be set before this runs.
     */
    @UiThread
    public ContentDetailActivity_ViewBinding(ContentDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ContentDetailActivity_ViewBinding(final ContentDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collape_bar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
        target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
        target.times = Utils.findRequiredViewAsType(source, R.id.times, "field 'times'", TextView.class);
        target.noScrollWebView = Utils.findRequiredViewAsType(source, R.id.description, "field 'noScrollWebView'", NoScrollWebView.class);
        target.ijkVideoView = Utils.findRequiredViewAsType(source, R.id.player, "field 'ijkVideoView'", IjkVideoView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
        target.openVipTips = Utils.findRequiredViewAsType(source, R.id.open_vip_tips, "field 'openVipTips'", RelativeLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_open_vip, "method 'onClickOpenVip'");
        viewOpenVip = view;
        // The debouncing listener ignores rapid repeat clicks, so one tap opens the VIP flow only
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickOpenVip();

            }
        });
        view = Utils.findRequiredView(source, R.id.left_btn, "method 'onClickBack'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickBack();

            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ContentDetailActivity target = this.target;
        // A second call to unbind fails here instead of dereferencing nulls below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.collapsingToolbar = null;
        target.duration = null;
        target.times = null;
        target.noScrollWebView = null;
        target.ijkVideoView = null;
        target.recyclerView = null;
        target.openVipTips = null;

        // Detaching the listeners drops their references to the activity, so the views no longer
        // keep it alive.
        viewOpenVip.setOnClickListener(null);
        viewOpenVip = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
