/*
 * Pairs a MatchBall with an APS wrapper that holds one string.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSMatchBall extends DataObject{
	
	public MatchBall matchball;
	public APS aps;
	
	public class APS {
		
		public String aps;
		
	}
	
	
}
