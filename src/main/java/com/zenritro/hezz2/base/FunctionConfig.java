/*
 * Holds process-wide lists of function names and drawable ids for the main pager and event
 * manager, which start empty. MainPager and DailyManager are empty nested classes.
 */
package com.zenritro.hezz2.base;

import java.util.ArrayList;
import java.util.List;

public class FunctionConfig {
	
	public static List<String> mainPagerFunctionName = new ArrayList<String>();
	public static List<Integer> mainPagerFunctionDrawable = new ArrayList<Integer>();
	
	public static class MainPager{

	}
	
	public static class DailyManager{
		
	}

	public static List<String> eventManagerFunctionName = new ArrayList<String>();
	public static List<Integer> eventManagerFunctionDrawable = new ArrayList<Integer>();
}
