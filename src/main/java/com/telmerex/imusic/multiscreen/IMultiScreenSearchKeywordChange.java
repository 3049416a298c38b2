/*
 * Implemented by each search result page so one keyword can be handed to all of them.
 */
package com.telmerex.imusic.multiscreen;

/**
 * A search result page that reloads its list for a new keyword.
 */
public interface IMultiScreenSearchKeywordChange {
	void searchKeywordChange(String keyword);
}
