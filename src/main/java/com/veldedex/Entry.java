/*
 * A help entry: its position in the entries file, title, description pages and link words, plus a
 * per-search score and first matched word.
 */
package com.veldedex;

import java.util.List;

public class Entry implements Comparable<Entry> {
	
	public int index;
	public int count;
	public String title,match;
	public List<String> description;
	public List<String> links;
	
	public Entry(int index, String title, List<String> description, List<String> links){
		this.index = index;
		this.title = title;
		this.description = description;
		this.links = links;
	}
	
	/**
	 * Sorts by descending count, so an entry with count 3 comes before one with count 1.
	 */
	public int compareTo(Entry e) {
		if (count > e.count) {
			return -1;
		} else if (count < e.count) {
			return 1;
		} else {
			return 0;
		}
	}
	
}
