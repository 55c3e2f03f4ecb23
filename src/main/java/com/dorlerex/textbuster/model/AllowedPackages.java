/*
 * Names are only ever added; adding a name already present leaves the set unchanged, and changes
 * to a returned copy never reach the stored set.
 */
package com.dorlerex.textbuster.model;

import java.util.HashSet;

/**
 * Names of the apps allowed over the lock screen, added when the lock screen opens them.
 * getAllowed gives a copy, so a caller can walk it while another thread adds a name.
 */
public class AllowedPackages {

	private final HashSet<String> mAllowed = new HashSet<String>();

	public HashSet<String> getAllowed() {
		return new HashSet<String>(mAllowed);
	}

	public void addPackage(String name) {
		mAllowed.add(name);
	}
}
