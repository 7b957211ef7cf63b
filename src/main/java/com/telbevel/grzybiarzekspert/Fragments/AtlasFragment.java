/*
 * Shows one atlas mushroom in a dialog fragment: name, score, description, an edible or stop icon,
 * a downloaded photo, and a quantity field tied to the application's basket list. onCreateView
 * fills the views, restores the basket quantity through invokeBasketState and starts the photo
 * download, whose result returns in asyncTaskFinishMethod. Each edit of the quantity field goes
 * through afterTextChanged, which replaces the basket entry for this mushroom's id. Built without
 * an application, the fragment hides the quantity field and never touches the basket.
 */
package com.telbevel.grzybiarzekspert.Fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.telbevel.grzybiarzekspert.HelpersAndOther.NetworkHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.UIHelper;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncBitmapTaskFinish;
import com.telbevel.grzybiarzekspert.Models.MarkerMushroom;
import com.telbevel.grzybiarzekspert.Models.Mushroom;
import com.telbevel.grzybiarzekspert.MyApplication;
import com.telbevel.grzybiarzekspert.R;

@SuppressLint("ValidFragment")
public class AtlasFragment extends SherlockDialogFragment implements AsyncBitmapTaskFinish, TextWatcher {
	
	private String TAG = "******* Atlas Fragment *******";
	private Mushroom mushroom;
	private String currentPhotoUrl;
	private Bitmap photo;
	private TextView tvTitle;
	private TextView tvTrafnosc;
	private TextView tvOpis;
	private ImageView ivZdjecie;
	private ImageView ivJadalny;
	private UIHelper uiHelper;
	private MyApplication application;
	private EditText mBasket;

	/**
	 * The system makes a fragment again with this one; onCreate takes its mushroom back from the
	 * saved state.
	 */
	public AtlasFragment() {
	}

	/**
	 * Passing a null application makes the fragment read-only, because invokeBasketState then
	 * hides the quantity field.
	 */
	public AtlasFragment(Mushroom mushroom, MyApplication application) {
		this.mushroom = mushroom;
		this.application = application;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mushroom and application across configuration changes, so
		// the bundle below is read only when those fields were lost.
		setRetainInstance(true);
		uiHelper = new UIHelper();
		if (mushroom == null && savedInstanceState != null) {
			mushroom = (Mushroom) savedInstanceState.getSerializable("mushroom");
			// The saved flag records only whether an application was present; the reference itself
			// is taken again from the activity.
			if (savedInstanceState.getBoolean("basket"))
				application = (MyApplication) getActivity().getApplication();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("AtlasFragment", (outState == null) + " " + outState.size());
		outState.putSerializable("mushroom", mushroom);
		outState.putBoolean("basket", application != null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_atlas, container, false);
		// trafnosc
		if (mushroom.trafnosc != 0.0f) {
			tvTrafnosc = (TextView) rootView.findViewById(R.id.atlas_trafnosc);
			tvTrafnosc.setVisibility(View.VISIBLE);
			tvTrafnosc.setText(String.format(uiHelper.getTextFromResources(getActivity(), R.string.atlas_trafnosc), mushroom.trafnosc));
		}
		// zdjecie
		ivZdjecie = (ImageView) rootView.findViewById(R.id.atlas_zdjecie);
		// jadalny
		ivJadalny = (ImageView) rootView.findViewById(R.id.atlas_jadalny);
		putSafetyTagOnEdibleMushroom(mushroom.jadalny);
		tvTitle = (TextView) rootView.findViewById(R.id.atlas_nazwa);
		tvTitle.setText(mushroom.nazwa);
		// dodawanie do koszyka
		mBasket = (EditText) rootView.findViewById(R.id.atlas_dodaj);
		mBasket.setText("");
		// The field is cleared before the listener is attached, so that clear does not touch the
		// basket, while the setText calls in invokeBasketState below do reach afterTextChanged.
		mBasket.addTextChangedListener(this);
		// opis
		tvOpis = (TextView) rootView.findViewById(R.id.atlas_opis);
		tvOpis.setText(uiHelper.formatText(mushroom.opis));
		currentPhotoUrl = mushroom.urlZdjecia;
		invokeBasketState(mushroom.id);
		NetworkHelper netHelper = new NetworkHelper();
		netHelper.fetchBitmap(currentPhotoUrl, this);
		return rootView;
	}
	
	@SuppressLint("NewApi")
	private void putSafetyTagOnEdibleMushroom(int jadalny) {
		// Only the value equal to the jadalny ordinal counts as edible; every other value gets the
		// stop icon.
		boolean isEdible = jadalny == Mushroom.Jadalnosc.jadalny.ordinal();
		Drawable edible = getResources().getDrawable(R.drawable.ic_ok);
		Drawable poison = getResources().getDrawable(R.drawable.ic_stop);
		if (isEdible) {
			uiHelper.setBackgroundDrawable(ivJadalny, edible);
		} else {
			uiHelper.setBackgroundDrawable(ivJadalny, poison);
		}
	}
	
	@Override
	public void asyncTaskFinishMethod(Bitmap result) {
		if (result != null) {
			// scale bitmap and post it into ImageView
			double targetWidth = 250.0;
			double width = result.getWidth();
			// Width is always scaled to 250 px and height keeps the aspect ratio, e.g. a 500x400
			// bitmap gives ratio 0.5 and a 250x200 result.
			double ratio = targetWidth / width;
			double targetHeight = result.getHeight() * ratio;
			photo = Bitmap.createScaledBitmap(result, (int) targetWidth , (int) targetHeight, false);
			setImage(photo);
		} else {
			ivZdjecie.setVisibility(View.INVISIBLE);
		}
	}
	
	@SuppressLint("NewApi")
	private void setImage(Bitmap image) {
		// The bitmap arrives asynchronously and getResources needs an attached fragment, so a
		// result that comes after detaching is dropped.
		if (isAdded()) {
			ivZdjecie.setImageBitmap(image);
			ivZdjecie.setPadding(5, 5, 5, 5);
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(getResources().getColor(R.color.black));
			shape.setCornerRadius(3);
			uiHelper.setBackgroundDrawable(ivZdjecie, shape);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {		
	}

	
	@Override
	public void afterTextChanged(Editable s) {
		String qtyText = mBasket.getText().toString();
		if (!qtyText.isEmpty()) {
			int qty = Integer.valueOf(qtyText);
			int id = mushroom.id;
			// The existing entry for this id is removed before the new quantity is added, so each
			// edit replaces the earlier value instead of stacking on it.
			application.deleteIfOnList(id);
			application.addFind(id, qty, mushroom.nazwa);
			Log.e(TAG, "wrote mushroom with id: " + id + ", qty: " + qty 
					+ ", and name: " + mushroom.nazwa);
		} else {
			// Clearing the field removes the mushroom from the basket.
			application.deleteIfOnList(mushroom.id);
		}
	}
	
	public void invokeBasketState(int id) {
		if (application != null) {
			MarkerMushroom marker = application.getFind(id);
			// A stored find counts only if its name also matches, so an entry with the same id
			// under another name shows as empty.
			if (marker != null && marker.name.equals(mushroom.nazwa)) {
				mBasket.setText(marker.qty + "");
				Log.e(TAG, "found mushroom with id: " + id + ", and qty: " + marker.qty);
			} else {
				mBasket.setText("");
			}
		} else {
			mBasket.setVisibility(View.INVISIBLE);
		}
	}
}
