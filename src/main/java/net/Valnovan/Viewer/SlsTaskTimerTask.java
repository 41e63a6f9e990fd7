/*
 * Unit of work for SlsTaskTimer, whose thread calls run once after the delay.
 */
package net.Valnovan.Viewer;

public abstract class SlsTaskTimerTask
{
    public abstract void run();
}
