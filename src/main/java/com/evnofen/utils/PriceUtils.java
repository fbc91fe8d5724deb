/*
 * Rounds prices with BigDecimal. In getNewPrice, it turns a base price into a buy or sell quote
 * using a per-good spread and volatility step read from SharedPreferencesUtils.
 */
package com.evnofen.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PriceUtils {

    public static double formatPrice(double data) {
        try {
            // BigDecimal.valueOf goes through Double.toString, so 2.675 rounds half up to 2.68; it
            // throws NumberFormatException for NaN or infinity, and the catch then returns data
            // unchanged.
            BigDecimal bigDecimal = BigDecimal.valueOf(data);
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bigDecimal.doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String formatPriceToString(double data) {
        try {
            BigDecimal bigDecimal = BigDecimal.valueOf(data);
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            // With the value already at two places, the pattern always shows exactly two decimals,
            // so 3 becomes "3.00" and 1.005 becomes "1.01"; NaN or infinity yields an empty
            // string.
            DecimalFormat decimalFormat = new DecimalFormat("0.00#");
            return decimalFormat.format(bigDecimal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static double formatPrice(double data, int scale) {
        try {
            BigDecimal bigDecimal = BigDecimal.valueOf(data);
            // scale may be negative to round to tens or more: 1234.5 at scale -1 gives 1230.0.
            bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
            return bigDecimal.doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }



    public static String getNewPrice(BigDecimal price, String goodId, int type){

        try {
                // The spread is read as an int count of steps and the volatility as a decimal
                // string; if either is 0, price is returned as it is.
                int fix = (int) SharedPreferencesUtils.get(goodId+"_spread",0);
                int symbleQuoteFix = 0;

                BigDecimal point = new BigDecimal((String)SharedPreferencesUtils.get(goodId+"_volatility","0"));
                int quoteFixPrice =  fix + symbleQuoteFix;

                if(quoteFixPrice==0 || point.compareTo(BigDecimal.ZERO)==0)
                    return price + "";

                BigDecimal quoteFix = new BigDecimal(quoteFixPrice);
                BigDecimal interval = new BigDecimal("2");

                // Type 0 adds half the spread rounded half down, and any other type subtracts half
                // rounded half up, so an odd spread still totals its full width: spread 3 and
                // volatility 0.0001 on 1.2345 give a buy of 1.2346 and a sell of 1.2343.
                if(type==0) {
                    BigDecimal middle = quoteFix.divide(interval, 0, BigDecimal.ROUND_HALF_DOWN);
                    BigDecimal buy = price.add(middle.multiply(point));
                    // Both quotes are cut, not rounded, to five places and printed without
                    // trailing zeros or an exponent.
                    return buy.setScale(5, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
                }
                else{
                    BigDecimal realSellPoint = quoteFix.divide(interval, 0, BigDecimal.ROUND_HALF_UP).multiply(point);
                    BigDecimal sell = price.subtract(realSellPoint);
                    return sell.setScale(5, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
                }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return price.toString();

    }
}
