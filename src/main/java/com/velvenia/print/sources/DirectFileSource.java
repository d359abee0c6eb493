/*
 * Marker subtype of FileSource for sources that DirectFileSourceFactory builds from a plain URL.
 */
package com.velvenia.print.sources;

public interface DirectFileSource extends FileSource {
}
