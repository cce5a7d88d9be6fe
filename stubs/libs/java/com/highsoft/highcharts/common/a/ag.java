// Stand-in for Highcharts (Android charts): the data labels of a series (shown or not, colour,
// format, distance), kept as given.
package com.highsoft.highcharts.common.a;

import com.highsoft.highcharts.common.b;

public class ag {
    private Boolean enabled;
    private b color;
    private String format;
    private Number distance;

    public void a(Boolean enabled) {
        this.enabled = enabled;
    }

    public void a(b color) {
        this.color = color;
    }

    public void a(String format) {
        this.format = format;
    }

    public void a(Number distance) {
        this.distance = distance;
    }
}
