/*
 * Mutable holder for a text, a parsed MainObject and any payload, starting as an empty string and
 * two nulls; setText is package-private, so only code in this package can set the text.
 */
package com.evverex.voting.Core;

import com.evverex.voting.Json.MainObject;

public class ResultHolder {
    private String text = "";
    private MainObject mainObject = null;
    private Object payload = null;

    void setText(String text) {
        this.text = text;
    }
    public String getText() {
        return text;
    }
    public void setMainObject(MainObject mainObject) {
        this.mainObject = mainObject;
    }
    public MainObject getMainObject() {
        return mainObject;
    }
    public void setPayload(Object payload) {
        this.payload = payload;
    }
    public Object getPayload() {
        return payload;
    }
}
