package com.lanreVex;

/**
 * Number entry boundaries
 */
public final class NumberLimits {
	/**
	 * The upper limit of number entry
	 */
	public static double MAX_VALUE = 999999999999.99;
	
	/**
	 * The lower limit of number entry
	 */
	public static double MIN_VALUE = -999999999999.99;
}
