/*
 * Link from an item to a child row, given by a table name and an id; DisplayObject uses it to look
 * up agenda and speaker items.
 */
package com.evverex.voting.Json;

import static com.evverex.voting.Core.AppUtils.formatString;

public class KeyChilds {

    public String sTable = "";
    public long id = 0;

    public String ToString() {

        String ret = "";

        ret += "----  KeyChilds START ----\n";

        ret += formatString("sTable", sTable);
        ret += "id : " + id + "\n";

        ret += "----  KeyChilds  END ----\n";

        return ret;

    }

}
