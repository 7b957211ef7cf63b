/*
 * Adapts a list of Route objects for a ListView. getCount and getItem read the list given to the
 * constructor directly, and getView fills a row_route layout with the route user's full naming,
 * its datetime text and its description.
 */
package com.telbevel.grzybiarzekspert.ListAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telbevel.grzybiarzekspert.Models.Route;
import com.telbevel.grzybiarzekspert.R;

import java.util.List;

/**
 * Shows each Route as a row_route row in a list: who, when and the description.
 */
public class RouteListAdapter extends ArrayAdapter<Route> 
{
	private List<Route> routeList;
	private Context context;

	public RouteListAdapter(Context context, int textViewResourceId, List<Route> objects) 
	{
		super(context, textViewResourceId, objects); 
		this.context = context;
		// The caller's list object itself is kept, so later changes the caller makes to it show up
		// in getCount and getItem.
		routeList = objects; 
	}

	public int getCount(){
		return routeList.size();
	}

	public Route getItem(int i)
	{
		return routeList.get(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View newView = convertView;

		// A recycled row is reused as it is and only a fresh one is inflated, with attachToRoot
		// false because the ListView adds the row itself.
		if (null == convertView)
			newView = LayoutInflater.from(context).inflate(R.layout.row_route, parent, false);

		Route current = routeList.get(position);

		TextView mUser = (TextView)newView.findViewById(R.id.row_route_user);
		TextView mDate = (TextView)newView.findViewById(R.id.row_route_date);
		TextView mDescription = (TextView)newView.findViewById(R.id.row_route_description);

		mUser.setText(current.user.getFullNaming());
		mDate.setText(current.datetime);
		mDescription.setText(current.description);

		return newView;
	}
}
