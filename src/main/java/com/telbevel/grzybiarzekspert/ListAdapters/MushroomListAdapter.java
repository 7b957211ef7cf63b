/*
 * ArrayAdapter for mushroom rows showing the name, the first six words of the description, an
 * accuracy percentage and a thumbnail. Each getView call starts a NetworkHelper download of the
 * thumbnail URL. The download's callback points focusedThumbnail at that row's ImageView and then
 * calls the adapter's own asyncTaskFinishMethod, which draws the bitmap there. getItemId returns
 * the mushroom's own id, not the position.
 */
package com.telbevel.grzybiarzekspert.ListAdapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevel.grzybiarzekspert.HelpersAndOther.NetworkHelper;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncBitmapTaskFinish;
import com.telbevel.grzybiarzekspert.Models.Mushroom;
import com.telbevel.grzybiarzekspert.R;

import java.util.ArrayList;

public class MushroomListAdapter extends ArrayAdapter<Mushroom> implements AsyncBitmapTaskFinish
{
	private ArrayList<Mushroom> list;
	private Context context;
	private ImageView thumbnail;
	/**
	 * Shared target of asyncTaskFinishMethod; getView and each download callback reassign it.
	 */
	private ImageView focusedThumbnail;
	public MushroomListAdapter(Context context, int textViewResourceId, ArrayList<Mushroom> objects) 
	{
		super(context, textViewResourceId, objects);
		this.list = objects;
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		View v = convertView;
	    if (v == null)
	    {
	        LayoutInflater vi;
	        vi = LayoutInflater.from(context);
	        v = vi.inflate(R.layout.row_at_result_list, parent, false);
	    }
    
	    Mushroom current = list.get(position);
	   
	    thumbnail = (ImageView)v.findViewById(R.id.row_at_result_list_thumb_photo);
		focusedThumbnail = thumbnail;
	    
	    NetworkHelper netHelper = new NetworkHelper();
	    // The row's download hands its bitmap to this adapter with the row's thumbnail in focus.
	    final ImageView rowThumbnail = thumbnail;
	    netHelper.fetchBitmap(current.urlMiniaturki, new AsyncBitmapTaskFinish() {
	    	public void asyncTaskFinishMethod(Bitmap output) {
	    		// Must be set before delegating, since later getView calls will have moved
	    		// focusedThumbnail to other rows by the time the download returns.
	    		focusedThumbnail = rowThumbnail;
	    		MushroomListAdapter.this.asyncTaskFinishMethod(output);
	    	}
	    });
	    
	    TextView name = (TextView)v.findViewById(R.id.row_at_result_list_name);
	    name.setText(current.nazwa);
	    
	    TextView description = (TextView)v.findViewById(R.id.row_at_result_list_description);
	    // The ellipsis is appended even when the description has six words or fewer.
	    description.setText(getWords(current.opis, 6)+"...");
	    
	    TextView accuracy = (TextView)v.findViewById(R.id.row_at_result_list_accuracy);
	    // Two decimals with locale grouping, e.g. 87.5 shows as "87.50%".
	    accuracy.setText(String.format("%,.2f%%", current.trafnosc));
	    
	    
	    return v;
	}
	
	public int getCount(){
	    return list.size();
	}
	

	public int getPosition(Mushroom item)
	{
	    return list.indexOf(item);
	}

	public Mushroom getItem(int i)
	{
	    return list.get(i);
	}

	public long getItemId(int i)
	{
	    return list.get(i).id;
	}

	@Override
	public void asyncTaskFinishMethod(
			Bitmap output) 
	{
			// A null bitmap leaves the thumbnail's current image unchanged.
			if(output!=null)
			{
				focusedThumbnail.setImageBitmap(output);
			}
	}
	
	/**
	 * Splits on single spaces and keeps up to word_count words, each followed by a space, e.g. "a
	 * b" with 6 gives "a b ". Double spaces yield empty tokens that count as words.
	 */
	private String getWords(String text, int word_count)
	{
		String returnText = "";
		
		String[] words = text.split(" ");
		
		for(int i = 0; i < word_count; i++)
		{
			if(i<words.length)
				returnText+=words[i]+" ";
		}
		
		return returnText;
	}
}
