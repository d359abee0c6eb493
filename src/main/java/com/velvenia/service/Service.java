/*
 * A Runnable that can also be told to stop.
 */
package com.velvenia.service;

public interface Service extends Runnable
{
    void stop();
}
