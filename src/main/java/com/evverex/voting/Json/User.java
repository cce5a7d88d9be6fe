/*
 * Stores a user's id, mail, name and signup password; being Serializable lets Java serialization
 * write it, and ToString prints id, mail and name but not the password.
 */
package com.evverex.voting.Json;

import com.evverex.voting.Core.AppUtils;

import java.io.Serializable;

public class User implements Serializable {

    public long id = 0;
    public String mail = "";
    public String name = "";
    public String signup_password = "";


    public String ToString() {
        String msg = "";
        msg += "----  User START ----\n";
        msg += "id : " + id + "\n";
        msg += AppUtils.formatString("mail", mail);
        msg += AppUtils.formatString("name", name);
        msg += "----  User  END  ----\n";
        return msg;
    }
}
