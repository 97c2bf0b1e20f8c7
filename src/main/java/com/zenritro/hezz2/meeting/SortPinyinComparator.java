/*
 * Sorts SortModel by its letters string: "@" comes before all others, "#" after all others, and
 * the rest use String.compareTo.
 */
package com.zenritro.hezz2.meeting;

import java.util.Comparator;

public class SortPinyinComparator implements Comparator<SortModel> {

	 
	public int compare(SortModel o1, SortModel o2) {
		if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@")|| o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#")|| o2.getLetters().equals("@")) { 
            return 1;  
        } else {  
            return o1.getLetters().compareTo(o2.getLetters());  
        } 
	}
}
