/*
 * Holds one dictionary per short type code in a single enum instance, creating an empty dictionary
 * the first time a type is requested.
 */
package com.meldalix.gip.commons.util;

import java.util.HashMap;
import java.util.Map;

public enum WordDicManager {
	instance;	
	private Map<Short, WordDic> wordDicMap = new HashMap<>();  
	public WordDic getWordDicByType(short type ){
		WordDic tmpResult = wordDicMap.get(type);
		if(tmpResult == null){
			tmpResult = new WordDic();
			wordDicMap.put(type, tmpResult);
		}
		return tmpResult ;
	}
	
	/**
	 * Swaps in the whole map, then empties every old dictionary, so references fetched earlier now
	 * read as empty.
	 */
	public void changeDic(Map<Short,WordDic> newwordDic){
		Map<Short,WordDic> tmpWordDic = wordDicMap ;
		wordDicMap = newwordDic ;  
		if(tmpWordDic != null ){
			for(WordDic wordDic : tmpWordDic.values()){
				wordDic.clear() ;
			}
			tmpWordDic.clear();
		} 
	}
	public void changeDic(short type,WordDic wordDic){
		wordDicMap.put(type, wordDic);
	}
	
}
