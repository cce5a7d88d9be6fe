/*
 * A titled, ordered group of questions keyed by string; ToString prints the title and order and
 * then each question's own dump.
 */
package com.evverex.voting.Json;

import java.util.HashMap;
import java.util.Map;

import static com.evverex.voting.Core.AppUtils.formatString;

public class GraphObject {

    public String sTitle = "";
    public long order = 0;
    public Map<String, QuestionObject> aQuestions = new HashMap<>();

    public String ToString() {

        String ret = "";

        ret += "----  GraphObject START ----\n";

        ret += formatString("sTitle", sTitle);
        ret += "order : " + order + "\n";
        // Skips the loop when the map is null; questions are printed in HashMap iteration order,
        // which is not fixed.
        if (aQuestions != null) {
            for (Map.Entry<String, QuestionObject> entry: aQuestions.entrySet()) {
                QuestionObject eQ = entry.getValue();
                ret += eQ.ToString() + "\n";
            }
        }

        ret += "----  GraphObject  END ----\n";

        return ret;

    }

}
