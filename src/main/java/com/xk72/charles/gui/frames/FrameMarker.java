/*
 * An empty marker interface that adds no methods to the frames implementing it.
 */
package com.xk72.charles.gui.frames;

public interface FrameMarker {}
