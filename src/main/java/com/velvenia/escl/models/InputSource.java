/*
 * Names the two input sources a scan can use: Feeder and Platen.
 */
package com.velvenia.escl.models;

public enum InputSource {
    Feeder,
    Platen
}
