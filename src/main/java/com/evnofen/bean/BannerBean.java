/*
 * Response listing entries that each hold just a picture string, plus the inherited code and msg.
 */
package com.evnofen.bean;

import java.util.List;

public class BannerBean extends BaseBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String pic;

        public String getPic() {
            return pic;
        }
    }
}
