/*
 * Binds ReportFragment's refresh layout and list fields to views found under a given root view,
 * and clears them on unbind(); the constructor fills both fields from required view ids.
 */
package com.evverex.voting;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class ReportFragment_ViewBinding implements Unbinder {
    private ReportFragment target;

    public ReportFragment_ViewBinding(ReportFragment target, View source) {
        this.target = target;

        target._sr_content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sr_content, "field '_sr_content'", SwipyRefreshLayout.class);
        target._rv_content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_content, "field '_rv_content'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ReportFragment target = this.target;
        // A second unbind() finds target already null and throws, so a binding can be cleared only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._sr_content = null;
        target._rv_content = null;
    }
}
