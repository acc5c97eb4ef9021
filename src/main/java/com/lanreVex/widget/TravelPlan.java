/*
 * Plain data holder for one plan page, with no logic of its own; its fields are set and read
 * elsewhere in the package, and the adapter it belongs to is fixed at construction.
 */
package com.lanreVex.widget;

/**
 * 首页Wheel上一页显示的出差方案.
 */
final class TravelPlan
{
    /** 所属的适配器. */
    private TravelPlanAdapter adapter;

    /** 开始日期（yyyyMMdd）. */
    long startYmd;

    /** 结束日期（yyyyMMdd）. */
    long endYmd;

    /** 预算. */
    long budget;

    /** 支出. */
    long money;

    /** 名称. */
    String name;

    /** 目的地. */
    String destination;

    /**
     * TravelPlan.
     * 
     * @param adapter
     *            所属的适配器
     */
    TravelPlan(final TravelPlanAdapter adapter)
    {
        this.adapter = adapter;
    }
}
