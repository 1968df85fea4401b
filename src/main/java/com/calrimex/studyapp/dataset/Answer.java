/*
 * A plain holder filled through setters; its fields are also public, so callers may read or write
 * them directly.
 */
package com.calrimex.studyapp.dataset;

/**
 * Data holder for one reviewed question: its text, four options, the right answer and the
 * student's choice. Options are "0" when unused; every value is a String.
 */
public class Answer {

    /**
     * No constructor is declared, so every field is null until its setter runs.
     */
    public String questions;
    public String opt1;
    public String opt2;
    public String opt3;
    public String opt4;
    public String answer;
    public String submitAns;
    public String correctAns;
    public String marksObtained;
    public String selectedAns;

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
     * submitAns, correctAns and marksObtained have setters only. Code that reads them must use the
     * public fields.
     */
    public void setSubmitAns(String submitAns) {
        this.submitAns = submitAns;
    }

    public void setCorrectAns(String correctAns) {
        this.correctAns = correctAns;
    }

    public void setMarksObtained(String marksObtained) {
        this.marksObtained = marksObtained;
    }

    public String getSelectedAns() {
        return selectedAns;
    }

    public void setSelectedAns(String selectedAns) {
        this.selectedAns = selectedAns;
    }
}
