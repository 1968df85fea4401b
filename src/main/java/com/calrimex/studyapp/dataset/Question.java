/*
 * Carries one test question between the server data and the screens as plain Strings, with no
 * parsing, defaults or checks: each setter stores its argument as given and each getter returns
 * the field unchanged. Every field is public, so code can also read or write a field directly,
 * bypassing the accessors, and a value set either way is the one both see.
 */
package com.calrimex.studyapp.dataset;

/**
 * Data holder for one test question. Options are "0" when unused, and duration must be a whole
 * number because TestFragment parses it for the timer.
 */
public class Question {

    /**
     * This field, like aquest, answer, level, image, type, displayOrder and opt, has a setter but
     * no getter, so reads of it go through the public field.
     */
    public String chTestQuestionId;
    public String chTestId;
    public String questionId;
    public String aquest;
    public String opt1;
    public String opt2;
    public String opt3;
    public String opt4;
    public String answer;
    public String level;
    public String image;
    public String type;
    public String displayOrder;
    public String unikid;
    /**
     * opt and questions are fields of their own beside opt1 to opt4 and aquest; setting one never
     * changes the other.
     */
    public String opt;
    public String questions;
    public String duration;

    public void setChTestQuestionId(String chTestQuestionId) {
        this.chTestQuestionId = chTestQuestionId;
    }

    public String getChTestId() {
        return chTestId;
    }

    public void setChTestId(String chTestId) {
        this.chTestId = chTestId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setAquest(String aquest) {
        this.aquest = aquest;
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

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getUnikid() {
        return unikid;
    }

    public void setUnikid(String unikid) {
        this.unikid = unikid;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Nothing here checks the format, so a value that is not a whole number is accepted and stored
     * as is.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }
}
