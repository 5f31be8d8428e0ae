/*
 * Keeps one process-wide flag saying whether message processing runs, held in an eagerly built
 * private singleton. The flag starts from system properties and is switched by start and stop.
 * isUp and waitForStart read this flag, while isWorkflowRunning asks WorkflowEngine instead.
 */
package com.brarotro.workflow.remote;

import com.brarotro.workflow.engine.WorkflowEngine;

import java.util.Properties;

public final class WorkflowStatus
{

    private static WorkflowStatus _inst = new WorkflowStatus();
    private static WorkflowStatus getInstance()
    { 
        return _inst;
    }

    private WorkflowStatus()
    {
        Properties props = System.getProperties();
        // Processing starts off if either property is exactly "true", e.g. pause-workflow=true;
        // otherwise it starts on.
        bMessageProcessingRunning = !"true".equals(props.getProperty("scrittura.workflow.halted")) && !"true".equals(props.getProperty("pause-workflow"));
    }

    public static boolean isWorkflowRunning()
    {
        return WorkflowEngine.isRunning();
    }

    /**
     * This false is assigned before the constructor body runs, so the value set in the constructor
     * stands.
     */
    private boolean bMessageProcessingRunning = false;
    public static boolean isMessageProcessingRunning()
    {
        return getInstance().bMessageProcessingRunning;
    }

    public static boolean isUp()
    {
        return isMessageProcessingRunning();
    }

    public static void start()
    {
        getInstance().bMessageProcessingRunning = true;
    }

    public static void stop()
    {
        getInstance().bMessageProcessingRunning = false;
    }

    /**
     * Polls once a second for up to the given number of seconds until message processing is up.
     */
    public static boolean waitForStart(int secs)
    {
        // The flag is checked before any sleep, so an up flag returns at once; a secs value of 0
        // or less gives only this one check.
        if (isUp())
        {
            return true;
        }
        for (int i = 0; i < secs; i++)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException ex)
            {
                return false;
            }
            if (isUp())
            {
                return true;
            }
        }
        return false;
    }

}
