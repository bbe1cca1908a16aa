/*
 * Plain holder for a photo's path, name, start and end time strings and size.
 */
package com.renberio.symasdcard;

class MyBeanPhoto {
	public String path;
	public String name;
	public String start_time;
	public String end_time;
	public long size;
}
