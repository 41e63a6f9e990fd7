/*
 * When run by its timer, calls mySetQuoteList on the viewer given as the second constructor
 * argument; owner is stored but never read, and trace lines print only in legacy mode.
 */
package net.Valnovan.Viewer;

/**
 * Scheduled task that applies the viewer's quote list through mySetQuoteList.
 */
final class SetQuoteListTask extends SlsTaskTimerTask {
  	
  	private Viewer owner;
  	private Viewer viewer;

  	public SetQuoteListTask(Viewer owner, Viewer viewer) {
	if( Viewer.isLegacyMode())
  		System.out.println("SetQuoteListTask::SetQuoteListTask");
	  	this.owner = owner;
		this.viewer = viewer;
  	}

	@Override
	public void run() {
	if( Viewer.isLegacyMode())
		System.out.println("SetQuoteListTask:run()");
		viewer.mySetQuoteList();
	}
}
