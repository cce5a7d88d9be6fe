/*
 * Data object for one displayable item, such as an agenda or speaker entry, filled from JSON, with
 * nested maps of references, pictos, children, key links and graphs. ToString builds a multi-line
 * dump that recurses into the nested objects. getId and getOrder pick fallback values when fields
 * hold their -1 defaults. getChilds, getDisplayObjectReference and updateChilds resolve or replace
 * items in the shared AppState agenda and speaker lists, choosing the list by the table name in
 * the first aKeyChilds entry.
 */
package com.evverex.voting.Json;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evverex.voting.AppState;
import com.evverex.voting.Core.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.evverex.voting.Core.AppUtils.formatString;

/**
 * Generic displayable content item
 */
public class DisplayObject {

    /**
     * A value of -1 means unset; getId returns id_group in place of id whenever id_group is not
     * -1.
     */
    public long id = -1;
    public long id_group = -1;
    /**
     * A value of -1 makes getOrder fall back to a time parsed from date_insert.
     */
    public long order = -1;
    public String sPrependListTitle = "";
    public long iPrependListTitle = 0;
    public String title = "";
    public String title_top = "";
    public String title_top_2 = "";
    public String title_bottom = "";
    public String content = "";
    public String description = "";
    public String description_list = "";
    public String description_list_left = "";
    public String description_list_right = "";
    public String description_list_2 = "";
    public long media_id = -1;
    public long media_id_top = -1;
    public long media_id_bottom = -1;
    public long media_id_list = -1;
    public long media_id_list_left = -1;
    public long media_id_list_right = -1;
    public long media_id_list_small_1 = -1;
    public long media_id_list_small_2 = -1;
    public long media_id_list_small_3 = -1;
    /**
     * Held as a string, unlike the other media ids, which are longs with -1 as unset.
     */
    public String media_id_list_small_more = "";
    public long media_id_video_file = -1;
    public String date_insert = "";
    public String date_last_update = "";

    public Map<String, DisplayObject> aSmallRef = new HashMap<>();
    public String sSmallRef = "";
    public String sObjectType = "";
    public String sDiplayType = "";
    public String sDiplayListType = "";
    public Boolean bIsLocalChild = false;
    public Boolean bShowCanDisplayChild = false;
    public long iLike = 0;
    public long iDislike = 0;
    public Boolean bLike = false;
    public Boolean bDisliked = false;
    public Boolean bHasFavorite = false;
    public Boolean bFavorite = false;
    public Boolean bFavoriteInList = false;
    public long iFavorite = 0;
    public Boolean bHasRating = false;
    public Boolean bRating = false;
    public long iRating = 0;
    public float iRatingAverage = 0f;
    public Map<String, Pictos> aPictos = new HashMap<>();
    public Map<String, DisplayObject> aChildsDefault = new HashMap<>();
    public String sChilds = "";
    public String sChildsNotData = "";
    /**
     * Links to child items; getChilds and updateChilds take the table name only from the first
     * entry they visit.
     */
    public Map<String, KeyChilds> aKeyChilds = new HashMap<>();
    public long qcm_id = 0;
    public String reponse_1 = "";
    public String reponse_2 = "";
    public String reponse_3 = "";
    public String reponse_4 = "";
    public boolean reponse_1_selected = false;
    public boolean reponse_2_selected = false;
    public boolean reponse_3_selected = false;
    public boolean reponse_4_selected = false;
    public Map<String, GraphObject> aGraph = new HashMap<>();
    /**
     * Not printed by ToString, and neither are the reponse_N_selected flags.
     */
    public String signup_password = "";

    /**
     * Builds the dump by string concatenation: numbers and booleans as "name : value" lines,
     * strings through AppUtils.formatString, and each nested object through its own ToString.
     */
    public String ToString() {

        String ret = "";

        ret += "----  DisplayObject START ----\n";

        ret += "id : " + id + "\n";
        ret += "id_group : " + id_group + "\n";
        ret += "order : " + order + "\n";
        ret += formatString("sPrependListTitle", sPrependListTitle);
        ret += "iPrependListTitle : " + iPrependListTitle + "\n";
        ret += formatString("title", title);
        ret += formatString("title_top", title_top);
        ret += formatString("title_top_2", title_top_2);
        ret += formatString("title_bottom", title_bottom);
        ret += formatString("content", content);
        ret += formatString("description", description);
        ret += formatString("description_list", description_list);
        ret += formatString("description_list_left", description_list_left);
        ret += formatString("description_list_right", description_list_right);
        ret += formatString("description_list_2", description_list_2);
        ret += "media_id : " + media_id + "\n";
        ret += "media_id_top : " + media_id_top + "\n";
        ret += "media_id_bottom : " + media_id_bottom + "\n";
        ret += "media_id_list : " + media_id_list + "\n";
        ret += "media_id_list_left : " + media_id_list_left + "\n";
        ret += "media_id_list_right : " + media_id_list_right + "\n";
        ret += "media_id_list_small_1 : " + media_id_list_small_1 + "\n";
        ret += "media_id_list_small_2 : " + media_id_list_small_2 + "\n";
        ret += "media_id_list_small_3 : " + media_id_list_small_3 + "\n";
        ret += formatString("media_id_list_small_more", media_id_list_small_more);
        ret += "media_id_video_file : " + media_id_video_file + "\n";
        ret += formatString("date_insert", date_insert);
        ret += formatString("date_last_update", date_last_update);
        // Each map is checked for null, because the public fields can be replaced by
        // deserialization or by callers.
        if(aSmallRef!=null){
            for (Map.Entry<String, DisplayObject> entry: aSmallRef.entrySet()) {
                DisplayObject ent = entry.getValue();
                ret += ent.ToString() + "\n";
            }
        }
        ret += formatString("sSmallRef", sSmallRef);
        ret += formatString("sObjectType", sObjectType);
        ret += formatString("sDiplayType", sDiplayType);
        ret += formatString("sDiplayListType", sDiplayListType);
        ret += "bIsLocalChild : " + bIsLocalChild + "\n";
        ret += "bShowCanDisplayChild : " + bShowCanDisplayChild + "\n";
        ret += "iLike : " + iLike + "\n";
        ret += "iDislike : " + iDislike + "\n";
        ret += "bLike : " + bLike + "\n";
        ret += "bDisliked : " + bDisliked + "\n";
        ret += "bHasFavorite : " + bHasFavorite + "\n";
        ret += "bFavorite : " + bFavorite + "\n";
        ret += "bFavoriteInList : " + bFavoriteInList + "\n";
        ret += "iFavorite : " + iFavorite + "\n";
        ret += "bHasRating : " + bHasRating + "\n";
        ret += "bRating : " + bRating + "\n";
        ret += "iRating : " + iRating + "\n";
        ret += "iRatingAverage : " + iRatingAverage + "\n";
        if(aPictos!=null){
            for (Map.Entry<String, Pictos> entry: aPictos.entrySet()) {
                Pictos ent = entry.getValue();
                ret += ent.ToString() + "\n";
            }
        }
        if(aChildsDefault!=null){
            for (Map.Entry<String, DisplayObject> entry: aChildsDefault.entrySet()) {
                DisplayObject ent = entry.getValue();
                ret += ent.ToString() + "\n";
            }
        }
        ret += formatString("sChilds", sChilds);
        ret += formatString("sChildsNotData", sChildsNotData);
        if (aKeyChilds!=null) {
            for (Map.Entry<String, KeyChilds> entry : aKeyChilds.entrySet()) {
                KeyChilds eQ = entry.getValue();
                ret += eQ.ToString() + "\n";
            }
        }
        ret += "qcm_id : " + qcm_id + "\n";
        ret += formatString("reponse_1", reponse_1);
        ret += formatString("reponse_2", reponse_2);
        ret += formatString("reponse_3", reponse_3);
        ret += formatString("reponse_4", reponse_4);
        if(aGraph!=null){
            for (Map.Entry<String, GraphObject> entry: aGraph.entrySet()) {
                GraphObject ent = entry.getValue();
                ret += ent.ToString() + "\n";
            }
        }

        ret += "----  DisplayObject  END  ----\n";

        return ret;

    }

    /**
     * Example: with id 12 and id_group -1 this returns 12; with id_group 7 it returns 7, whatever
     * id holds.
     */
    public long getId() {
        long ret = id;
        if (id_group != -1)
            ret = id_group;
        return ret;
    }
    @SuppressLint("SimpleDateFormat")
    public long getOrder(Context context) {
        long ret = order;
        if (order != -1)
            return ret;
        ret = 0;
        if (!AppUtils.orDefault("", date_insert).isEmpty()) {
            try {
                //getting datetime from date
                java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyyy.MMMM.dd GGG hh:mm aaa");
                java.util.Date date = formatter.parse(date_insert);
                // Converting through a Timestamp keeps the millisecond value that date.getTime()
                // already gives.
                java.sql.Timestamp time = new java.sql.Timestamp(date.getTime());
                ret = time.getTime();
            }
            catch (ParseException ex) {
                AppUtils.log(context, 4, "DisplayObject - Error in getOrder() : " + ex.getMessage(), false);
            }
        }
        return ret;
    }

    /**
     * For each key entry it searches the list chosen by the first entry's table, removes the first
     * item whose id equals oElem.id and appends oElem, so the replaced item moves to the end of
     * the list. Tables other than agenda and speaker select an empty list, and nothing happens.
     */
    public void updateChilds(DisplayObject oElem) {
        String tableName = "";
        for (Map.Entry<String, KeyChilds> entry: this.aKeyChilds.entrySet()
                ) {

            KeyChilds ent = entry.getValue();
            if (tableName.equals(""))
                tableName = ent.sTable;
            ArrayList<DisplayObject> arr = new ArrayList<>();

            switch (tableName) {
                case "_md_lrg_agenda": {
                    // Assigned directly rather than copied, so the edits below change the shared
                    // AppState list itself.
                    arr = AppState.getInstance().agendaItems;
                    break;
                }
                case "_md_lrg_speaker": {
                    arr = AppState.getInstance().speakerItems;
                    break;
                }
            }

            for(DisplayObject item : arr) {
                if (item.id == oElem.id) {
                    // The loop breaks right after the remove and add, which avoids a
                    // ConcurrentModificationException from continuing to iterate over the modified
                    // list.
                    arr.remove(item);
                    arr.add(oElem);
                    break;
                }
            }

        }
    }
    /**
     * Returns one element per key entry, in HashMap iteration order, which is not fixed; an id
     * that cannot be resolved yields a fresh default object, never null.
     */
    public ArrayList<DisplayObject> getChilds() {
        ArrayList<DisplayObject> ret = new ArrayList<>();
        String tableName = "";
        for (Map.Entry<String, KeyChilds> entry: this.aKeyChilds.entrySet()
             ) {

            KeyChilds ent = entry.getValue();
            if (tableName.equals(""))
                tableName = ent.sTable;
            ret.add(getDisplayObjectReference(tableName, ent.id));

        }
        return ret;
    }

    /**
     * Searches a copy of the chosen list; an unknown table or an id with no match returns a new
     * DisplayObject with id -1, while a match returns the shared instance itself.
     */
    public DisplayObject getDisplayObjectReference(String tableName, long id) {

        ArrayList<DisplayObject> arr = new ArrayList<>();
        DisplayObject oRet = new DisplayObject();

        switch (tableName) {
            case "_md_lrg_agenda": {
                arr.addAll(AppState.getInstance().agendaItems);
                break;
            }
            case "_md_lrg_speaker": {
                arr.addAll(AppState.getInstance().speakerItems);
                break;
            }
        }

        for(DisplayObject item : arr) {
            if (item.id == id) {
                oRet = item;
                break;
            }
        }

        return oRet;

    }

}
