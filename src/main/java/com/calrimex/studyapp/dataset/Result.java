/*
 * Holds one test result as public String fields with getter and setter pairs. It stores scored and
 * total marks, duration, question count, the appearedOn text, two ids, and the ri, un and wr
 * values. No arithmetic or parsing happens here, so a caller must build any fraction or percentage
 * from these strings itself.
 */
package com.calrimex.studyapp.dataset;

public class Result {

    /**
     * Marks are text, so a caller computing a percentage has to parse both scoredMarks and
     * totalMarks and guard against a zero or missing total.
     */
    public String scoredMarks;
    public String appearedOn;
    public String unikTestId;
    public String totalMarks;
    public String duration;
    public String totalQuestion;
    public String ri;
    public String un;
    public String wr;
    public String studentReqTestId;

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

    public String getRi() {
        return ri;
    }

    public void setRi(String ri) {
        this.ri = ri;
    }

    public String getUn() {
        return un;
    }

    public void setUn(String un) {
        this.un = un;
    }

    public String getWr() {
        return wr;
    }

    public void setWr(String wr) {
        this.wr = wr;
    }

    public String getStudentReqTestId() {
        return studentReqTestId;
    }

    public void setStudentReqTestId(String studentReqTestId) {
        this.studentReqTestId = studentReqTestId;
    }
}
