/*
 * Serializable record with public fields for one group: its people, contact details and area, the
 * id and title of its inspection, and file strings.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;
import java.util.List;

public class InspectionGroupEntity implements Serializable {
    public String id;
    public String department;
    public String regionName;
    public String area;
    public String groupLeader;
    public String supervisePerson;
    public String contact;
    public String phone;
    public String grouping;
    public String inspectionid;
    public String inspectionTitle;
    public List<String> fileList;
}
