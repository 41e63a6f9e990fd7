/*
 * Runs one SlsTaskTimerTask once after a delay, on its own thread. schedule records the task and
 * due time and starts the thread; run wakes every 100 ms, calls the task on the first wake after
 * the due time, and stops. cancel ends the loop and reports whether the task already ran. Because
 * schedule calls start, each instance can be scheduled only once; a second start throws
 * IllegalThreadStateException.
 */
package net.Valnovan.Viewer;

public class SlsTaskTimer extends Thread
{
    private SlsTaskTimerTask _task;
    private long             _time;
    private boolean          debug   = false;
    private boolean          taskRun = false;
    private boolean          running = true;

    public SlsTaskTimer()
    {
        super("SlsTaskTimer : ");
    }

    private void showStatus(String strText)
    {
        if (debug)
        {
            System.out.println(strText);
        }
    }


    /**
     * Holds the same lock as the task call in run, so it waits for a task in progress and then
     * returns true; called before the due time, it returns false and the task never runs.
     */
    public synchronized boolean cancel()
    {
        showStatus("SlsTaskTimer::cancel.");
        running = false;
        return(taskRun);
    }

    @Override
    public void run()
    {
        while (running)
        {
            try {
                sleep(100);
            }
            catch (InterruptedException e) {}

            synchronized (this)
            {
                // The check is strict and made only every 100 ms, so a 500 ms delay runs the task
                // on the first wake after 500 ms, usually within about 100 ms more.
                if ( (running) && (System.currentTimeMillis() > _time))
                {
                    showStatus("SlsTaskTimer::run - calling _task.run()...");
                    _task.run();

                    taskRun = true;
                    running = false;

                    showStatus("SlsTaskTimer::run - calling _task.run()...done.");
                }
            }
        }
        showStatus("SlsTaskTimer::run - finished.");
    }


    /**
     * Always returns true; the delay counts from this call, not from when the thread first runs.
     */
    public synchronized boolean schedule(SlsTaskTimerTask task, long mSecs)
    {
        _task  = task;
        _time  = System.currentTimeMillis() + mSecs;

        start();

        showStatus("SlsTaskTimer::schedule - started thread.");
        return(true);
    }
}
