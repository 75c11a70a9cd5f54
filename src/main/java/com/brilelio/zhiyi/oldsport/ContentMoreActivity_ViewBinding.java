package com.brilelio.zhiyi.oldsport;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilelio.zhiyi.R;

/**
 * Binds the views of ContentMoreActivity. The recycler id must exist in the layout, because the
 * required lookup throws when it is missing.
 */
public class ContentMoreActivity_ViewBinding implements Unbinder {
    private ContentMoreActivity target;

    @UiThread
    public ContentMoreActivity_ViewBinding(ContentMoreActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContentMoreActivity target = this.target;
        // A second unbind fails here, because target is cleared before anything else.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
