/*
 * Holds no state itself; its nested History and History.Detail types carry the rows. Detail is a
 * static class nested inside History, so code names it LearnAll.History.Detail and can create one
 * without any History instance. A Detail's subId can match its header's subId, but nothing here
 * links the two.
 */
package com.calrimex.studyapp.new_comp.model;

/**
 * Groups the types behind the subject-wide Learn list, where each History header is followed by
 * its Detail rows in one flat list.
 */
public class LearnAll {

    /**
     * A subject header row.
     */
    public static class History {

        /**
         * subId has a setter but no getter, so once set it cannot be read back through this class.
         */
        private String subId;
        private String subName;

        public void setSubId(String subId) {
            this.subId = subId;
        }

        public String getSubName() {
            return subName;
        }

        public void setSubName(String subName) {
            this.subName = subName;
        }

        /**
         * One chapter of the subject with its viewed and total topic counts, both as strings.
         */
        public static class Detail {

            private String totalViews;
            private String chapterTitle;
            private String chId;
            private String subId;
            /**
             * totalViews and totalTopics are separate Strings; a caller that works out progress
             * must parse both and handle a total of zero itself.
             */
            private String totalTopics;

            public String getTotalViews() {
                return totalViews;
            }

            public void setTotalViews(String totalViews) {
                this.totalViews = totalViews;
            }

            public String getChapterTitle() {
                return chapterTitle;
            }

            public void setChapterTitle(String chapterTitle) {
                this.chapterTitle = chapterTitle;
            }

            public String getChId() {
                return chId;
            }

            public void setChId(String chId) {
                this.chId = chId;
            }

            public void setSubId(String subId) {
                this.subId = subId;
            }

            public String getTotalTopics() {
                return totalTopics;
            }

            public void setTotalTopics(String totalTopics) {
                this.totalTopics = totalTopics;
            }
        }
    }
}
