/*
 * Holds one parsed server reply as public fields: an error block, the user, version limits, a
 * login action object, entry and reference maps keyed by string, and title settings. Nested
 * objects start as null and strings as empty, so a caller can test which parts the reply carried.
 * ToString builds a multi-line dump between START and END banners, appending each present nested
 * object's own ToString in a fixed order.
 */
package com.evverex.voting.Json;

import com.evverex.voting.Core.AppUtils;

import java.util.Map;

public class MainObject {

    public String json_response = "";
    public String url = "";

    public boolean bMaintenanceMode = false;

    public aError aError = null;
    public User oUser = null;
    public Versions aVersions = null;
    public FrontCommunityActionLogin oFrontCommunityActionLogin = null;
    /**
     * Starts at -1 so an unset type differs from any non-negative value.
     */
    public int aEntries_type = -1;
    public Map<String, DisplayObject> aEntries_Agenda = null;
    public Map<String, DisplayObject> aEntries_Speakers = null;
    public Map<String, DisplayObject> aEntries_Messages = null;
    public Map<String, DisplayObject> aEntries_Users = null;
    public DisplayObject oEntry = null;
    public Map<String, Media> aReferences_media = null;
    public Map<String, DisplayObject> aReferences_md_lrg_agenda = null;
    public Map<String, DisplayObject> aReferences_md_lrg_speaker = null;
    public Map<String, DisplayObject> aReferences_qcm_question = null;

    public String sTitle = "";
    public boolean bGroupByTitle = false;

    /**
     * Named ToString with a capital T, it does not override Object.toString, so callers must
     * invoke it explicitly. It writes only the maintenance flag, the nested objects below, the
     * title and the grouping flag; json_response, url, aEntries_type and the four aEntries maps
     * are not printed.
     */
    public String ToString() {
        String msg = "";
        msg += "\n";
        msg += "--------------------------\n";
        msg += "----  MainObject START ----\n";
        msg += "bMaintenanceMode : " + bMaintenanceMode + "\n";
        if (aVersions != null) {
            msg += aVersions.ToString() + "\n";
        }
        if (aError != null) {
            msg += aError.ToString() + "\n";
        }
        if (oUser != null) {
            msg += oUser.ToString() + "\n";
        }
        if (oFrontCommunityActionLogin != null) {
            msg += oFrontCommunityActionLogin.ToString() + "\n";
        }
        if (oEntry != null) {
            msg += oEntry.ToString() + "\n";
        }
        if (aReferences_media != null) {
            // Seeding the builder with the text so far keeps earlier lines ahead of each map's
            // values, which follow the map's own iteration order.
            StringBuilder sb = new StringBuilder(msg);
            for (Map.Entry<String, Media> pair : aReferences_media.entrySet()) {
                sb.append(pair.getValue().ToString());
                sb.append("\n");
            }
            msg = sb.toString();
        }
        if (aReferences_md_lrg_agenda != null) {
            StringBuilder sb = new StringBuilder(msg);
            for (Map.Entry<String, DisplayObject> pair : aReferences_md_lrg_agenda.entrySet()) {
                sb.append(pair.getValue().ToString());
                sb.append("\n");
            }
            msg = sb.toString();
        }
        if (aReferences_md_lrg_speaker != null) {
            StringBuilder sb = new StringBuilder(msg);
            for (Map.Entry<String, DisplayObject> pair : aReferences_md_lrg_speaker.entrySet()) {
                sb.append(pair.getValue().ToString());
                sb.append("\n");
            }
            msg = sb.toString();
        }
        if (aReferences_qcm_question != null) {
            StringBuilder sb = new StringBuilder(msg);
            for (Map.Entry<String, DisplayObject> pair : aReferences_qcm_question.entrySet()) {
                sb.append(pair.getValue().ToString());
                sb.append("\n");
            }
            msg = sb.toString();
        }
        msg += AppUtils.formatString("sTitle", sTitle);
        msg += "bGroupByTitle : " + bGroupByTitle + "\n";
        msg += "----  MainObject  END  ----\n";
        msg += "--------------------------\n\n";
        return msg;
    }

}
