/*
 * When run by its timer, calls releaseDeferredRequesters on the viewer given as the second
 * constructor argument, printing trace lines only when Viewer.isLegacyMode() is true.
 */
package net.Valnovan.Viewer;

/**
 * Scheduled task that releases the viewer's deferred requesters. owner is only stored.
 */
final class RelDeferredReqTask extends SlsTaskTimerTask {
  	
  	private Viewer owner;
  	private Viewer viewer;

  	public RelDeferredReqTask(Viewer owner, Viewer viewer) {
  		this.owner = owner;
	if( Viewer.isLegacyMode())
  		System.out.println("RelDeferredReqTask::RelDeferredReqTask");
  		this.viewer = viewer;
  	}
	@Override
	public void run() {
	if( Viewer.isLegacyMode())
		System.out.println("RelDeferredReqTask:run()");
            viewer.releaseDeferredRequesters();
	}
}   // class
