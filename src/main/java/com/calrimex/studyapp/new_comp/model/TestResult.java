/*
 * Holds one test result: scored and total marks, question and attempted counts, right, wrong and
 * skipped counts, an appeared-on value, a duration, two ids, plus a map for extra named values.
 * Every value is a String, so the caller must parse before doing numeric work such as a score
 * percentage. A field that is never set stays null.
 */
package com.calrimex.studyapp.new_comp.model;

import java.util.HashMap;
import java.util.Map;

public class TestResult {

    private String attempted;
    private String scoredMarks;
    /**
     * Kept as plain text; this class fixes no date format.
     */
    private String appearedOn;
    /**
     * The two ids are stored separately and nothing in this class relates them.
     */
    private String unikTestId;
    private String studentReqTestId;
    private String totalMarks;
    /**
     * No unit or format is fixed here; the value is stored as given.
     */
    private String duration;
    private String totalQuestion;
    /**
     * Nothing here checks that right, wrong and skipped add up to attempted or totalQuestion. Any
     * such consistency has to come from where the values are set.
     */
    private String right;
    private String wrong;
    private String skipped;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getAttempted() {
        return attempted;
    }

    public void setAttempted(String attempted) {
        this.attempted = attempted;
    }

    public String getScoredMarks() {
        return scoredMarks;
    }

    public void setScoredMarks(String scoredMarks) {
        this.scoredMarks = scoredMarks;
    }

    public String getAppearedOn() {
        return appearedOn;
    }

    public void setAppearedOn(String appearedOn) {
        this.appearedOn = appearedOn;
    }

    public String getUnikTestId() {
        return unikTestId;
    }

    public void setUnikTestId(String unikTestId) {
        this.unikTestId = unikTestId;
    }

    public String getStudentReqTestId() {
        return studentReqTestId;
    }

    public void setStudentReqTestId(String studentReqTestId) {
        this.studentReqTestId = studentReqTestId;
    }

    public String getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(String totalMarks) {
        this.totalMarks = totalMarks;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTotalQuestion() {
        return totalQuestion;
    }

    public void setTotalQuestion(String totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getWrong() {
        return wrong;
    }

    public void setWrong(String wrong) {
        this.wrong = wrong;
    }

    public String getSkipped() {
        return skipped;
    }

    public void setSkipped(String skipped) {
        this.skipped = skipped;
    }

    /**
     * The map is returned directly, so edits a caller makes go into this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
