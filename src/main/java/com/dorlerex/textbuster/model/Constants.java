package com.dorlerex.textbuster.model;

/*
 * Shared state used across classes and activities.
 */
public class Constants {
	/**
	 * A single instance, held only in memory for the life of the process, that the response
	 * handlers write into.
	 */
	public static final UserStatus myUserStatus = new UserStatus();
}
