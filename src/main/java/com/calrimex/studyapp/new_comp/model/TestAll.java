/*
 * Holds no state itself; its nested History and History.Detail types carry the header and chapter
 * rows. Detail is a static class nested in History, so it is named TestAll.History.Detail and
 * needs no History instance to exist. Nothing in these types links a Detail to its header; only
 * their position in the list does.
 */
package com.calrimex.studyapp.new_comp.model;

/**
 * Groups the types behind the subject-wide Test list, where each History header is followed by
 * its Detail rows in one flat list.
 */
public class TestAll {

    /**
     * A subject header row.
     */
    public static class History {

        /**
         * subId can be set but cannot be read back through this class.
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
         * One chapter of the subject with its attempted and total test counts, both as strings.
         * toatlTest keeps the spelling of the server's key.
         */
        public static class Detail {

            private String toatlTest;
            private String chapterTitle;
            private String chTestId;
            private String chapterId;
            /**
             * attempted and toatlTest are independent Strings; nothing stops attempted from
             * exceeding the total, and a caller must parse both.
             */
            private String attempted;

            public String getToatlTest() {
                return toatlTest;
            }

            public void setToatlTest(String toatlTest) {
                this.toatlTest = toatlTest;
            }

            public String getChapterTitle() {
                return chapterTitle;
            }

            public void setChapterTitle(String chapterTitle) {
                this.chapterTitle = chapterTitle;
            }

            /**
             * chTestId has a setter only, like the header's subId.
             */
            public void setChTestId(String chTestId) {
                this.chTestId = chTestId;
            }

            public String getChapterId() {
                return chapterId;
            }

            public void setChapterId(String chapterId) {
                this.chapterId = chapterId;
            }

            public String getAttempted() {
                return attempted;
            }

            public void setAttempted(String attempted) {
                this.attempted = attempted;
            }
        }
    }
}
