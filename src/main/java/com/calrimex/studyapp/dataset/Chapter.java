/*
 * Holds one chapter record as public String fields with matching getter and setter pairs, and does
 * no checking or conversion of its own. Ids, names, an image reference and the topic, exercise and
 * test counts are all kept as text. A caller that needs a number must parse it and handle null or
 * non-numeric values itself. Because the fields are public, code can also read or write them
 * directly without the accessors.
 */
package com.calrimex.studyapp.dataset;

public class Chapter {

    public String chapterTitle;
    public String chapterId;
    public String subId;
    public String subName;
    public String video;
    /**
     * Unlike the other fields this one is capitalised; getExercise and setExercise use it, and
     * setExercise needs no "this." because its parameter name differs in case.
     */
    public String Exercise;
    public String test;
    public String state;
    public String stdId;
    public String bgImg;
    /**
     * The counts are strings, so comparing them as text orders them wrongly, e.g. "10" sorts
     * before "9".
     */
    public String topicCount;
    public String exerciseCount;
    public String testCount;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getExercise() {
        return Exercise;
    }

    public void setExercise(String exercise) {
        Exercise = exercise;
    }

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStdId() {
        return stdId;
    }

    public void setStdId(String stdId) {
        this.stdId = stdId;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(String topicCount) {
        this.topicCount = topicCount;
    }

    public String getExerciseCount() {
        return exerciseCount;
    }

    public void setExerciseCount(String exerciseCount) {
        this.exerciseCount = exerciseCount;
    }

    public String getTestCount() {
        return testCount;
    }

    public void setTestCount(String testCount) {
        this.testCount = testCount;
    }
}
