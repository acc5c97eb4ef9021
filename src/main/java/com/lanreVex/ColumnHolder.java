/*
 * Holds the names and ids of one page of cells in two parallel arrays of CELLS_PER_PAGE slots,
 * where names[i] pairs with ids[i].
 */
package com.lanreVex;

/**
 * Holds the names and ids of the trade targets on one page
 */
public final class ColumnHolder {
	/**
	 * Trade target names
	 */
	String[] names;
	
	/**
	 * Trade target IDs
	 */
	int[] ids;
	
	private ColumnConfig owner;
	
	protected ColumnHolder(ColumnConfig caller) {
		this.owner = caller;
		this.names = new String[ColumnConfig.CELLS_PER_PAGE];
		this.ids = new int[ColumnConfig.CELLS_PER_PAGE];
	}
}
