package com.telbevel.grzybiarzekspert;

import android.app.Application;

import com.telbevel.grzybiarzekspert.Models.MarkerMushroom;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	private String currentUser;
	private String password;
	boolean signedIn = false;
	private List<MarkerMushroom> finds;

	public MyApplication() {
		clearFindList();
	}

	// setting current user nick

	public void setUser(String user) {
		this.currentUser = user;
	}

	// getting current user nick

	public String getCurrentUser() {
		return currentUser;
	}

	// setting current user password

	public void setPassword(String password) {
		this.password = password;
	}

	// getting current user password

	public String getPassword() {
		return password;
	}

	// checking whether the user has signed in

	public boolean userSignedIn() {
		return signedIn;
	}

	// getting all finds to add report

	public List<MarkerMushroom> getFinds() {
		return finds;
	}

	// adding find to list

	public void addFind(int id, int qty, String name) {
		MarkerMushroom f = new MarkerMushroom();
		f.id = id;
		f.qty = qty;
		f.name = name;
		finds.add(f);
	}

	// clearing list of adding finds

	public void clearFindList() {
		finds = new ArrayList<MarkerMushroom>();
	}

	// getting found mushroom from list by its id

	public MarkerMushroom getFind(int id) {
		for (MarkerMushroom find : finds) {
			if (find.id == id) {
				return find;
			}
		}
		return null;
	}

	// deleting mushroom from temporary list of adding to report

	public void deleteIfOnList(int id) {
		MarkerMushroom found = null;
		for (MarkerMushroom find : finds) {
			if (find.id == id) {
				found = find;
			}
		}
		if (found != null) {
			finds.remove(found);
		}
	}
}
