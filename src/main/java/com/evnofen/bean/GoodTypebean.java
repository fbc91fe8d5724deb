/*
 * Response with one data object holding a list of kinds and an integer measure.
 */
package com.evnofen.bean;

import java.util.ArrayList;

public class GoodTypebean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private ArrayList<KindList> kindsList;
        private int measure;

        public ArrayList<KindList> getKindsList() {
            return kindsList;
        }

        public int getMeasure() {
            return measure;
        }
    }

    /** 规格：克数和保证金 */
    public static class KindList {
        /**
         * Both values are numbers filled from the JSON keys tradeName and cost; renaming a field
         * breaks that mapping.
         */
        private int tradeName;
        private double cost;

        public int getTradeName() {
            return tradeName;
        }

        public double getCost() {
            return cost;
        }
    }
}
