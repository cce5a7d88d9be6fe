/*
 * Two-element list holding a label and then a number, with both values also kept in public fields.
 */
package com.evverex.voting.Core;

import java.util.ArrayList;

class HICustomColumnElem extends ArrayList<Object> {

    public String mStr;
    public Number mNr;

    HICustomColumnElem(String s, Number n) {
        this.mStr = s;
        this.mNr = n;

        this.add(s);
        this.add(n);
    }
}
