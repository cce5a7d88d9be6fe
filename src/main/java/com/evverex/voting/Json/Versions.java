/*
 * Holds a single androidMin number from a server reply, which ToString prints between START and
 * END banners.
 */
package com.evverex.voting.Json;

public class Versions {

    public long androidMin = 0;

    public String ToString() {
        String msg = "";
        msg += "----  Versions START ----\n";
        msg += "androidMin : " + androidMin + "\n";
        msg += "----  Versions  END  ----\n";
        return msg;
    }
}
