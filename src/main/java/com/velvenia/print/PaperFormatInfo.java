/*
 * Width and height of one paper format in microns, as read from JSON.
 */
package com.velvenia.print;

record PaperFormatInfo(int widthMicrons, int heightMicrons) {
}
