package com.evverex.voting;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

/**
 * ButterKnife binding for ProfilFragment. The constructor finds each of the four views by id in
 * the inflated source view and assigns it, type-checked, to the matching fragment field, and Utils
 * reports an error when a view is missing. unbind clears those fields and drops the fragment
 * reference, so the binding can be released only once.
 */
public class ProfilFragment_ViewBinding implements Unbinder {
  private ProfilFragment target;

  public ProfilFragment_ViewBinding(ProfilFragment target, View source) {
    this.target = target;

    target._sr_content = Utils.findRequiredViewAsType(source, R.id.sr_content, "field '_sr_content'", SwipyRefreshLayout.class);
    target._scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field '_scrollView'", ScrollView.class);
    target._image_logo = Utils.findRequiredViewAsType(source, R.id.image_logo, "field '_image_logo'", ImageView.class);
    target._text_pseudo = Utils.findRequiredViewAsType(source, R.id.text_pseudo, "field '_text_pseudo'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfilFragment target = this.target;
    // A second unbind call throws because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so a later unbind call throws.
    this.target = null;

    target._sr_content = null;
    target._scrollView = null;
    target._image_logo = null;
    target._text_pseudo = null;
  }
}
