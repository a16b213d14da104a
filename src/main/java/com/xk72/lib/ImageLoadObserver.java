/*
 * Watches AWT image loading and marks it done, waking one waiting thread, once loading finishes,
 * aborts or fails.
 */
package com.xk72.lib;

import java.awt.Image;
import java.awt.image.ImageObserver;

public final class ImageLoadObserver implements ImageObserver
{
	private boolean done;

	public final synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		if((infoflags&(ImageObserver.ALLBITS|ImageObserver.ABORT|ImageObserver.ERROR))==0)
			return true;
		done=true;
		notify();
		// Returning false stops further update calls.
		return false;
	}

	public final boolean isDone() { return done; }
}
