/*
 * Binds MainActivity's navigation view, bottom bar, loading view and debug button fields to views
 * in source, and unbind clears them. Each lookup throws IllegalStateException when its id is
 * absent or the view has the wrong type; after one unbind the target is gone and a second call
 * throws.
 */
package com.evverex.voting;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.view.View;

import butterknife.Unbinder;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target._nav_view = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nav_view, "field '_nav_view'", NavigationView.class);
    target._bnb_navigation = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bnb_navigation, "field '_bnb_navigation'", BottomNavigationViewEx.class);
    // Plain findRequiredView is used because mLoadingView is typed View; android.R.id.content is
    // the window's content container, not a view from the app's own layout.
    target.mLoadingView = butterknife.internal.Utils.findRequiredView(source, android.R.id.content, "field 'mLoadingView'");
    target._debug_floatingActionButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.debug_floating_action_button, "field '_debug_floatingActionButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._nav_view = null;
    target._bnb_navigation = null;
    target.mLoadingView = null;
    target._debug_floatingActionButton = null;
  }
}
