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
		this.names = new String[ColumnConfig.COLUMN_COUNT];
		this.ids = new int[ColumnConfig.COLUMN_COUNT];
	}
}
