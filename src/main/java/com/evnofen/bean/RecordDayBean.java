/*
 * Response listing one record per date. Every amount is a string, so any arithmetic needs parsing
 * first.
 */
package com.evnofen.bean;

import java.util.List;

public class RecordDayBean extends BaseBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String date;
        private String profit; //盈亏
        private String init; //初期资金
        private String dw; //出入金
        /**
         * comssion matches its JSON key letter for letter; correcting the spelling here would
         * leave the value null.
         */
        private String comssion; //手续费
        private String shopping; //商城消费
        private String end; //期末资金

        public String getDate() {
            return date;
        }

        public String getProfit() {
            return profit;
        }

        public String getInit() {
            return init;
        }

        public String getDw() {
            return dw;
        }

        public String getComssion() {
            return comssion;
        }

        public String getShopping() {
            return shopping;
        }

        public String getEnd() {
            return end;
        }
    }
}
