package com.evverex.voting;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class ProfilFragment_ViewBinding implements Unbinder {
  private ProfilFragment target;

  /**
   * The fragment's fields are package-private so they can be assigned here. Each id must exist in
   * the layout of the view passed as source.
   */
  public ProfilFragment_ViewBinding(ProfilFragment target, View source) {
    this.target = target;

    target._sr_content = Utils.a(source, R.id.sr_content, "field '_sr_content'", SwipyRefreshLayout.class);
    target._scrollView = Utils.a(source, R.id.scrollView, "field '_scrollView'", ScrollView.class);
    target._image_logo = Utils.a(source, R.id.image_logo, "field '_image_logo'", ImageView.class);
    target._text_pseudo = Utils.a(source, R.id.text_pseudo, "field '_text_pseudo'", TextView.class);
  }
}
