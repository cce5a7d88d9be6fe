// Stand-in for Highcharts (Android charts): the tooltip (the format of a point's line), kept as
// given.
package com.highsoft.highcharts.common.a;

public class dn {
    private String pointFormat;

    public void a(String pointFormat) {
        this.pointFormat = pointFormat;
    }
}
