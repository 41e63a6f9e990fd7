/*
 * Runs a thread that, every pauseTime milliseconds, calls the Ticker's updateCells while updates
 * are pending, and holds the pixel step used to move cells.
 */
package net.Valnovan.Viewer;

/* drives the scrolling of the ticker */
final class TickerTimer extends Thread {
	  private boolean running = false;
	  private long pauseTime = 20;
	  private Ticker owner;
	  /**
	   * Horizontal step passed to each cell's moveBy; setPauseTime sets -3 or -4 for short pauses.
	   */
	  private int pauseStatus = -2;
	  private boolean upToDate = true;

	  TickerTimer(Ticker owner) {
		  this.owner = owner;
	    // running is still false here, so the constructor always starts the thread.
	    if (!running) {
	      setName("Viewer:TickerTimer:Array");
	      start();
	    }
	  }

	  private final synchronized void tick() {

	  	if (( !upToDate ) && ( owner != null ))
	  		owner.updateCells();
	  }

	  synchronized void delete() {
	    running = false;
	  }
	  final void go() {
	    upToDate = false;
	  }
	  @Override
	  public final void run() {
	    running = true;
	    int count = 0;

	    while (running) {
	      ++count;
	      try {
	        tick();

	        // Every 12000th pass runs System.gc instead of sleeping.
	        if (count < 12000)  sleep(pauseTime);
	        else {
	          count = 0;
			  System.gc();

			}
	      } catch (Exception e) {
	          // Any exception, including an interrupted sleep, ends the loop for good.
	          running = false;
	          System.out.println("TickerTimer: run: ERROR: Exception caught. Exiting Timer Thread.");
	          e.printStackTrace();
	        }
	    }
	  }
	  final boolean isUpToDate(){
	  	return upToDate;
	  }
	  final void setPauseTime(long inLongTime){
	    if (inLongTime > 0) {
	      // Values of 20 or more are used as given, and 0 or less are ignored; setPauseTime(10)
	      // from the default 20 gives pauseTime 14 and step -3.
	      if (inLongTime > 19) pauseTime = inLongTime;
	      else {
	        if (pauseTime > 12) {
	          pauseTime = inLongTime + 4;
	          pauseStatus = -3;
	        } else {
	          pauseStatus = -4;
	          pauseTime = inLongTime + 8;
	        }
	      }
	    }
	  }
	  final int getPauseStatus(){ return pauseStatus; }
	}// timer class
