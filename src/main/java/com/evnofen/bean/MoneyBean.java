/*
 * Response listing money records, each with a comment, an open_time string, a profit amount and a
 * state string.
 */
package com.evnofen.bean;

import java.util.ArrayList;

public class MoneyBean extends BaseBean {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        private String comment; //Deposit 为入金
        private String open_time;
        private double profit;
        /**
         * state stays a raw string; its values are not interpreted here.
         */
        private String state;

        public String getComment() {
            return comment;
        }

        public String getOpen_time() {
            return open_time;
        }

        public double getProfit() {
            return profit;
        }

        public String getState() {
            return state;
        }
    }
}
