/*
 * Represents a media reference by numeric id with a map of image entries; ToString prints the id
 * and then each image's own ToString between START and END banners.
 */
package com.evverex.voting.Json;

import java.util.Map;

public class Media {

    public Map<String, Img> aFiles = null;
    public long id = 0;

    public String ToString() {
        String msg = "";
        msg += "----  Media START ----\n";
        msg += "id : " + id + "\n";
        if (aFiles != null) {
            StringBuilder sb = new StringBuilder(msg);
            for (Map.Entry<String, Img> pair : aFiles.entrySet()) {
                sb.append(pair.getValue().ToString());
                sb.append("\n");
            }
            msg = sb.toString();
        }
        msg += "----  Media  END ----\n";
        return msg;
    }

}
