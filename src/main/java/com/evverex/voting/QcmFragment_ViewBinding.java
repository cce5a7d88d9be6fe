/*
 * Binds QcmFragment's list, refresh layout and send button fields to views found under a given
 * root view, and clears them again on unbind(). The constructor fills each field from a required
 * view id, and unbind() nulls the fields and drops the target.
 */
package com.evverex.voting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class QcmFragment_ViewBinding implements Unbinder {
    private QcmFragment target;

    public QcmFragment_ViewBinding(QcmFragment target, View source) {
        this.target = target;

        target._rv_content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_content, "field '_rv_content'", RecyclerView.class);
        target._sr_content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sr_content, "field '_sr_content'", SwipyRefreshLayout.class);
        target._button_send = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.button_send, "field '_button_send'", Button.class);
    }

    @Override
    public void unbind() {
        QcmFragment target = this.target;
        // A second unbind() finds target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._rv_content = null;
        target._sr_content = null;
        target._button_send = null;
    }
}
