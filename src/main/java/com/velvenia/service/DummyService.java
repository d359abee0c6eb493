/*
 * A Service whose run and stop both do nothing, exposed as one shared instance.
 */
package com.velvenia.service;

final class DummyService implements Service
{
    public static final Service INSTANCE = new DummyService();

    private DummyService() {}

    @Override
    public void stop() {}

    @Override
    public void run() {}
}
