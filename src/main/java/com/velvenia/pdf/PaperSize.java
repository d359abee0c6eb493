/*
 * Gives a page's width and height in PDF points as decimals.
 */
package com.velvenia.pdf;

import java.math.BigDecimal;

public interface PaperSize {

    BigDecimal widthInPoints();

    BigDecimal heightInPoints();
}
