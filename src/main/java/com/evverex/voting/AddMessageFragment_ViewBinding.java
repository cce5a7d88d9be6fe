/*
 * Binds the title, description and add-button views of AddMessageFragment from an inflated layout
 * and releases them again. The constructor looks up each view by id and stores it in the matching
 * field, throwing if a view is missing or of the wrong class. unbind sets the same three fields
 * back to null and may run only once.
 */
package com.evverex.voting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddMessageFragment_ViewBinding implements Unbinder {
  private AddMessageFragment target;

  @UiThread
  public AddMessageFragment_ViewBinding(AddMessageFragment target, View source) {
    this.target = target;

    target._title = Utils.findRequiredViewAsType(source, R.id.title, "field '_title'", EditText.class);
    target._description = Utils.findRequiredViewAsType(source, R.id.description, "field '_description'", EditText.class);
    target._button_add_message = Utils.findRequiredViewAsType(source, R.id.button_add_message, "field '_button_add_message'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddMessageFragment target = this.target;
    // A second call to unbind throws here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._title = null;
    target._description = null;
    target._button_add_message = null;
  }
}
