/*
 * Holds one chapter test's server values as Strings, each stored exactly as set, plus the expanded
 * flag that only the list UI changes. Fields are public, so callers may use them directly or
 * through the accessors, and no accessor parses, trims or validates.
 */
package com.calrimex.studyapp.dataset;

/**
 * Data holder for one chapter test as listed in TestFragment. Counts, marks and the duration
 * are Strings, so callers parse them themselves.
 */
public class Test {

    /**
     * chTestId identifies the test and chapterId the chapter it belongs to; both are compared as
     * Strings, so "07" and "7" count as different values.
     */
    public String chTestId;
    public String chapterId;
    public String chTestName;
    public String description;
    /**
     * validFrom and validTo are stored unparsed, with no check that one comes before the other.
     */
    public String validFrom;
    public String validTo;
    public String instruction;
    public String duration;
    public String testType;
    public String status;
    /**
     * marks and negativeMarks are separate Strings; nothing here combines them into a score.
     */
    public String marks;
    public String negativeMarks;
    public String totalQuestion;
    public String createdOn;
    public String createdBy;
    public String attempt;
    /**
     * Whether the row's menu is open in TestAdapter. Starts closed and is not part of the server
     * data.
     */
    public boolean expanded;

    public String getChTestId() {
        return chTestId;
    }

    public void setChTestId(String chTestId) {
        this.chTestId = chTestId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChTestName() {
        return chTestName;
    }

    public void setChTestName(String chTestName) {
        this.chTestName = chTestName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    /**
     * Returned as stored; a caller that builds a timer from it must parse it and handle text that
     * is not a number.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public void setNegativeMarks(String negativeMarks) {
        this.negativeMarks = negativeMarks;
    }

    public String getTotalQuestion() {
        return totalQuestion;
    }

    public void setTotalQuestion(String totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    /**
     * createdOn and createdBy have setters only, so reads of them go through the public fields.
     */
    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getAttempt() {
        return attempt;
    }

    public void setAttempt(String attempt) {
        this.attempt = attempt;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
