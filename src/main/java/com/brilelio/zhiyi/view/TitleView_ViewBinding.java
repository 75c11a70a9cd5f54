/*
 * ButterKnife binding for TitleView, found by ButterKnife.bind. It looks up each child by id in
 * the source view, assigns it to TitleView's package-private fields, and installs debouncing click
 * listeners on the four clickable views. Each listener forwards to TitleView.onClick. References
 * to those four views are kept so that unbind can detach their listeners and then clear every
 * field.
 */
package com.brilelio.zhiyi.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brilelio.zhiyi.R;

public class TitleView_ViewBinding implements Unbinder {
  private TitleView target;

  private View textLeftClick;
  private View textRightClick;
  private View imageLeftClick;
  private View imageRightClick;

  @UiThread
  public TitleView_ViewBinding(TitleView view) {
    // With one argument, the TitleView itself serves as the root for all id lookups.
    this(view, view);
  }

  @UiThread
  public TitleView_ViewBinding(final TitleView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type. The
    // description string names the field in that error.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'textTitle'", TextView.class);
    // The view is found and cast in two steps because the same reference is also kept for the
    // listener and for unbind.
    view = Utils.findRequiredView(source, R.id.tv_left, "field 'textLeft' and method 'onClick'");
    target.textLeft = Utils.castView(view, R.id.tv_left, "field 'textLeft'", TextView.class);
    textLeftClick = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // released, so a fast double tap yields one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All four listeners forward to the same onClick, which chooses cancel or OK by the
        // clicked view's id.
        target.onClick(clickedView);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_right, "field 'textRight' and method 'onClick'");
    target.textRight = Utils.castView(view, R.id.tv_right, "field 'textRight'", TextView.class);
    textRightClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });

    target.textSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'textSubTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'imageLeft' and method 'onClick'");
    target.imageLeft = Utils.castView(view, R.id.iv_left, "field 'imageLeft'", ImageView.class);
    imageLeftClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });

    target.imageCenter = Utils.findRequiredViewAsType(source, R.id.iv_center, "field 'imageCenter'", ImageView.class);
    target.imageCenterShade = Utils.findRequiredViewAsType(source, R.id.iv_center_shade, "field 'imageCenterShade'", ImageView.class);
    target.imageCenterIcon = Utils.findRequiredViewAsType(source, R.id.iv_center_icon, "field 'imageCenterIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.im_right, "field 'imageRight' and method 'onClick'");
    target.imageRight = Utils.castView(view, R.id.im_right, "field 'imageRight'", ImageView.class);
    imageRightClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TitleView target = this.target;
    // Nulling target before clearing makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any TitleView setter that touches these fields throws NullPointerException.
    target.textTitle = null;
    target.textLeft = null;
    target.textRight = null;
    target.textSubTitle = null;
    target.imageLeft = null;
    target.imageCenter = null;
    target.imageCenterShade = null;
    target.imageCenterIcon = null;
    target.imageRight = null;

    // Removing the listeners drops the anonymous classes, and with them the captured target.
    textLeftClick.setOnClickListener(null);
    textLeftClick = null;
    textRightClick.setOnClickListener(null);
    textRightClick = null;
    imageLeftClick.setOnClickListener(null);
    imageLeftClick = null;
    imageRightClick.setOnClickListener(null);
    imageRightClick = null;
  }
}
