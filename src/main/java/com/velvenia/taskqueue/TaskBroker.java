/*
 * Runs an embedded ActiveMQ broker that persists queues with KahaDB in a taskqueues folder under
 * the application folder. On the first call, ensureStarted creates, configures and starts the
 * broker, then waits until it is running; later calls only wait. Configuration creates the folder
 * and passes it to VersionUtil. It then binds the default broker URL and sets persistence, usage
 * limits and the destination policy. Any startup failure becomes a TaskBrokerException carrying
 * the root message.
 */
package com.velvenia.taskqueue;

import com.velvenia.utils.ApplicationFolder;
import com.velvenia.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.ExecutionException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.policy.PolicyEntry;
import org.apache.activemq.broker.region.policy.PolicyMap;
import org.apache.activemq.store.PersistenceAdapter;
import org.apache.activemq.store.kahadb.KahaDBPersistenceAdapter;
import org.apache.activemq.usage.SystemUsage;

public class TaskBroker
{
    private static final String QUEUES_FOLDER_NAME = "taskqueues";

    private final ApplicationFolder applicationFolder = new ApplicationFolder();
    /**
     * Null until the first ensureStarted call. If stop is called before then, the resulting
     * exception is swallowed by its catch.
     */
    private BrokerService broker;

    public void ensureStarted()
    {
        if (broker == null)
        {
            initializeAndStartBroker();
        }
        broker.waitUntilStarted();
    }

    public void stop()
    {
        try
        {
            broker.stop();
            broker.waitUntilStopped();
        }
        catch (Exception ignored) {}
    }

    private void initializeAndStartBroker()
    {
        try
        {
            tryInitializeAndStartBroker();
        }
        catch (Throwable e)
        {
            Throwable error = e;
            // Unwraps the ExecutionException from the future's get, so the message names the error
            // that startBroker raised.
            if (error instanceof ExecutionException)
                error = error.getCause();
            throw new TaskBrokerException("Broker could not be started: " + error.getMessage());
        }
    }

    private void tryInitializeAndStartBroker() throws Exception
    {
        broker = new BrokerService();
        config();
        // Starts the broker on another thread through ThreadUtils, but get blocks here until start
        // returns or fails.
        ThreadUtils.runAsync(() -> startBroker(broker)).get();
    }

    private void startBroker(BrokerService broker)
    {
        try
        {
            broker.start();
        }
        catch (Exception e)
        {
            // Only the message is kept; the original exception and its stack trace are dropped.
            throw new RuntimeException(e.getMessage());
        }
    }

    private void config() throws Exception
    {
        createTaskqueuesFolder();
        // Runs after the folder exists and before KahaDB is pointed at it.
        VersionUtil.pruneTaskqueuesIfWrongVersion(applicationFolder.resolveAbsolute(Paths.get(QUEUES_FOLDER_NAME)));
        broker.addConnector(ActiveMQConnectionFactory.DEFAULT_BROKER_BIND_URL);
        setupPersistenceAdaptor();
        setupSystemUsage();
        setupPolicies();
    }

    private void createTaskqueuesFolder()
    {
        applicationFolder.createDirectory(Paths.get(QUEUES_FOLDER_NAME));
    }

    private void setupPersistenceAdaptor() throws IOException
    {
        PersistenceAdapter persistenceAdapter = new KahaDBPersistenceAdapter();
        File dbFolder = applicationFolder.resolveAbsolute(Paths.get(QUEUES_FOLDER_NAME)).toFile();
        persistenceAdapter.setDirectory(dbFolder);
        broker.setPersistenceAdapter(persistenceAdapter);
        // Queued messages are kept in the KahaDB folder, so they outlast a broker restart.
        broker.setPersistent(true);
    }

    private void setupPolicies()
    {
        PolicyEntry prefetchPolicy = new PolicyEntry();
        // With prefetch extension off, delivered but unacknowledged messages count against a
        // consumer's prefetch limit. This is how a prefetch of one holds that consumer to one
        // outstanding message.
        prefetchPolicy.setUsePrefetchExtension(false);
        PolicyMap pMap = new PolicyMap();
        pMap.setDefaultEntry(prefetchPolicy);
        broker.setDestinationPolicy(pMap);
    }

    private void setupSystemUsage()
    {
        SystemUsage memoryManager = new SystemUsage();
        memoryManager.getMemoryUsage().setLimit(128 * 1024 * 1024); // 128 MB
        // Temp files and the persistent store each get the same 134,217,728-byte cap.
        memoryManager.getTempUsage().setLimit(128 * 1024 * 1024);
        memoryManager.getStoreUsage().setLimit(128 * 1024 * 1024);
        broker.setSystemUsage(memoryManager);
    }
}
