/*
 * ArrayAdapter that shows contests in a list, one row_contest row per item. It keeps its own
 * reference to the list passed in, and getCount, getItem, getPosition and getView all read that
 * list directly. getView reuses a recycled row when one is given and fills in the contest date and
 * the creator's full name.
 */
package com.telbevel.grzybiarzekspert.ListAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telbevel.grzybiarzekspert.Models.Contest;
import com.telbevel.grzybiarzekspert.R;

import java.util.List;

public class ContestListAdapter extends ArrayAdapter<Contest> 
{
	private List<Contest> contestList;
	private int resourceId;
	private Context context;

	public ContestListAdapter(Context context, int textViewResourceId, List<Contest> objects) 
	{
		super(context, textViewResourceId, objects); 
		this.context = context;
		resourceId = textViewResourceId;
		contestList = objects; 
	}

	public int getCount(){
		return contestList.size();
	}

	public Contest getItem(int i)
	{
		return contestList.get(i);
	}

	public int getPosition(Contest item)
	{
		return contestList.indexOf(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View newView = convertView;

		// A row is inflated only when there is no recycled view to reuse.
		if (null == convertView)
			newView = LayoutInflater.from(context).inflate(R.layout.row_contest, parent, false);

		Contest current = contestList.get(position);

		TextView mDate = (TextView)newView.findViewById(R.id.row_contest_date);
		TextView mUser = (TextView)newView.findViewById(R.id.row_contest_user);
		TextView mType = (TextView)newView.findViewById(R.id.row_contest_type);
		TextView mMushrooms = (TextView)newView.findViewById(R.id.row_contest_mushroom);
		
		//TODO WYPELNIC pierwsze trzy Textview w roẃ i dokonczyc formatowanie daty

		mDate.setText(current.date);
		// The creator must be non-null, because its full name is read directly.
		mUser.setText(current.creator.getFullNaming());

		return newView;
	}
}
