/*
 * Holds one entry that ties a topic to its chapter and subject, along with a subject image
 * reference and a date-time text. The values are public String fields with getter and setter
 * pairs, and nothing here checks or converts them.
 */
package com.calrimex.studyapp.dataset;

public class Recent {

    public String chapterTitle;
    public String topicId;
    public String topicName;
    public String subName;
    /**
     * Kept as raw text in whatever format the code that fills this object supplies; any parsing of
     * it happens elsewhere.
     */
    public String dateTime;
    public String chapterId;
    public String subjectImages;

    public String getSubjectImages() {
        return subjectImages;
    }

    public void setSubjectImages(String subjectImages) {
        this.subjectImages = subjectImages;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
