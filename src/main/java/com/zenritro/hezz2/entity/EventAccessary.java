/*
 * Groups the attachments of one event into two lists, one for before and one for after, with each
 * attachment described by the nested Accessory holder. Both lists start null and are set and read
 * as whole references; nothing here fills, copies or checks them.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

public class EventAccessary {
    private List<Accessory> beforeAccessory;
    private List<Accessory> afterAccessory;

    public List<Accessory> getBeforeAccessory() {
        return beforeAccessory;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getBeforeAccessory; null is accepted and returned unchanged, and setAfterAccessory behaves
     * the same way.
     */
    public void setBeforeAccessory(List<Accessory> beforeast) {
        this.beforeAccessory = beforeast;
    }

    public List<Accessory> getAfterAccessory() {
        return afterAccessory;
    }

    public void setAfterAccessory(List<Accessory> afterast) {
        this.afterAccessory = afterast;
    }

    /**
     * One attachment record: its own id, the attachment's id, name, numeric type and url, a
     * creation time, and the eventid, eventstatus and tacheid that tie it to an event. All fields
     * are plain strings except accessorytype, and nothing checks the url or the type value.
     */
    public static class Accessory {

        private String id;
        private String accessoryid;
        private String accessoryname;
        private int accessorytype;
        private String accessoryurl;
        private String createtime;
        private String eventid;
        private String eventstatus;
        private String tacheid;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAccessoryid() {
            return accessoryid;
        }

        public void setAccessoryid(String accessoryid) {
            this.accessoryid = accessoryid;
        }

        public String getAccessoryname() {
            return accessoryname;
        }

        public void setAccessoryname(String accessoryname) {
            this.accessoryname = accessoryname;
        }

        public int getAccessorytype() {
            return accessorytype;
        }

        public void setAccessorytype(int accessorytype) {
            this.accessorytype = accessorytype;
        }

        public String getAccessoryurl() {
            return accessoryurl;
        }

        public void setAccessoryurl(String accessoryurl) {
            this.accessoryurl = accessoryurl;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getEventid() {
            return eventid;
        }

        public void setEventid(String eventid) {
            this.eventid = eventid;
        }

        public String getEventstatus() {
            return eventstatus;
        }

        public void setEventstatus(String eventstatus) {
            this.eventstatus = eventstatus;
        }

        public String getTacheid() {
            return tacheid;
        }

        public void setTacheid(String tacheid) {
            this.tacheid = tacheid;
        }
    }
}
