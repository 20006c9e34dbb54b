/*
 * Plain pair of strings for one displayed statistic.
 */
package com.wellaren.model;

/** One row of the statistics card. */
public final class StatisticItem {
    public String label;
    public String value;
}
