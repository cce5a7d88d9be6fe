/*
 * Connects SettingsFragment's five view fields to the views of an inflated layout and later clears
 * them. The constructor looks each view up by id and expected type through ButterKnife's Utils and
 * fails when one is absent or of another type. unbind nulls the same fields and works only once.
 */
package com.evverex.voting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    target._switch_vibration = Utils.findRequiredViewAsType(source, R.id.switch_vibration, "field '_switch_vibration'", Switch.class);
    target._switch_sound = Utils.findRequiredViewAsType(source, R.id.switch_sound, "field '_switch_sound'", Switch.class);
    target._spinner_lang = Utils.findRequiredViewAsType(source, R.id.spinner_lang, "field '_spinner_lang'", Spinner.class);
    target._sound_relativeLayout = Utils.findRequiredViewAsType(source, R.id.sound_relativeLayout, "field '_sound_relativeLayout'", RelativeLayout.class);
    target._lang_relativeLayout = Utils.findRequiredViewAsType(source, R.id.lang_relativeLayout, "field '_lang_relativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // target is nulled right after this check, so a second unbind call throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._switch_vibration = null;
    target._switch_sound = null;
    target._spinner_lang = null;
    target._sound_relativeLayout = null;
    target._lang_relativeLayout = null;
  }
}
