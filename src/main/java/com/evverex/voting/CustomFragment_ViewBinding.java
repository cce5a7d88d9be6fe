/*
 * Connects the twenty-three views of CustomFragment's layout to its fields and releases them
 * again. The constructor finds each id in the given source view and stores the result, typed as
 * the widget class that field expects. unbind may run once, and it sets every one of those fields
 * back to null so the fragment stops referring to the views.
 */
package com.evverex.voting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class CustomFragment_ViewBinding implements Unbinder {
  /**
   * This is the fragment whose fields get filled. It becomes null after unbind, and that null is
   * what marks the bindings as cleared.
   */
  private CustomFragment target;

  /**
   * The constructor must run on the main thread, because it touches views.
   */
  @UiThread
  public CustomFragment_ViewBinding(CustomFragment target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with that id, or if the view is not of the named
    // class. So a layout missing any of these ids fails at bind time rather than later, and the
    // quoted string names the field in that error.
    target._rv_content = Utils.findRequiredViewAsType(source, R.id.rv_content, "field '_rv_content'", RecyclerView.class);
    // This pull-to-refresh container is a SwipyRefreshLayout from that library, not a platform
    // widget.
    target._sr_content = Utils.findRequiredViewAsType(source, R.id.sr_content, "field '_sr_content'", SwipyRefreshLayout.class);
    target._header = Utils.findRequiredViewAsType(source, R.id.header, "field '_header'", RelativeLayout.class);
    target._photo = Utils.findRequiredViewAsType(source, R.id.photo, "field '_photo'", ImageView.class);
    // Here _title and _description are TextViews, while the same ids are bound as EditTexts in
    // AddMessageFragment_ViewBinding. The id is resolved only inside the layout passed as source.
    target._title = Utils.findRequiredViewAsType(source, R.id.title, "field '_title'", TextView.class);
    target._like_relativeLayout = Utils.findRequiredViewAsType(source, R.id.like_relativeLayout, "field '_like_relativeLayout'", RelativeLayout.class);
    target._image_like = Utils.findRequiredViewAsType(source, R.id.image_like, "field '_image_like'", ImageView.class);
    target._image_flag = Utils.findRequiredViewAsType(source, R.id.image_flag, "field '_image_flag'", ImageView.class);
    target._subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field '_subtitle'", TextView.class);
    target._description = Utils.findRequiredViewAsType(source, R.id.description, "field '_description'", TextView.class);
    target._rating_linearLayout = Utils.findRequiredViewAsType(source, R.id.rating_linearLayout, "field '_rating_linearLayout'", LinearLayout.class);
    target._rate_1 = Utils.findRequiredViewAsType(source, R.id.rate_1, "field '_rate_1'", ImageView.class);
    target._rate_2 = Utils.findRequiredViewAsType(source, R.id.rate_2, "field '_rate_2'", ImageView.class);
    target._rate_3 = Utils.findRequiredViewAsType(source, R.id.rate_3, "field '_rate_3'", ImageView.class);
    target._rate_4 = Utils.findRequiredViewAsType(source, R.id.rate_4, "field '_rate_4'", ImageView.class);
    target._rate_5 = Utils.findRequiredViewAsType(source, R.id.rate_5, "field '_rate_5'", ImageView.class);
    target._rate_average = Utils.findRequiredViewAsType(source, R.id.rate_average, "field '_rate_average'", TextView.class);
    target._rate_votes = Utils.findRequiredViewAsType(source, R.id.rate_votes, "field '_rate_votes'", TextView.class);
    target._registered = Utils.findRequiredViewAsType(source, R.id.registered, "field '_registered'", TextView.class);
    target._title2 = Utils.findRequiredViewAsType(source, R.id.title2, "field '_title2'", TextView.class);
    target._header2 = Utils.findRequiredViewAsType(source, R.id.header2, "field '_header2'", LinearLayout.class);
    target._image_message_add = Utils.findRequiredViewAsType(source, R.id.image_message_add, "field '_image_message_add'", ImageView.class);
    target._message_add = Utils.findRequiredViewAsType(source, R.id.message_add, "field '_message_add'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local first, so the null check and the clearing below both work on
    // the same object after this.target is dropped.
    CustomFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are cleared, the fragment no longer holds its views. Code in the fragment
    // that reads them after unbind sees null.
    target._rv_content = null;
    target._sr_content = null;
    target._header = null;
    target._photo = null;
    target._title = null;
    target._like_relativeLayout = null;
    target._image_like = null;
    target._image_flag = null;
    target._subtitle = null;
    target._description = null;
    target._rating_linearLayout = null;
    target._rate_1 = null;
    target._rate_2 = null;
    target._rate_3 = null;
    target._rate_4 = null;
    target._rate_5 = null;
    target._rate_average = null;
    target._rate_votes = null;
    target._registered = null;
    target._title2 = null;
    target._header2 = null;
    target._image_message_add = null;
    target._message_add = null;
  }
}
