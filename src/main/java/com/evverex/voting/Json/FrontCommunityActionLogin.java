/*
 * Login response wrapper holding one User; ToString adds the user's dump only when oUser is not
 * null.
 */
package com.evverex.voting.Json;

/**
 * Contract of client - Login on Community
 */
public class FrontCommunityActionLogin {

    public User oUser = null;

    public String ToString() {

        String ret = "";

        ret += "----  FrontCommunityActionLogin START ----\n";

        if (oUser != null)
            ret += oUser.ToString() + "\n";

        ret += "----  FrontCommunityActionLogin  END  ----\n";

        return ret;

    }

}
