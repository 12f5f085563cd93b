package com.selvimex.domain.productfilter;

/**
 * A series chosen in the product filter.
 */
public class SeriesItem {
    private String seriesName;

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }
}
