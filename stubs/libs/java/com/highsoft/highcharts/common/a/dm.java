// Stand-in for Highcharts (Android charts): the chart title (text and vertical alignment), kept as
// given.
package com.highsoft.highcharts.common.a;

public class dm {
    private String text;
    private String verticalAlign;

    public void b(String text) {
        this.text = text;
    }

    public void a(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }
}
