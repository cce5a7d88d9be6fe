// Stand-in for Highcharts (Android charts): whether the credits line is shown, kept as given.
package com.highsoft.highcharts.common.a;

public class ab {
    private Boolean enabled;

    public void a(Boolean enabled) {
        this.enabled = enabled;
    }
}
