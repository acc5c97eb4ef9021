package com.lanreVex;

/**
 * Holds column names and their view ids
 */
public final class ColumnHolder {
	/**
	 * Column names
	 */
	String[] names;
	
	/**
	 * Column IDs
	 */
	int[] ids;
	
	private ColumnConfig owner;
	
	protected ColumnHolder(ColumnConfig caller) {
		this.owner = caller;
		this.names = new String[ColumnConfig.CELLS_PER_PAGE];
		this.ids = new int[ColumnConfig.CELLS_PER_PAGE];
	}
}
