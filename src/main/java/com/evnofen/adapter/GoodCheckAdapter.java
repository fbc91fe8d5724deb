/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.evnofen.adapter;

public class GoodCheckAdapter {
}
