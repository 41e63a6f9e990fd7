package net.Valnovan.Utils;

/**
 * One-shot timer thread. schedule starts it, and run polls every 100 ms, runs the task once the
 * delay has passed, then ends.
 */
public class SlsTaskTimer extends Thread
{
	private boolean debugEnabled = false;
	
	private boolean executed = false;
	private boolean running = true;
	private long scheduledTime;
	private SlsTaskTimerTask task;
	
	private void log(String message) 
	{
		if (debugEnabled) {
			System.out.println(message);
		}
	}
	
	/**
	 * Constructor.
	 */
	public SlsTaskTimer()
	{
		super("SlsTaskTimer : ");
	}
	
	/**
	 * Cancel the timer task.
	 * 
	 * @return true if the timer has executed, false otherwise.
	 */
	public synchronized boolean cancel()
	{
		log("SlsTaskTimer::cancel.");
		// The task runs while holding this lock, so cancel waits for a running task and then
		// reports that it executed.
		this.running = false;
		return this.executed;
	}
	
	/**
	 * Thread's main run method.
	 */
	@Override
	public void run()
	{
		while (running)
		{
			try
			{	// sleep whilst task is null (when timer is inactive)
				if (task == null) 
				{
					sleep(100);
				}
				else
				{
					sleep(100); //	until time to execute task
				}
			}
			catch (InterruptedException e) {}
			
			synchronized(this)
			{
				// Rechecking running under the lock stops a cancel that arrived during sleep from
				// still running the task.
				if (running && (System.currentTimeMillis() > scheduledTime))
				{
					log("SlsTaskTimer::run - calling _task.run()...");
					
					// Execute the task.
					task.run();
					
					// update status
					executed = true;
					running = false;
					
					log("SlsTaskTimer::run - calling _task.run()...done.");
				}
			}
		}
		
		log("SlsTaskTimer::run - finished.");
	}
	
	/**
	 * Schedule a task to be run after the specified delay.
	 * 
	 * @param task the task to run
	 * @param delay delay in milliseconds
	 * @return always true
	 */
	public synchronized boolean schedule(SlsTaskTimerTask task, long delay)
	{
		// Setup and start the thread.
		this.task = task;
		this.scheduledTime = (System.currentTimeMillis() + delay);
		// A Thread can be started only once, so each SlsTaskTimer can be scheduled only once.
		this.start();
		
		log("SlsTaskTimer::schedule - started thread.");
		
		return true;
	}
}
