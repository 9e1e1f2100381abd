/*
 * Holds top, current and fans entry lists, plus a nested StudioHolder with its own top and current
 * lists.
 */
package com.cysalor.sssq.models;

import java.util.List;

public class WSLeaderBoard {
	public class StudioHolder {
		public List<LeaderBoardEntry> top;
		public List<LeaderBoardEntry> current;
	}
	public List<LeaderBoardEntry> top;
	public List<LeaderBoardEntry> current;
	public List<LeaderBoardEntry> fans;
	public StudioHolder studio;
}
