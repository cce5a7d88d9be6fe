// Stand-in for Highcharts (Android charts): whether the exporting menu is shown, kept as given.
package com.highsoft.highcharts.common.a;

public class as {
    private Boolean enabled;

    public void a(Boolean enabled) {
        this.enabled = enabled;
    }
}
