/*
 * Models a question with titles, a rating flag, an average, an order and a map of ResponseObject
 * answers keyed by string. ToString prints the scalar fields, then each answer's block in the
 * map's iteration order; title_graph is not printed.
 */
package com.evverex.voting.Json;

import com.evverex.voting.Core.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class QuestionObject {

    public String title = "";
    public String sSousTitle = "";
    public boolean bIsRating = false;
    public long iGoodResponseAverage = 0;
    public long order = 0;
    /**
     * Starts as an empty HashMap, so ToString prints no answers instead of failing when none were
     * set; HashMap gives no fixed order.
     */
    public Map<String, ResponseObject> aResponses = new HashMap<>();
    public String title_graph = "";

    public String ToString() {
        String msg = "";
        msg += "----  QuestionObject START ----\n";
        msg += AppUtils.formatString("title", title);
        msg += AppUtils.formatString("sSousTitle", sSousTitle);
        msg += "bIsRating : " + bIsRating + "\n";
        msg += "iGoodResponseAverage : " + iGoodResponseAverage + "\n";
        msg += "order : " + order + "\n";
        if (aResponses != null) {
            StringBuilder sb = new StringBuilder(msg);
            for (Map.Entry<String, ResponseObject> pair : aResponses.entrySet()) {
                sb.append(pair.getValue().ToString());
                sb.append("\n");
            }
            msg = sb.toString();
        }
        msg += "----  QuestionObject  END ----\n";
        return msg;
    }

}
