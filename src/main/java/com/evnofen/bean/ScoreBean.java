/*
 * Response listing score entries, each with type, comment, creation date and score, all kept as
 * strings.
 */
package com.evnofen.bean;

import java.util.ArrayList;

public class ScoreBean extends BaseBean {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        private String type;
        private String comment;
        private String createDate;
        /**
         * score is a string, not a number, and is returned exactly as parsed.
         */
        private String score;

        public String getType() {
            return type;
        }

        public String getComment() {
            return comment;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getScore() {
            return score;
        }
    }
}
