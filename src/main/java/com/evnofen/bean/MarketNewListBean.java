/*
 * Response listing groups of products, each with a title and its own list of Data1 items. Every
 * item carries id, name, trade code, tolerance and buy and sell prices. Only the two prices have
 * setters, so they are the only fields changed after parsing.
 */
package com.evnofen.bean;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MarketNewListBean extends BaseBean {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    /** 一组商品 */
    public static class Data {
        private String title;
        /**
         * This nested list uses the JSON key data, the same key as the outer list, one level down.
         */
        private ArrayList<Data1> data;

        public String getTitle() {
            return title;
        }

        public ArrayList<Data1> getData() {
            return data;
        }
    }

    /** 单个商品，价格由行情推送填入 */
    public static class Data1 {
        private String id;
        private String name;
        private String tradeCode;
        private BigDecimal tolerance; //偏差量
        /**
         * Prices use BigDecimal so decimal quotes keep their exact digits.
         */
        private BigDecimal sellPrice;
        private BigDecimal buyPrice;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTradeCode() {
            return tradeCode;
        }

        public BigDecimal getTolerance() {
            return tolerance;
        }

        public BigDecimal getSellPrice() {
            return sellPrice;
        }

        public void setSellPrice(BigDecimal sellPrice) {
            this.sellPrice = sellPrice;
        }

        public BigDecimal getBuyPrice() {
            return buyPrice;
        }

        public void setBuyPrice(BigDecimal buyPrice) {
            this.buyPrice = buyPrice;
        }
    }
}
