package com.yf.smblib.domain.chartModel;

/**
 * Base of the chart models. It holds no state of its own, so at this level two models are equal
 * when they are of the same class; subclasses add their own fields to the comparison.
 */
public abstract class SmbChartModel {

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
