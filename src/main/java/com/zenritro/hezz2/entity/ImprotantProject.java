/*
 * Holds two private string fields with no accessors or other methods.
 */
package com.zenritro.hezz2.entity;

public class ImprotantProject {
    //项目数量
    private String projectnum;

    //项目状态
    private String projectstatus;
}
