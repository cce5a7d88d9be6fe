/*
 * Binds MapFragment's refresh layout and title fields to views in source and clears them in
 * unbind. A missing id or a wrong view type throws during binding; a second unbind throws because
 * the target has already been cleared.
 */
package com.evverex.voting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  public MapFragment_ViewBinding(MapFragment target, View source) {
    this.target = target;

    target._sr_content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sr_content, "field '_sr_content'", SwipyRefreshLayout.class);
    target._title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field '_title'", TextView.class);
  }

  @Override
  public void unbind() {
    MapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._sr_content = null;
    target._title = null;
  }
}
