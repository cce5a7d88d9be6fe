// Stand-in for Highcharts (Android charts): the chart subtitle text, kept as given.
package com.highsoft.highcharts.common.a;

public class dg {
    private String text;

    public void a(String text) {
        this.text = text;
    }
}
