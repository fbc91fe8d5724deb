/*
 * Response listing news items with title, HTML content, creation date and picture.
 */
package com.evnofen.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewListBean extends BaseBean {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    /**
     * Serializable so a single item can travel in an Intent extra to NewsDetailActivity.
     */
    public static class Data implements Serializable {
        private String title;
        /**
         * Spelled to match the JSON key, since Gson maps by field name.
         */
        private String manuscripContent;
        private String createDate;
        private String pic;

        public String getTitle() {
            return title;
        }

        public String getManuscripContent() {
            return manuscripContent;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getPic() {
            return pic;
        }
    }
}
