/*
 * Holds one answer option: its title, a count, a float percentage, an order and a correctness
 * flag, which ToString prints as one labelled line each between START and END banners.
 */
package com.evverex.voting.Json;

import com.evverex.voting.Core.AppUtils;

public class ResponseObject {

    public String sTitle = "";
    public long iValue = 0;
    public float iPC = 0;
    public long order = 0;
    public boolean bIsTrue = false;

    public String ToString() {
        String msg = "";
        msg += "----  ResponseObject START ----\n";
        msg += AppUtils.formatString("sTitle", sTitle);
        msg += "iValue : " + iValue + "\n";
        msg += "iPC : " + iPC + "\n";
        msg += "order : " + order + "\n";
        msg += "bIsTrue : " + bIsTrue + "\n";
        msg += "----  ResponseObject  END ----\n";
        return msg;
    }

}
