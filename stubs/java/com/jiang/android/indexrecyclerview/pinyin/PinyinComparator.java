/*
 * Stand-in for IndexRecyclerView (com.jiang.android), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package com.jiang.android.indexrecyclerview.pinyin;

import com.jiang.android.indexrecyclerview.model.ContactModel;

import java.util.Comparator;

/**
 * Orders contacts by their index letter, with "#" after Z.
 */
public class PinyinComparator implements Comparator<ContactModel.MembersEntity> {

    @Override
    public int compare(ContactModel.MembersEntity o1, ContactModel.MembersEntity o2) {
        String a = o1.getSortLetters(), b = o2.getSortLetters();
        boolean aOther = "#".equals(a), bOther = "#".equals(b);
        if (aOther || bOther) {
            return aOther == bOther ? 0 : (aOther ? 1 : -1);
        }
        return a.compareTo(b);
    }
}
