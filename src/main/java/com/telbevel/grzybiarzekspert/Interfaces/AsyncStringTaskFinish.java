/*
 * Callback receiving a String result when an asynchronous task finishes.
 */
package com.telbevel.grzybiarzekspert.Interfaces;

public interface AsyncStringTaskFinish {
	    void asyncTaskFinishMethod(String output);
}
