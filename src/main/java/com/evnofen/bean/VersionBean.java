/*
 * Wraps a version-check response whose data holds an integer version code, a url and a
 * forcedUpgrade flag, all with plain accessors.
 */
package com.evnofen.bean;

public class VersionBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each Data is tied to a VersionBean. When never set, forcedUpgrade
     * reads false, the code reads 0 and url is null.
     */
    public class Data {

        private int verison_code;
        private String url;
        private boolean forcedUpgrade;

        public boolean isForcedUpgrade() {
            return forcedUpgrade;
        }

        public void setForcedUpgrade(boolean forcedUpgrade) {
            this.forcedUpgrade = forcedUpgrade;
        }

        public int getVerison_code() {
            return verison_code;
        }

        public void setVerison_code(int verison_code) {
            this.verison_code = verison_code;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
