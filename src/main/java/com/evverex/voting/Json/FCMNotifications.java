/*
 * Firebase notification payload with a title, body, sound and vibrate setting, and a ToString that
 * dumps each of them through AppUtils.formatString.
 */
package com.evverex.voting.Json;

import com.evverex.voting.Core.AppUtils;

/**
 * Contract of client - Notifications Firebase
 */
public class FCMNotifications {

    public String title = "";
    public String body = "";
    public String sound = "";
    public String vibrate = "";

    /**
     * Stores the arguments as given, so a null passed in replaces the empty-string default.
     */
    public FCMNotifications(String title, String body, String sound, String vibrate) {

        this.title = title;
        this.body = body;
        this.sound = sound;
        this.vibrate = vibrate;

    }

    /**
     * Keeps the empty-string defaults, so an instance can be created first and then filled field
     * by field, for example by a JSON parser.
     */
    public FCMNotifications() { }

    public String ToString() {

        String ret = "";

        ret += "----  FCMNotifications START ----\n";

        ret += AppUtils.formatString("title", title);
        ret += AppUtils.formatString("body", body);
        ret += AppUtils.formatString("sound", sound);
        ret += AppUtils.formatString("vibrate", vibrate);

        ret += "----  FCMNotifications  END  ----\n";

        return ret;

    }

}
