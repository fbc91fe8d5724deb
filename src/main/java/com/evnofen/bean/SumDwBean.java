/*
 * Response with one data object holding two totals as doubles, filled from the keys withdrawal_dw
 * and deposit_dw.
 */
package com.evnofen.bean;

public class SumDwBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private double withdrawal_dw; //出金
        private double deposit_dw; //入金

        public double getWithdrawal_dw() {
            return withdrawal_dw;
        }

        public double getDeposit_dw() {
            return deposit_dw;
        }
    }
}
