/*
 * Response listing trade records: name, symbol, ticket, side, volume, open and close prices and
 * times, profit, commission, swaps, tp, sl and a comment. Gson fills each field by its exact name,
 * so snake_case names such as open_price must stay as they are.
 */
package com.evnofen.bean;

import java.util.ArrayList;

public class HistoryBean extends BaseBean {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        private String gname;
        private String symbol;
        private String ticket;
        private int cmd; //买入为0，卖出为1
        private double volume;
        private double open_price;
        private double close_price;
        /**
         * Times arrive as strings and are kept unparsed.
         */
        private String open_time;
        private String close_time;
        private double profit;
        private double commission;
        private double swaps; //隔夜费
        private double tp;
        private double sl;
        private String comment;
        private boolean open; //列表中是否展开详情

        public String getGname() {
            return gname;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getTicket() {
            return ticket;
        }

        public int getCmd() {
            return cmd;
        }

        public double getVolume() {
            return volume;
        }

        public double getOpen_price() {
            return open_price;
        }

        public double getClose_price() {
            return close_price;
        }

        public String getOpen_time() {
            return open_time;
        }

        public String getClose_time() {
            return close_time;
        }

        public double getProfit() {
            return profit;
        }

        public double getCommission() {
            return commission;
        }

        public double getSwaps() {
            return swaps;
        }

        public double getTp() {
            return tp;
        }

        public double getSl() {
            return sl;
        }

        public String getComment() {
            return comment;
        }

        public boolean isOpen() {
            return open;
        }

        /**
         * The only setter in the class, so every other field is fixed once parsed; open defaults
         * to false when the JSON has no such key.
         */
        public void setOpen(boolean open) {
            this.open = open;
        }
    }
}
