/*
 * Holds download details for a version: a message, a url and an integer version number.
 */
package com.dorderex.communicate.domain;

public class Version {

	public DownLoad downLoad;

	public static class DownLoad {

		public String message;
		public String url;
		public int version;
	}
}
