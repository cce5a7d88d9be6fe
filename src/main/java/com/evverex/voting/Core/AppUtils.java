/*
 * Static helpers that every screen calls with its context, activity and view. sendRequest posts
 * JSON to the base URL plus a path, reads the reply into a MainObject and passes it to a
 * ResultTask through runTask. Screens then call checkResponse, and sometimes applyMainObject, on
 * that result. One static loading dialog is shared by all screens, so showLoading and hideLoading
 * act on whichever screen opened it last. Settings, the signed-in user and the loaded data are
 * read from and written to the AppState singleton, and changes that must survive a restart go
 * through saveSettings.
 */
package com.evverex.voting.Core;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evverex.voting.AppState;
import com.evverex.voting.HomeFragment;
import com.evverex.voting.Json.FCMNotifications;
import com.evverex.voting.Json.MainObject;
import com.evverex.voting.Json.User;
import com.evverex.voting.MainActivity;
import com.evverex.voting.R;
import com.evverex.voting.UserSettings;
import com.jsoniter.JsonIterator;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by every screen: API calls, loading dialog, messages and logging, connectivity,
 * text and colours.
 */
public class AppUtils {

    /**
     * Log tag for every line written by both log methods.
     */
    private static final String TAG = "EvveRex";

    /**
     * 1 logs permission results and similar events, 2 also dumps the user after login.
     */
    public static int logLevel = 1;

    /**
     * Only one loading dialog exists at a time, and it is kept here across screens; null means
     * none is showing.
     */
    private static MaterialDialog loadingDialog = null;

    //region API
    private static String baseUrl(Context context) {
        // An empty serverUrl in the settings falls back to the URL in the app's resources, so that
        // default applies until a server is set.
        String url = AppState.getInstance().settings.serverUrl;
        return url.isEmpty() ? context.getString(R.string.server_url) : url;
    }

    /**
     * Base request params: the signed-in user's id, which tells the service who calls.
     */
    public static JSONObject createParams(Context context) throws JSONException {
        // Before login currentUser is null and the id sent is 0; Signup removes the key
        // altogether.
        User user = AppState.getInstance().settings.currentUser;
        return new JSONObject().put("iLoggedUserId", user == null ? 0 : user.id);
    }

    public static JSONObject createHeaders(Context context) throws JSONException {
        // The only header sent by default; callers may add more to the object before passing it to
        // sendRequest.
        return new JSONObject().put("Accept", "application/json");
    }

    /**
     * POSTs params as JSON to the base URL + path under tag. The reply, read into a MainObject,
     * goes to responseTask in a ResultHolder named functionName with the payload; a failed call
     * gives false to resultTask.
     */
    public static void sendRequest(Context context, Activity activity, String functionName, Object payload, String path,
                                   JSONObject params, JSONObject headers, Request.Priority priority, String tag,
                                   ResultTask responseTask, ResultTask resultTask) {
        // The path is appended as given, so it must not start with a slash when the base URL ends
        // with one.
        String url = baseUrl(context) + path;
        StringRequest request = new StringRequest(Request.Method.POST, url, reply -> {
            ResultHolder holder = new ResultHolder();
            holder.setText(functionName);
            holder.setPayload(payload);
            // A reply that cannot be read still reaches responseTask, but with no MainObject, so
            // checkResponse then refuses it; the error is only logged.
            try {
                MainObject mainObject = JsonIterator.deserialize(reply, MainObject.class);
                // The raw text and URL are kept on the object for debug dumps.
                mainObject.json_response = reply;
                mainObject.url = url;
                holder.setMainObject(mainObject);
            } catch (RuntimeException e) {
                log("AppUtils - Error in sendRequest() [" + url + "] : " + e.getMessage());
            }
            runTask(responseTask, holder);
        }, error -> runTask(resultTask, false)) {
            @Override
            public byte[] getBody() {
                // The body is the whole params object as UTF-8 JSON, matching the content type
                // below.
                return params.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Copies each header from the JSONObject into the string map Volley expects; a
                // value that is not a string is turned into its text form by optString.
                for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, headers.optString(key));
                }
                return map;
            }

            @Override
            public Priority getPriority() {
                return priority;
            }
        };
        // The tag lets cancelRequests drop every pending call a screen started.
        VolleyManager.getInstance(context).addToRequestQueue(request, tag);
    }

    @SuppressWarnings("unchecked")
    private static void runTask(ResultTask task, Object result) {
        try {
            task.setResult(result);
            task.call();
        } catch (Exception e) {
            log("AppUtils - Error in runTask() : " + e.getMessage());
        }
    }

    public static void cancelRequests(Context context, Activity activity, View view, String tag) {
        VolleyManager.getInstance(context).cancelAll(tag);
        // Cancelled calls never reach their callbacks, so the loading dialog is closed here
        // instead.
        hideLoading(context, activity, view, true);
    }

    /**
     * Refuses a missing reply or one that carries aError, and shows the service's message or else
     * the given one.
     */
    public static boolean checkResponse(Context context, Activity activity, View view, ResultHolder result, String message) {
        MainObject mainObject = result == null ? null : result.getMainObject();
        // A reply is accepted only when it was read and has no aError object.
        if (mainObject != null && mainObject.aError == null) return true;
        // The service's sRealMessage wins over the caller's text; when both are null or empty,
        // nothing is shown and false is still returned.
        if (mainObject != null && !orDefault("", mainObject.aError.sRealMessage).isEmpty()) {
            message = mainObject.aError.sRealMessage;
        }
        if (!orDefault("", message).isEmpty()) log(context, 1, message, true);
        return false;
    }

    /**
     * Reacts to what every reply may carry: the maintenance flag and the oldest supported version.
     */
    public static void applyMainObject(Context context, Activity activity, MainObject mainObject) {
        // Expects a non-null mainObject; neither check stops the caller, both only show a message.
        if (mainObject.bMaintenanceMode) {
            log(context, 1, context.getString(R.string.utils_maintenance), true);
        }
        // For example, androidMin 12 against an installed versionCode of 10 shows the update
        // message; when the version cannot be read it counts as 0, so any positive minimum shows
        // it.
        if (mainObject.aVersions != null && mainObject.aVersions.androidMin > versionCode(context)) {
            log(context, 1, context.getString(R.string.utils_update_needed), true);
        }
    }

    private static long versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Keeps the signed-in user; the profile shows the name and loads get/user/&lt;id&gt;.json.
     */
    public static void saveUser(Activity activity, User user) {
        UserSettings settings = AppState.getInstance().settings;
        settings.currentUser = user;
        // The settings written here are stored at once by saveSettings, so the user is still known
        // after a restart.
        settings.sessionId = user.name;
        settings.lastUpdateTime = user.id;
        settings.apiKey = user.signup_password;
        settings.savedEmail = user.mail;
        settings.savedPassword = user.signup_password;
        AppState.getInstance().apiRequests.saveSettings(activity);
    }
    //endregion

    //region Loading
    public static void showLoading(Context context, Activity activity, View view, String text) {
        // Closing any earlier dialog first keeps a single one on screen.
        hideLoading(context, activity, view, true);
        loadingDialog = new MaterialDialog.Builder(activity)
                .content(orDefault("", text).isEmpty() ? activity.getString(R.string.utils_loading) : text)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Only the shared dialog is closed; the context, activity, view and showControls arguments are
     * not used.
     */
    public static void hideLoading(Context context, Activity activity, View view, boolean showControls) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    //endregion

    //region Messages and logging
    /**
     * Logs text (level 4 as an error) and with show puts it in front of the user.
     */
    public static void log(Context context, int level, String text, boolean show) {
        // Levels 4 and above go to the error log, every lower level to the info log.
        Log.println(level >= 4 ? Log.ERROR : Log.INFO, TAG, text);
        if (show) Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void log(String text) {
        Log.e(TAG, text);
    }

    public static void showWelcome(Context context, Activity activity) {
        // Clearing firstRun and saving it at once means the welcome dialog is shown once only,
        // even if the app is killed right after.
        AppState.getInstance().settings.firstRun = false;
        AppState.getInstance().apiRequests.saveSettings(context);
        new MaterialDialog.Builder(activity)
                .title(R.string.welcome_title)
                .content(R.string.welcome_message)
                .positiveText(R.string.word_ok)
                .show();
    }

    /**
     * Asks whether to quit; yes finishes the activity.
     */
    public static void confirmExit(Context context, Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.exit_title)
                .content(R.string.exit_message)
                .positiveText(R.string.word_yes)
                .negativeText(R.string.word_no)
                .onPositive((dialog, which) -> activity.finish())
                .show();
    }

    public static void showNotification(Context context, PendingIntent pendingIntent, FCMNotifications notification) {
        UserSettings settings = AppState.getInstance().settings;
        // A sound or vibration needs both the user's setting and the notification's own flag.
        boolean sound = settings.soundEnabled && isTrue(notification.sound);
        boolean vibrate = settings.vibrationEnabled && isTrue(notification.vibrate);
        // From Android 8 the channel, not the notification, decides sound and vibration: one channel per pair.
        String channel = context.getString(R.string.notification_channel) + (sound ? ", sound" : "") + (vibrate ? ", vibration" : "");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel created = new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT);
            // Without this, a channel keeps the default sound even when sound is off.
            if (!sound) created.setSound(null, null);
            created.enableVibration(vibrate);
            // Creating a channel whose id already exists does not change its sound or vibration,
            // which is why each pair has its own id.
            manager.createNotificationChannel(created);
        }
        // These defaults apply on versions before Android 8, which have no channels.
        int defaults = (sound ? android.app.Notification.DEFAULT_SOUND : 0) | (vibrate ? android.app.Notification.DEFAULT_VIBRATE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.fontawesome_bullhorn)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The time-based id usually differs for each call, so a new notification is added instead
        // of replacing the previous one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private static boolean isTrue(String value) {
        // Null, "", "0" and "false" in any case are false; any other text, such as "1" or "yes",
        // is true.
        return !orDefault("", value).isEmpty() && !value.equals("0") && !value.equalsIgnoreCase("false");
    }
    //endregion

    //region Connectivity and user actions
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network, or a network that is not yet connected all
        // count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void checkNetwork(Context context) {
        // Refreshes the shared flag that screens read; it does not notify anyone.
        AppState.getInstance().connected = isOnline(context);
    }

    public static void flushStorage(Context context) {
        AppState.getInstance().apiRequests.saveSettings(context);
    }

    public static void registerInteraction(Context context) {
        // Counts actions made since a screen last reset the counter.
        AppState.getInstance().appData.counter++;
    }

    public static void handleClick(Context context, View view) {
        registerInteraction(context);
        if (AppState.getInstance().settings.hapticFeedbackEnabled) {
            // Haptic feedback follows the user's setting; the action is counted either way.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * Releases what is kept only to be shown again: the home page.
     */
    public static void clearCache() {
        // The next visit to the home page must load it again.
        AppState.getInstance().homeEntry = null;
    }
    //endregion

    //region Views, text and colours
    public static void setContentLayout(Activity activity, int layout) {
        activity.setContentView(layout);
    }

    public static void openStartup(Context context, FragmentActivity activity) {
        // Opens the home page as the first fragment of the given activity.
        MainActivity.showFragmentFrom(HomeFragment.newInstance(), activity, "HomeFragment");
    }

    public static void showKeyboard(Context context, View view) {
        // The view takes focus first, because the keyboard types into the focused view.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void loadImage(String url, ImageView view) {
        // A null or empty URL leaves the view as it is and loads nothing.
        if (!orDefault("", url).isEmpty()) Picasso.get().load(url).into(view);
    }

    /**
     * Applies the saved language to the activity's resources.
     */
    public static void applySettings(Activity activity) {
        changeLanguage(activity, activity, AppState.getInstance().settings.language);
    }

    public static void changeLanguage(Context context, Activity activity, String language) {
        // Only "francais" selects French; any other value, including null, selects English.
        Locale locale = "francais".equals(language) ? Locale.FRENCH : Locale.ENGLISH;
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Only resources read after this call use the new locale; views already built keep their
        // text.
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    public static <T> T orDefault(T defaultValue, T value) {
        // Used throughout to turn null into a default, mostly "" before an isEmpty check.
        return value == null ? defaultValue : value;
    }

    /**
     * Plain text of a field that may hold HTML.
     */
    public static String formatText(String text) {
        // Null or empty gives ""; otherwise the HTML tags are removed and the result is trimmed.
        return orDefault("", text).isEmpty() ? "" : Html.fromHtml(text).toString().trim();
    }

    /**
     * One "name : value" line of a debug dump.
     */
    public static String formatString(String name, String value) {
        return name + " : " + value + "\n";
    }

    public static int getThemeColor() {
        // Returns the resource id of the colour, not the colour value; callers must resolve it.
        return R.color.DEFAULT_COLOR;
    }

    public static int getAccentColor() {
        return R.color.DEFAULT_COLOR_ALT;
    }
    //endregion
}
