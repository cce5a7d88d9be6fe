package com.evverex.voting;

import android.content.Context;
import android.content.SharedPreferences;

import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Json.DisplayObject;
import com.evverex.voting.Json.Img;
import com.evverex.voting.Json.MainObject;
import com.evverex.voting.Json.Media;
import com.jsoniter.JsonIterator;
import com.jsoniter.output.JsonStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * URLs of the API, the references each reply carries, and the stored settings.
 */
public class ApiRequests {

    private static final String PREFERENCES = "settings";

    /**
     * "get/faq" and 7 give "get/faq/7.json"; a trailing slash on the base is not doubled.
     */
    public static String buildUrl(String base, long id) {
        String path = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return path + "/" + id + ".json";
    }

    /**
     * URL of one size of a media item received with a reply, or "" when it is unknown.
     */
    public static String getMediaUrl(long id, int size) {
        Media media = AppState.getInstance().mediaItems.get(String.valueOf(id));
        if (media == null || media.aFiles == null) return "";
        Img img = media.aFiles.get(String.valueOf(size));
        return img == null ? "" : img.sUrl;
    }

    /**
     * Questionnaire question received with a reply; a blank DisplayObject when it is unknown.
     */
    public static DisplayObject getEntry(long id) {
        DisplayObject entry = AppState.getInstance().questionItems.get(String.valueOf(id));
        return entry == null ? new DisplayObject() : entry;
    }

    public static boolean containsId(List<DisplayObject> items, long id) {
        for (DisplayObject item : items) {
            if (item.id == id) return true;
        }
        return false;
    }

    /**
     * Keeps the references of a reply: media, agenda items and speakers (the children of a
     * detail) and questionnaire questions. With dump, the reply is also logged.
     */
    public static void processMainObject(MainObject mainObject, Context context, boolean dump) {
        if (mainObject == null) return;
        AppState state = AppState.getInstance();
        if (mainObject.aReferences_media != null) state.mediaItems.putAll(mainObject.aReferences_media);
        if (mainObject.aReferences_qcm_question != null) state.questionItems.putAll(mainObject.aReferences_qcm_question);
        keepItems(state.agendaItems, mainObject.aReferences_md_lrg_agenda);
        keepItems(state.speakerItems, mainObject.aReferences_md_lrg_speaker);
        if (dump) AppUtils.log(context, 1, mainObject.ToString(), false);
    }

    private static void keepItems(ArrayList<DisplayObject> items, Map<String, DisplayObject> references) {
        if (references == null) return;
        for (DisplayObject reference : references.values()) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).id == reference.id) items.remove(i);
            }
            items.add(reference);
        }
    }

    public void saveSettings(Context context) {
        preferences(context).edit().putString(PREFERENCES, JsonStream.serialize(AppState.getInstance().settings)).apply();
    }

    /**
     * Loads the settings saved by saveSettings, if any, into AppState.
     */
    public static void loadSettings(Context context) {
        String json = preferences(context).getString(PREFERENCES, "");
        if (!json.isEmpty()) {
            AppState.getInstance().useSettings(JsonIterator.deserialize(json, UserSettings.class));
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
