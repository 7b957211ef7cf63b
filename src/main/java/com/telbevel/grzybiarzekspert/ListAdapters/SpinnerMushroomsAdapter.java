/*
 * Raw ArrayAdapter that passes the context, layout id and list straight to ArrayAdapter and adds
 * no behavior of its own.
 */
package com.telbevel.grzybiarzekspert.ListAdapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class SpinnerMushroomsAdapter extends ArrayAdapter 
{
	public SpinnerMushroomsAdapter(Context context, int textViewResourceId,
			List objects) 
	{
		super(context, textViewResourceId, objects);
	}

}
