/*
 * Holds one settings row's values, set once in the constructor.
 */
package com.lanreVex;

/**
 * One row of the settings list: its title, its icon and the class name of the screen it opens.
 */
final class SettingItem
{
	final int title;
	final int icon;
	/**
	 * Null for a row that opens no screen.
	 */
	final String className;
	
	SettingItem(int title, int icon, String className)
	{
		this.title = title;
		this.icon = icon;
		this.className = className;
	}
}
