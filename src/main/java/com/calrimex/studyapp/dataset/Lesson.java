/*
 * Exercise inherits these fields and setters unchanged, so a change here changes both types.
 */
package com.calrimex.studyapp.dataset;

/**
 * Data holder for one topic video of a chapter. All fields are Strings; topicId is also read
 * directly by the fragments.
 */
public class Lesson {

    /**
     * Only topicName and videoUrl have getters. The other fields are read through their public
     * declarations, and null means the setter was never called.
     */
    public String topicId;
    public String subId;
    public String chapterId;
    public String topicName;
    public String videoUrl;
    public String imgUrl;
    public String chapterTitle;
    /**
     * video and videoUrl are separate fields, each set only by its own setter.
     */
    public String video;
    public String subName;

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }
}
