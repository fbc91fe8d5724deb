/*
 * Not a BaseBean: a quote message has no code or msg, only a symbol plus ask and step as exact
 * BigDecimal values.
 */
package com.evnofen.bean;

import java.math.BigDecimal;

/**
 * 行情推送（WebSocket）中的一条报价
 */
public class SocketBean {
    private String symbol;
    private BigDecimal ask;
    private BigDecimal step;

    public String getSymbol() {
        return symbol;
    }

    public BigDecimal getAsk() {
        return ask;
    }

    public BigDecimal getStep() {
        return step;
    }
}
