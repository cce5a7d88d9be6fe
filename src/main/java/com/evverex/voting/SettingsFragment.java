/*
 * Builds the settings screen. It inflates the layout, binds its views with ButterKnife, and sets
 * the vibration and sound switches and the language spinner from the shared AppState settings
 * object. Each user change flips or replaces one field of that object, passes it to
 * apiRequests.saveSettings, then calls AppUtils.applySettings. A language change also calls
 * AppUtils.changeLanguage and shows a dialog. Starting the fragment marks the app as started.
 */
package com.evverex.voting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evverex.voting.Core.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

    @BindView(R.id.switch_vibration)
     Switch _switch_vibration;
    @BindView(R.id.switch_sound)
     Switch _switch_sound;
    @BindView(R.id.spinner_lang)
     Spinner _spinner_lang;

    @BindView(R.id.sound_relativeLayout)
    RelativeLayout _sound_relativeLayout;
    @BindView(R.id.lang_relativeLayout)
    RelativeLayout _lang_relativeLayout;

    private Context context;
    private Activity activity;
    private boolean initialSpinnerEvent = true; // the spinner's first selection event is ignored
    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getContext();
        activity = this.getActivity();
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, rootView);

        // The click handlers below flip the stored flag without reading isChecked, so this initial
        // sync is what keeps each switch and its setting in step.
        _switch_vibration.setChecked(AppState.getInstance().settings.vibrationEnabled);
        _switch_vibration.setOnClickListener(this::toggleVibration);

        _switch_sound.setChecked(AppState.getInstance().settings.soundEnabled);
        _switch_sound.setOnClickListener(this::toggleSound);

        // The current language goes first so it sits at position 0, which the spinner shows by
        // default. For example, "English" lowercases to "english" and gives [english, francais].
        // Any other value, including the default empty string, gives [francais, english].
        List<String> langlist = new ArrayList<>();
        if (AppState.getInstance().settings.language.toLowerCase().equals("english")) {
            langlist.add("english");
            langlist.add("francais");
        } else {
            langlist.add("francais");
            langlist.add("english");
        }
        ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, langlist);
        langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner_lang.setAdapter(langAdapter);
        _spinner_lang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long l) {
                // The spinner reports a selection once the adapter is attached, with no user
                // action. Without this guard, opening the screen would save settings, switch
                // language and show the dialog.
                if (!initialSpinnerEvent) {
                    // Stores the chosen entry in lowercase, matching the lowercase comparison used
                    // to order the list.
                    AppState.getInstance().settings.language = String.valueOf(_spinner_lang.getSelectedItem()).toLowerCase();
                    AppState.getInstance().apiRequests.saveSettings(SettingsFragment.this.context);


                    AppUtils.applySettings(activity);
                    AppUtils.changeLanguage(context, activity, String.valueOf(_spinner_lang.getSelectedItem()).toLowerCase());

                    new MaterialDialog.Builder(activity)
                            .title(context.getResources().getString(R.string.settings_changelang_title))
                            .content(context.getResources().getString(R.string.settings_changelang_message))
                            .positiveText(R.string.word_ok)
                            .cancelable(true)
                            .build()
                            .show();

                }
                // Cleared after every event, so only the very first one is skipped.
                initialSpinnerEvent = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both rows are hidden each time the view is created, after their listeners have already
        // been attached.
        _sound_relativeLayout.setVisibility(View.GONE);
        _lang_relativeLayout.setVisibility(View.GONE);

        // Opening this screen resets the pending counter in the shared settings.
        AppState.getInstance().settings.pendingCount = 0;

        this.setHasOptionsMenu(false);
        return rootView;
    }

    /**
     * Flips the stored flag, persists the whole settings object, then reapplies settings.
     * toggleSound follows the same three steps for soundEnabled.
     */
    private void toggleVibration(View view) {
        AppState.getInstance().settings.vibrationEnabled = !AppState.getInstance().settings.vibrationEnabled;
        AppState.getInstance().apiRequests.saveSettings(this.context);
        AppUtils.applySettings(activity);
    }

    private void toggleSound(View view) {
        AppState.getInstance().settings.soundEnabled = !AppState.getInstance().settings.soundEnabled;
        AppState.getInstance().apiRequests.saveSettings(this.context);
        AppUtils.applySettings(activity);
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the flag on AppState itself, not the appStarted field of UserSettings.
        AppState.getInstance().appStarted = true;
    }

}
