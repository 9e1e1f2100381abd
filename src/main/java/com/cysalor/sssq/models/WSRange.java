/*
 * Integer range (left, right] with a chance string; for example, left 20 and right 40 give the key
 * "20-40".
 */
package com.cysalor.sssq.models;

public class WSRange {

	public int left;
	public int right;
	public String percentageChance;
	
	public boolean contains(int posession) {
		return posession > left && posession <= right;
	}

	public String getKey() {
		return String.valueOf(left) + "-" + String.valueOf(right);
	}
}
