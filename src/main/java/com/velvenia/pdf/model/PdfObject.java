/*
 * Marks values that can appear inside PDF objects; adds nothing beyond Writable.
 */
package com.velvenia.pdf.model;

interface PdfObject extends Writable {

}
