/*
 * Contact entry for a list grouped by initial letters. Id, name and grouping letters are fixed at
 * construction, and only the selection flag can change.
 */
package com.zenritro.hezz2.meeting;

/**
 * 按拼音首字母分组的联系人
 */
public class SortModel {

    private String id;
    private String name;
    private String letters;
    /**
     * Starts false and is the only field with a setter.
     */
    private boolean selact;

    public SortModel(String id, String name, String letters) {
        this.id = id;
        this.name = name;
        this.letters = letters;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLetters() {
        return letters;
    }

    public boolean isSelact() {
        return selact;
    }

    public void setSelact(boolean selact) {
        this.selact = selact;
    }
}
