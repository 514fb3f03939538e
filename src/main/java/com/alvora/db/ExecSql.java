/*
 * Groups two static table operations, one taking a table name and one taking an Activity.
 */
package com.alvora.db;

import android.app.Activity;

public class ExecSql {
	

	public static void TAB_add(String tab)
	{
	}
	
	public static void TAB_select(Activity activity)
	{
	}	
}
