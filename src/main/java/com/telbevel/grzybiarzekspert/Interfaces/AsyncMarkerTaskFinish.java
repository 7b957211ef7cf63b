/*
 * Callback receiving a Boolean result when marker work finishes.
 */
package com.telbevel.grzybiarzekspert.Interfaces;

public interface AsyncMarkerTaskFinish {
	void asyncMarkerTaskFinishMethod(Boolean output);
}
