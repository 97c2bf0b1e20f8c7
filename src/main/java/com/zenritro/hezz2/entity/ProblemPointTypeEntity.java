/*
 * Holds one spot-check problem type with its id, name, deduction type and score, all as strings
 * exactly as received.
 */
package com.zenritro.hezz2.entity;

/**
 * 抽查问题类型及扣分
 */
public class ProblemPointTypeEntity {

    private String problemTypeId;
    private String problemTypeName;
    /**
     * Any value other than "1" is kept as is; this class does not interpret it.
     */
    private String problemDecutionType; // "1" 为固定扣分
    /**
     * Held as a string, so it must be parsed before any score arithmetic, and a parse can fail on
     * non-numeric text.
     */
    private String problemScore;

    public String getProblemTypeId() {
        return problemTypeId;
    }

    public void setProblemTypeId(String problemTypeId) {
        this.problemTypeId = problemTypeId;
    }

    public String getProblemTypeName() {
        return problemTypeName;
    }

    public void setProblemTypeName(String problemTypeName) {
        this.problemTypeName = problemTypeName;
    }

    public String getProblemDecutionType() {
        return problemDecutionType;
    }

    public void setProblemDecutionType(String problemDecutionType) {
        this.problemDecutionType = problemDecutionType;
    }

    public String getProblemScore() {
        return problemScore;
    }

    public void setProblemScore(String problemScore) {
        this.problemScore = problemScore;
    }
}
