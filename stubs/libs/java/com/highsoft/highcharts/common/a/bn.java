// Stand-in for Highcharts (Android charts): whether the legend is shown, kept as given.
package com.highsoft.highcharts.common.a;

public class bn {
    private Boolean enabled;

    public void a(Boolean enabled) {
        this.enabled = enabled;
    }
}
