/*
 * Holds the names and ids for one page of main type cells, sized to
 * ChooseMainTypeAdapter.cellsPerPage.
 */
package com.lanreVex;

/**
 * Holds the names and ids of the main types on one page
 */
public final class ChoiceHolder {
	/**
	 * Main type names
	 */
	String[] names;
	
	/**
	 * Main type IDs
	 */
	int[] ids;
	
	private ChooseMainTypeAdapter owner;
	
	protected ChoiceHolder(ChooseMainTypeAdapter caller) {
		this.owner = caller;
		// Slots not filled from the data keep null names and zero ids.
		this.names = new String[ChooseMainTypeAdapter.cellsPerPage];
		this.ids = new int[ChooseMainTypeAdapter.cellsPerPage];
	}
}
