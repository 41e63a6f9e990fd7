/*
 * Abstract unit of work that SlsTaskTimer runs once after its delay.
 */
package net.Valnovan.Utils;

public abstract class SlsTaskTimerTask
{
	public abstract void run();
}
