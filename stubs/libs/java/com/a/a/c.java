// Stand-in for a yes/no dialog builder: builds an AlertDialog with a coloured title, a message,
// a "no" button that dismisses it and a "yes" button that runs the given listener.
package com.a.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

public class c {
    private final Context context;
    private int titleColorRes;
    private int buttonColorRes;
    private String title;
    private CharSequence message;
    private boolean cancelable;
    private String negativeText;
    private String positiveText;
    private View.OnClickListener positiveListener;

    public c(Context context) {
        this.context = context;
    }

    public c c(int titleColorRes) {
        this.titleColorRes = titleColorRes;
        return this;
    }

    public c a(int buttonColorRes) {
        this.buttonColorRes = buttonColorRes;
        return this;
    }

    public c b(String title) {
        this.title = title;
        return this;
    }

    public c a(CharSequence message) {
        this.message = message;
        return this;
    }

    public c a(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public c a(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    /** The "yes" button: the listener gets the button's view. */
    public c a(String positiveText, View.OnClickListener listener) {
        this.positiveText = positiveText;
        this.positiveListener = listener;
        return this;
    }

    /** Builds the dialog and shows it. */
    public AlertDialog b() {
        SpannableString coloredTitle = new SpannableString(title == null ? "" : title);
        if (titleColorRes != 0) {
            coloredTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, titleColorRes)),
                    0, coloredTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(coloredTitle)
                .setMessage(message)
                .setCancelable(cancelable)
                .setNegativeButton(negativeText, null)
                .setPositiveButton(positiveText, (shown, which) -> {
                    if (positiveListener != null) {
                        positiveListener.onClick(((AlertDialog) shown).getButton(which));
                    }
                })
                .create();
        dialog.show();
        if (buttonColorRes != 0) {
            int color = ContextCompat.getColor(context, buttonColorRes);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        }
        return dialog;
    }
}
