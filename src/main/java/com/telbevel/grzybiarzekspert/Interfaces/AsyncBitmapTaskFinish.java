/*
 * Callback receiving a Bitmap when an asynchronous task finishes.
 */
package com.telbevel.grzybiarzekspert.Interfaces;

import android.graphics.Bitmap;

public interface AsyncBitmapTaskFinish 
{
    void asyncTaskFinishMethod(Bitmap output);
}
