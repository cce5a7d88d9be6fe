/*
 * Fills SplashScreen's content frame and version text fields from a view tree and clears them on
 * unbind. Lookups fail when a view is missing, and a second unbind throws IllegalStateException.
 */
package com.evverex.voting;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashScreen_ViewBinding implements Unbinder {
  private SplashScreen target;

  public SplashScreen_ViewBinding(SplashScreen target, View source) {
    this.target = target;

    target._fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field '_fl_content'", FrameLayout.class);
    target._text_version = Utils.findRequiredViewAsType(source, R.id.text_version, "field '_text_version'", TextView.class);
  }

  @Override
  public void unbind() {
    SplashScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._fl_content = null;
    target._text_version = null;
  }
}
