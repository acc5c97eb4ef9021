/*
 * Holds one page's item names and values as two parallel arrays sized to
 * SubTypePagerAdapter.itemsPerPage, where index i of names matches index i of values, together
 * with the adapter that owns them.
 */
package com.lanreVex;

/**
 * 用于容纳页面项名字和页面项值的
 */
public final class ArrayHolder {
    
    /**
     * 所属的适配器  
     */
    private SubTypePagerAdapter adp;
    
    /**
     * 名字
     * 长度为SubTypePagerAdapter.itemsPerPage
     */
    String[] names;
    
    /**
     * 页面项的值
     * 长度为SubTypePagerAdapter.itemsPerPage
     */
    int[] values;
    
    /**
     * 构造函数  
     * @param adp 所属的适配器 
     */
    protected ArrayHolder(SubTypePagerAdapter adp) {
        this.adp = adp;
        
        this.names = new String[SubTypePagerAdapter.itemsPerPage];
        this.values = new int[SubTypePagerAdapter.itemsPerPage];
    }   
}
