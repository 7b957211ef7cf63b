/*
 * Shared UI helpers: a loading spinner dialog, toast messages, string-resource lookup, mapping
 * menu items to activity Intents, and version-dependent background and bitmap scaling. The
 * progress dialog is held in one static field, so every UIHelper instance shows and hides the same
 * dialog. Each show call first dismisses any dialog already open, and hideLodaingMessage clears
 * the field, so calling it twice is harmless.
 */
package com.telbevel.grzybiarzekspert.HelpersAndOther;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.telbevel.grzybiarzekspert.AtlasActivity;
import com.telbevel.grzybiarzekspert.ContestActivity;
import com.telbevel.grzybiarzekspert.InfoActivity;
import com.telbevel.grzybiarzekspert.MainActivity;
import com.telbevel.grzybiarzekspert.PhotoActivity;
import com.telbevel.grzybiarzekspert.R;
import com.telbevel.grzybiarzekspert.RouteActivity;

public class UIHelper {
	/**
	 * Holds at most one open dialog; it is null whenever nothing is showing.
	 */
	private static ProgressDialog progressDialog;

	public UIHelper()
	{
		
	}
	
	public void showLodaingMessage(Context con)
	{
		// Dismisses the earlier dialog first; replacing the field without this would leave it on
		// screen with no reference left to close it.
		hideLodaingMessage();
		progressDialog = new ProgressDialog(con);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getTextFromResources(con, R.string.loading));
		// The back button cannot close it, so only hideLodaingMessage removes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void showLodaingMessage(Context con, int msgId)
	{
		hideLodaingMessage();
		progressDialog = new ProgressDialog(con);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getTextFromResources(con, msgId));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void hideLodaingMessage()
	{
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Returns null for any item id not listed, and for the photo item on devices without a camera;
	 * callers must handle null.
	 */
	public Intent getMenuIntent(Context con, MenuItem menuItem)
	{
		int itemId = menuItem.getItemId();
	    Intent myIntent = null;
	    PackageManager packageManager = con.getPackageManager();
	    
	    switch(itemId)
	    {
	    	case(R.id.menu_home):
		    	myIntent = new Intent(con, MainActivity.class);
	    	    break;
	    	case(R.id.menu_photo):
	    		// Without a camera a toast explains why, and myIntent stays null.
	    		if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
	    			myIntent = new Intent(con, PhotoActivity.class);
	    		else
	    			showMessage(con, R.string.error_no_camera);
	    		break;
	    	case(R.id.menu_dictionary):
	    		 myIntent = new Intent(con, AtlasActivity.class);
	    	    break;
	    	case(R.id.menu_routes):
	    		myIntent = new Intent(con, RouteActivity.class);
	    	    break;
		    case(R.id.menu_contests):
		    	myIntent = new Intent(con, ContestActivity.class);
		    	break;
	    	case(R.id.menu_info):
	    		myIntent = new Intent(con, InfoActivity.class);
	    		break;
	    }
	
	    return myIntent;
	}
	
	public void showMessage(Context con, int Rid)
	{
		Toast.makeText(con, con.getResources().getString(Rid), Toast.LENGTH_LONG).show();
	}
	
	public void showMessage(Context con, String message)
	{
		Toast.makeText(con, message, Toast.LENGTH_LONG).show();
	}
	
	public String getTextFromResources(Context con, int Rid)
	{
		return con.getResources().getString(Rid);
	}
	
	public String formatText(String input)
	{
		// Turns each line break, LF or CRLF, into a blank line, e.g. "a\r\nb" becomes "a\n\nb".
		return input.replaceAll("\\r?\\n", "\n\n");
	}
	
	@SuppressLint("NewApi")
	public void setBackgroundDrawable(View view, Drawable drawable)
	{
		// setBackground exists only from API 16, so older devices use the deprecated call; the
		// annotation silences the lint warning.
		if(getOSVersion() < Build.VERSION_CODES.JELLY_BEAN)
		{
			view.setBackgroundDrawable(drawable);
		}
		else
		{
			view.setBackground(drawable);
		}
	}
	
	@SuppressLint("NewApi")
	public Bitmap fitImageWidthToScreen(Bitmap bitmap, Display display, int maxWidth )
	{
		int width,height,widthOfscreen;
		
		// Display.getSize exists only from API 13, so older devices read the deprecated getWidth.
		if (getOSVersion() < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
	        widthOfscreen = display.getWidth();
	    } 
		else
		{
	        Point size = new Point();
	        display.getSize(size);
	        widthOfscreen = size.x;
	    }
		
		// A screen narrower than maxWidth gets a 10-pixel margin, e.g. screen 480 and maxWidth 600
		// give width 470.
		if(widthOfscreen<maxWidth)
		{
			width = widthOfscreen-10;
		}
		else
		{
			width = maxWidth;
		}
		
	    // Height scales by the same factor to keep the aspect ratio, e.g. a 940x600 bitmap at
	    // width 470 gives ratio 2.0 and height 300 (truncated).
	    float ratio = (float)bitmap.getWidth()/width;
	    height = (int)((float)bitmap.getHeight()/ratio);
	   
	    return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
