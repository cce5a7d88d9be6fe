// Stand-in for Highcharts (Android charts): the chart block of the options (background colour,
// type, plot border width, plot shadow), kept as given.
package com.highsoft.highcharts.common.a;

import com.highsoft.highcharts.common.b;

public class v {
    private b backgroundColor;
    private String type;
    private Number plotBorderWidth;
    private Boolean plotShadow;

    public void a(b backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void a(String type) {
        this.type = type;
    }

    public void a(Number plotBorderWidth) {
        this.plotBorderWidth = plotBorderWidth;
    }

    public void a(Boolean plotShadow) {
        this.plotShadow = plotShadow;
    }
}
