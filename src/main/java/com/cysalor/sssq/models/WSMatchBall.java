package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSMatchBall extends DataObject{
	
	public Matchball matchball;
	public APS aps;
	
	public class Matchball {
		
		public int max = 0;
		
		public long generated = 0;
		
		public long next = 0;
		
		public int amount = 0;
		
		public long unlimited = 0;
		
	}
	
	public class APS {
		
		public String aps;
		
	}
	
	
}
