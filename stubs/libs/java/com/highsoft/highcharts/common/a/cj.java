// Stand-in for Highcharts (Android charts): the plot options, holding the options of pie series.
package com.highsoft.highcharts.common.a;

public class cj {
    private ch pie;

    public void a(ch pie) {
        this.pie = pie;
    }

    public ch b() {
        return pie;
    }
}
