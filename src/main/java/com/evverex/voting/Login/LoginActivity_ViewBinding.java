/*
 * Connects LoginActivity's package-private view fields to views found in a source view, one lookup
 * per field, and clears them again on unbind. ButterKnife.bind(this) in the activity's onCreate
 * creates it, and the description strings name each field in the lookup's error.
 */
package com.evverex.voting.Login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evverex.voting.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // android.R.id.content is the activity's root content frame, so the loading view covers the
    // whole content area rather than one layout child.
    target.mLoadingView = Utils.findRequiredView(source, android.R.id.content, "field 'mLoadingView'");
    target._et_email = Utils.findRequiredViewAsType(source, R.id.input_email, "field '_et_email'", EditText.class);
    target._et_password = Utils.findRequiredViewAsType(source, R.id.input_password, "field '_et_password'", EditText.class);
    target._button_login = Utils.findRequiredViewAsType(source, R.id.button_login, "field '_button_login'", Button.class);
    target._tv_retrievepassword = Utils.findRequiredViewAsType(source, R.id.link_retrievepassword, "field '_tv_retrievepassword'", TextView.class);
    target._button_signup = Utils.findRequiredViewAsType(source, R.id.button_signup, "field '_button_signup'", Button.class);
    target._logo = Utils.findRequiredViewAsType(source, R.id.logo, "field '_logo'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copying target to a local and then nulling the field means a second unbind finds null and
    // throws instead of clearing twice.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingView = null;
    target._et_email = null;
    target._et_password = null;
    target._button_login = null;
    target._tv_retrievepassword = null;
    target._button_signup = null;
    target._logo = null;
  }
}
