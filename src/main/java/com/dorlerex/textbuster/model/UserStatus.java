/*
 * setTrips keeps the caller's list itself and getTrips returns that same list, so changes made
 * through either reference are shared.
 */
package com.dorlerex.textbuster.model;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * The account's trips as loaded from the backend, each kept as its JSON text, and the details of
 * each trip by its id.
 */
public class UserStatus {

	private ArrayList<String> mTrips = new ArrayList<String>();
	/**
	 * Adding details for an id already present replaces the earlier text.
	 */
	private final SparseArray<String> mDetails = new SparseArray<String>();

	public ArrayList<String> getTrips() {
		return mTrips;
	}

	public void setTrips(ArrayList<String> trips) {
		mTrips = trips;
	}

	public void addDetails(String details, int tripId) {
		mDetails.put(tripId, details);
	}
}
