/*
 * Holds one answered question as the answer screen shows it: the option texts, the correct option
 * key, the student's chosen key and the scoring values, each stored exactly as set with no checks.
 */
package com.calrimex.studyapp.new_comp.model;

/**
 * One reviewed question with its four options, the correct option key and the one the student
 * chose ("opt1" to "opt4"). An unused option holds "0". Only total is a number.
 */
public class QuestionAns {

    private String questions;
    private String opt1;
    private String opt2;
    private String opt3;
    private String opt4;
    private String answer;
    private String selectedAns;
    /**
     * submitAns, correctAns and marksObtained have setters but no getters, so once set they cannot
     * be read back through this class.
     */
    private String submitAns;
    private String correctAns;
    private String marksObtained;
    /**
     * Being an int, total starts at 0 rather than null when it is never set.
     */
    private int total;

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getOpt1() {
        return opt1;
    }

    public void setOpt1(String opt1) {
        this.opt1 = opt1;
    }

    public String getOpt2() {
        return opt2;
    }

    public void setOpt2(String opt2) {
        this.opt2 = opt2;
    }

    public String getOpt3() {
        return opt3;
    }

    public void setOpt3(String opt3) {
        this.opt3 = opt3;
    }

    public String getOpt4() {
        return opt4;
    }

    public void setOpt4(String opt4) {
        this.opt4 = opt4;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Returned as stored; because both it and getAnswer hold option keys, comparing the two tells
     * whether the chosen option was the correct one.
     */
    public String getSelectedAns() {
        return selectedAns;
    }

    public void setSelectedAns(String selectedAns) {
        this.selectedAns = selectedAns;
    }

    public void setSubmitAns(String submitAns) {
        this.submitAns = submitAns;
    }

    public void setCorrectAns(String correctAns) {
        this.correctAns = correctAns;
    }

    public void setMarksObtained(String marksObtained) {
        this.marksObtained = marksObtained;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
