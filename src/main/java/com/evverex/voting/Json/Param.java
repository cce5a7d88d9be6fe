/*
 * Carries a parent id, reference table, type and reference id; ToString emits one labelled line
 * per field between START and END banners, with strings formatted through AppUtils.formatString.
 */
package com.evverex.voting.Json;

import com.evverex.voting.Core.AppUtils;

public class Param {

    public String parent_id = "";
    public String ref_table = "";
    public String type = "";
    public long ref_id = 0;

    public String ToString() {
        String msg = "";
        msg += "----  Param START ----\n";
        msg += AppUtils.formatString("parent_id", parent_id);
        msg += AppUtils.formatString("ref_table", ref_table);
        msg += AppUtils.formatString("type", type);
        msg += "ref_id : " + ref_id + "\n";
        msg += "----  Param  END ----\n";
        return msg;
    }

}
