/*
 * Adapts the winrun4j service callbacks to a Service. serviceMain runs the connector from the
 * factory on the calling thread, and a stop or shutdown request stops whichever service is
 * current.
 */
package com.velvenia.service;

import com.velvenia.VelveniaConnectorFactory;

public class WindowsService implements Service, org.boris.winrun4j.Service
{
    /**
     * Starts as the no-op instance, so a stop that arrives before any connector exists still has
     * something to call.
     */
    private Service service = DummyService.INSTANCE;

    @Override
    public int serviceMain(String[] args)
    {
        run();
        return 0;
    }

    @Override
    public int serviceRequest(int control)
    {
        if (isStop(control))
            stop();
        return 0;
    }

    @Override
    public void run()
    {
        VelveniaConnectorFactory.create().ifPresent(connector -> {
            // The swap shares stop's lock, so a concurrent stop sees either the old or the new
            // service. The connector then runs outside the lock, which lets stop proceed while it
            // runs.
            synchronized (this)
            {
                service.stop();
                service = connector;
            }
            connector.run();
        });
    }

    @Override
    public synchronized void stop()
    {
        service.stop();
    }

    private boolean isStop(int control)
    {
        // Windows service control codes: 1 = stop, 5 = shutdown
        switch (control)
        {
            case 1:
            case 5:
                return true;
            default:
                return false;
        }
    }
}
