package com.lanreVex.widget;

/**
 * 一段连续的数字区间.
 */
public final class NumberRange
{
    /** start. */
    private int start;

    /** count. */
    private int count;

    /**
     * constructor.
     * 
     * @param start
     *            start
     * @param count
     *            count
     */
    public NumberRange(final int start, final int count)
    {
        this.start = start;
        this.count = count;
    }

    /**
     * getStart. 这里要注意，不是size，是从0开始的
     * 
     * @return start
     */
    public int getStart()
    {
        return start;
    }

    /**
     * 判断位置时候有效（是否被占据）.
     * 
     * @param index
     *            索引
     * @return 是否占了
     */
    public boolean contains(final int index)
    {
        // Both ends are inclusive: start 3 with count 2 contains 3 and 4.
        return index >= start && index <= getEnd();
    }

    /**
     * getEnd.
     * 
     * @return end
     */
    public int getEnd()
    {
        // Last occupied index. With count 0 it is start - 1, so contains is false for every index.
        return start + count - 1;
    }

    /**
     * getCount.
     * 
     * @return count
     */
    public int getCount()
    {
        return count;
    }

}
