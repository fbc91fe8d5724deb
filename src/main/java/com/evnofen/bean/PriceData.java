/*
 * Declares only an empty nested Data class and holds no fields of its own.
 */
package com.evnofen.bean;

public class PriceData {

    public static class Data {
    }
}
