/*
 * Exposes three fixed groups of integer ids as public static arrays that are read by index.
 */
package com.lanreVex;

/**
 * The resource ID holder
 */
public final class ResourceIds {
	/**
	 * final fixes only the array reference; any caller can still overwrite its elements.
	 */
	final public static int[] groupIds={
		2130771975,
		2130771976,
		2130771977,
		2130771978,
		2130771979,
		2130771980,
		2130771981,
	};
	
	final public static int[] itemIds={
      2130771974,
	};
	
	final public static int[] extraIds={
      2130771968,
      2130771969,
      2130771970,
      2130771971,
      2130771972,
      2130771973,
	};	
}
