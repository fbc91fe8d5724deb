/*
 * Profile response that UserUtils also stores whole as JSON and reads back, so field names serve
 * both as server keys and as the saved format. Renaming a field loses that value in profiles saved
 * earlier.
 */
package com.evnofen.bean;

import java.math.BigDecimal;

public class UserInfoBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private BigDecimal margin;
        private BigDecimal balance;
        private String name;
        private String login;
        private String score; //积分
        private String handPass; //手势密码
        /**
         * leverage is an int, while score and handPass are strings.
         */
        private int leverage;
        private String phone;

        public BigDecimal getMargin() {
            return margin;
        }

        public BigDecimal getBalance() {
            return balance;
        }

        public String getName() {
            return name;
        }

        public String getLogin() {
            return login;
        }

        public String getScore() {
            return score;
        }

        public String getHandPass() {
            return handPass;
        }

        public int getLeverage() {
            return leverage;
        }

        public String getPhone() {
            return phone;
        }
    }
}
