// Stand-in for Baidu's search SDK (online service): a search's error state; the stand-in always finds StandInPlace.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
