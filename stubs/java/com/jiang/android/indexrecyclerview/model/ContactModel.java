/*
 * Stand-in for IndexRecyclerView (com.jiang.android), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package com.jiang.android.indexrecyclerview.model;

/**
 * Holder of the contact rows the index list shows.
 */
public class ContactModel {

    public static class MembersEntity {
        private String id;
        private String username;
        private String profession;
        private String sortLetters;
        private boolean select;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getProfession() {
            return profession;
        }

        public void setProfession(String profession) {
            this.profession = profession;
        }

        /** The index letter, A to Z or "#". */
        public String getSortLetters() {
            return sortLetters;
        }

        public void setSortLetters(String sortLetters) {
            this.sortLetters = sortLetters;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
