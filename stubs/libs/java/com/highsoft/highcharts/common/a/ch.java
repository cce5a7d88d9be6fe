// Stand-in for Highcharts (Android charts): a pie series and the pie plot options (type, point
// selection, cursor, data labels), kept as given.
package com.highsoft.highcharts.common.a;

public class ch extends da {
    private String type;
    private Boolean allowPointSelect;
    private String cursor;
    private ag dataLabels;

    public void a(String type) {
        this.type = type;
    }

    public void a(Boolean allowPointSelect) {
        this.allowPointSelect = allowPointSelect;
    }

    public void b(String cursor) {
        this.cursor = cursor;
    }

    public void a(ag dataLabels) {
        this.dataLabels = dataLabels;
    }

    public ag c() {
        return dataLabels;
    }
}
