/*
 * Binds HomeFragment's view fields to views found in the inflated layout and clears them again.
 * The constructor looks up each id in source and assigns it to the target's field; unbind sets
 * every field back to null and drops the target, so a second unbind throws.
 */
package com.evverex.voting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is missing or the view has
    // another type, naming the field in the message.
    target._rv_content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_content, "field '_rv_content'", RecyclerView.class);
    target._sr_content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sr_content, "field '_sr_content'", SwipyRefreshLayout.class);
    target._scrollView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.scrollView, "field '_scrollView'", ScrollView.class);
    target._title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field '_title'", TextView.class);
    target._subtitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.subtitle, "field '_subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Guards against unbinding twice, because target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._rv_content = null;
    target._sr_content = null;
    target._scrollView = null;
    target._title = null;
    target._subtitle = null;
  }
}
