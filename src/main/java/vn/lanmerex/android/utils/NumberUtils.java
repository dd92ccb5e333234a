/*
 * Parses integers with a zero fallback and maps month numbers to names from a string-array
 * resource.
 */
package vn.lanmerex.android.utils;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;

import vn.lanmerex.escope.R;

public class NumberUtils {

	public static LinkedHashMap<Integer, String> monthStringArray = null;
	
	public static int getInteger(String str)
	{
		int i = 0;
		try{
			i = Integer.parseInt(str);
			return i;
		}
		catch(Exception er){
			er.printStackTrace();
		}
		// Unparsable or null input returns 0, which callers cannot tell apart from a parsed 0.
		return i;
	}

	public static String getMonthString(int month, Context context){
		Log.w("month of get String", "" + month);
		// The map is built once from the first caller's resources, keyed 1 to n; a month outside
		// that range returns null.
		if(monthStringArray == null){
			monthStringArray = new LinkedHashMap<Integer, String>();
			String[] monthStrings = context.getResources().getStringArray(R.array.array_month_vietnam);
			for(int i=0; i<monthStrings.length; i++){
				monthStringArray.put(i+1, monthStrings[i]);
			}	
		}
		
		return monthStringArray.get(month);
	}
	
}
