/*
 * Holds an error code and message from a server reply; ToString prints both between START and END
 * banners.
 */
package com.evverex.voting.Json;

import com.evverex.voting.Core.AppUtils;

public class aError {

    public long iCode = 0;
    public String sRealMessage = "";

    public String ToString() {
        String msg = "";
        msg += "----  aError START ----\n";
        msg += "iCode : " + iCode + "\n";
        msg += AppUtils.formatString("sRealMessage", sRealMessage);
        msg += "----  aError  END ----\n";
        return msg;
    }

}
