/*
 * Image reference holding a URL, a pixel width and height defaulting to 0, and an extension
 * string, with a line-by-line dump in ToString.
 */
package com.evverex.voting.Json;

import static com.evverex.voting.Core.AppUtils.formatString;

public class Img {

    public String sUrl = "";
    public long iWidth = 0;
    public long iHeight = 0;
    public String sExt = "";

    public String ToString() {

        String ret = "";

        ret += "----  Img START ----\n";

        ret += formatString("sUrl", sUrl);
        ret += "iWidth : " + iWidth + "\n";
        ret += "iHeight : " + iHeight + "\n";
        ret += formatString("sExt", sExt);

        ret += "----  Img  END ----\n";

        return ret;

    }

}
