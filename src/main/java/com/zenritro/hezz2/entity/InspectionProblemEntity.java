/*
 * Serializable record of one inspection problem, with public fields for its state code, type,
 * content, location, string coordinates and linked files.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;

public class InspectionProblemEntity implements Serializable {
    public String id;
    public String title;
    public String revierName;
    public int dealState;
    public String problemType;
    public String problemContent;
    public String location;
    public String area;
    public String pdfUrl;
    public String accessoryUrl;
    public String latitude;
    public String longitude;
    public String inspectionid;

}
