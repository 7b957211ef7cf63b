/*
 * Callback receiving a String result when route work finishes.
 */
package com.telbevel.grzybiarzekspert.Interfaces;

public interface AsyncRouteTaskFinish 
{
    void asyncRouteTaskFinish(String output);
}
