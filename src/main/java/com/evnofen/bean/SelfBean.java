/*
 * Models a response whose data is a list of Data records. Each record carries a command code,
 * symbol, open and close times and prices, volume, sl and tp, step, margin, ask, tolerance,
 * ticket, profit, commission, and a group id and name. Margin, ask, profit, commission, step and
 * tolerance are BigDecimal, while prices, volume, sl and tp are double, so arithmetic that mixes
 * them needs an explicit conversion. Both the outer bean and Data implement Serializable, so they
 * can be written with Java serialization.
 */
package com.evnofen.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class SelfBean extends BaseBean implements Serializable {

    /**
     * Null until set. getData returns this same list, so a caller that edits the result changes
     * the bean.
     */
    private ArrayList<Data> data;
    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * Data is a non-static inner class, so each instance keeps a hidden reference to its SelfBean.
     * Serializing a Data therefore also writes that outer bean and its whole list, and a Data
     * can't be built without an outer instance.
     */
    public class Data implements Serializable {
        /**
         * The int and double fields read 0 when never set, which looks the same as an explicit 0.
         */
        private int cmd;
        private String close_time;
        private String symbol;

        private double volume;
        private String gid;
        private int measure;

        private double sl;
        private double tp;
        private int place;
        /**
         * The BigDecimal fields stay null until set, unlike their primitive neighbours, so check
         * them before calling add or compareTo.
         */
        private BigDecimal step;

        private BigDecimal margin;

        private BigDecimal ask;

        public BigDecimal getTolerance() {
            return tolerance;
        }

        public void setTolerance(BigDecimal tolerance) {
            this.tolerance = tolerance;
        }

        private BigDecimal tolerance; //偏差量
        private String ticket;
        private BigDecimal profit;
        private String open_time;

        private String gname;

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public int getMeasure() {
            return measure;
        }

        public void setMeasure(int measure) {
            this.measure = measure;
        }

        public BigDecimal getMargin() {
            return margin;
        }

        public void setMargin(BigDecimal margin) {
            this.margin = margin;
        }

        public double getSl() {
            return sl;
        }

        public void setSl(double sl) {
            this.sl = sl;
        }

        public double getTp() {
            return tp;
        }

        public void setTp(double tp) {
            this.tp = tp;
        }

        public int getPlace() {
            return place;
        }

        public void setPlace(int place) {
            this.place = place;
        }

        public BigDecimal getAsk() {
            return ask;
        }

        public void setAsk(BigDecimal ask) {
            this.ask = ask;
        }

        public BigDecimal getStep() {
            return step;
        }

        public void setStep(BigDecimal step) {
            this.step = step;
        }

        public String getGname() {
            return gname;
        }

        public void setGname(String gname) {
            this.gname = gname;
        }

        public String getOpen_time() {
            return open_time;
        }

        public void setOpen_time(String open_time) {
            this.open_time = open_time;
        }

        public BigDecimal getProfit() {
            return profit;
        }

        public void setProfit(BigDecimal profit) {
            this.profit = profit;
        }

        public int getCmd() {
            return cmd;
        }

        public void setCmd(int cmd) {
            this.cmd = cmd;
        }

        public String getClose_time() {
            return close_time;
        }

        public void setClose_time(String close_time) {
            this.close_time = close_time;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public double getClose_price() {
            return close_price;
        }

        public void setClose_price(double close_price) {
            this.close_price = close_price;
        }

        public double getVolume() {
            return volume;
        }

        public void setVolume(double volume) {
            this.volume = volume;
        }

        public double getOpen_price() {
            return open_price;
        }

        public void setOpen_price(double open_price) {
            this.open_price = open_price;
        }

        /**
         * These are declared below their accessors, but Java doesn't care about placement, so they
         * behave like the fields above.
         */
        private double close_price;
        private double open_price;
        private BigDecimal commission;

        public BigDecimal getCommission() {
            return commission;
        }

        public void setCommission(BigDecimal commission) {
            this.commission = commission;
        }
    }
}
