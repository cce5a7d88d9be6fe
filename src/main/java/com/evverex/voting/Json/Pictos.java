/*
 * Describes an item with text, icon, table, secondary flag, id and sort order, plus a nested
 * Param; ToString dumps these fields and, when params is non-null, appends the Param block after a
 * label.
 */
package com.evverex.voting.Json;

import com.evverex.voting.Core.AppUtils;

public class Pictos {

    public String txt = "";
    public String icon = "";
    public String table = "";
    /**
     * Boxed Boolean, so it can hold null, which prints as null.
     */
    public Boolean secondary = false;
    public long id = 0;
    public long order = 0;
    public Param params = new Param();

    public String ToString() {
        String msg = "";
        msg += "----  Pictos START ----\n";
        msg += AppUtils.formatString("txt", txt);
        msg += AppUtils.formatString("icon", icon);
        msg += AppUtils.formatString("table", table);
        msg += "secondary : " + secondary + "\n";
        msg += "id : " + id + "\n";
        msg += "order : " + order + "\n";
        if( params != null ){
            msg += "params : " + params.ToString() + "\n";
        }
        msg += "----  Pictos  END ----\n";
        return msg;
    }

}
