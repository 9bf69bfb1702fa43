/*
 * Holds one dictionary entry: keywords stored upper-cased and without duplicates, display names
 * and a mark code, with the mark code doubling as the signature. toJson renders one keyword as
 * "keyword,markCode,viewNames;" and caches each rendered index. addViewName and setMarkCode set
 * reBuild so that the next toJson call drops the cache and starts a new one. equals compares mark
 * code, keywords and display names in order, ignoring case.
 */
package com.meldalix.gip.commons.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WordItem implements IWordItem{

	private List<String> keyWords;
	/**
	 * Starts true so the first toJson call creates the cache.
	 */
	private boolean reBuild=true;
	/**
	 * Rendered text per keyword index, filled lazily by toJson.
	 */
	private Map<Integer,String> indexValueMap=null;
	private List<String> viewNames;
	private String markCode;
	
	/**
	 * The list is created even when the keyword is empty, so getKeyWords returns an empty list
	 * rather than null after any call. For example, adding "*ab" to an empty list stores "AB" and
	 * then "*AB".
	 */
	public void addKeyWord(String keyword){
		if(keyWords==null){
			keyWords=new ArrayList<String>();
		}
		if(StringUtils.isNotEmpty(keyword)){
			keyword=keyword.toUpperCase();
			if(!keyWords.contains(keyword)){
				// 以*开头的关键词同时保存去掉*后的形式
				if(keyword.startsWith("*")&&!keyWords.contains(keyword.substring(1))){
					keyWords.add(keyword.substring(1));
				}
				keyWords.add(keyword);
			}
		}
	}
	/**
	 * 获取关键词
	 * @return
	 */
	@Override
	public String getKeyWord(int index) {
		// Returns "" for a null list or an out-of-range index, which lets equals compare lists of
		// unequal length without an exception.
		String result="";
		if(keyWords!=null&&index>=0){
			if(index<keyWords.size()){
				result=keyWords.get(index);
			}
		}
		return result;
	}
	/**
	 * 获取显示名称
	 * @return
	 */
	public List<String> getViewNames() {
		return viewNames;
	}
	
	public List<String> getKeyWords(){
		return keyWords;
	}
	/**
	 * 添加显示名称
	 * @param name
	 */
	public void addViewName(String name){
		if(viewNames==null){
			viewNames=new ArrayList<String>();
		}
		if(StringUtils.isNotEmpty(name)){
			viewNames.add(name);
				reBuild=true;
		}
	}
	/**
	 * 获取标志代码
	 * @return
	 */
	public String getMarkCode() {
		return markCode;
	}
	/**
	 * 设置代码
	 * @param markCode
	 */
	public void setMarkCode(String markCode) {
		this.markCode = markCode;
		reBuild=true;
	}
	@Override
	public int getKeyWordsCount() {
		if(keyWords!=null){
			return keyWords.size();
		}
		return 0;
	}
	@Override
	public String toJson(int keyWordIndex) {
		// Out-of-range indexes return "" and are not cached.
		if(keyWordIndex<0||keyWords==null||keyWordIndex>=keyWords.size()){
			return "";
		}
		//缓存重建
		if(indexValueMap==null||reBuild){
			// The cache is rebuilt empty, holding only the requested index; other indexes are
			// added on later calls.
			indexValueMap=new HashMap<Integer, String>(keyWords.size());
			indexValueMap.put(keyWordIndex, buildJsonValue(keyWordIndex));
			reBuild=false;
		}
		else if(!indexValueMap.containsKey(keyWordIndex)){
			indexValueMap.put(keyWordIndex, buildJsonValue(keyWordIndex));
		}
		
		return indexValueMap.get(keyWordIndex);
	}
	
	/**
	 * For example, keyword "AB", mark code "M1" and view names ["x","y"] give "AB,M1,x,y;".
	 */
	private String buildJsonValue(int keyWordIndex){
		StringBuilder result=new StringBuilder();
		//关键词,标志代码,显示名称;
		result.append(keyWords.get(keyWordIndex)).append(",").append(markCode).append(",").append(StringUtils.join(viewNames,",")).
			append(";");
		return result.toString();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof WordItem){
			WordItem tmpObj=(WordItem) obj;
			// The mark code is compared ignoring case, and both mark codes may be null.
			if(StringUtils.equalsIgnoreCase(tmpObj.getMarkCode(),markCode) ){
				// A null list counts as the same length as an empty one.
				if(!this.isSameLength(tmpObj.getKeyWords(),keyWords)||!this.isSameLength(tmpObj.getViewNames(),viewNames)){
					return false;
				}else{
					boolean ok=true;
					int keyCount=keyWords==null?0:keyWords.size();
					for(int i=0;i<keyCount;i++){
						try{
							if(!tmpObj.getKeyWord(i).equalsIgnoreCase(keyWords.get(i))){
								ok=false;
								break;
							}
						}catch(Exception ex){
							ok=false;
							break;
						}
					}
					keyCount=viewNames==null?0:viewNames.size();
					for(int i=0;i<keyCount;i++){
						try{
							if(!tmpObj.getViewNames().get(i).equalsIgnoreCase(viewNames.get(i))){
								ok=false;
								break;
							}
						}catch(Exception ex){
							ok=false;
							break;
						}
					}
					return ok;
				
				}
					
			}else
				return false;
		}else 
			return false;
	}
	
	private boolean isSameLength(List<String> array1, List<String> array2){
		
		// Lengths match when both lists are null, when either is null and the other is empty, or
		// when their sizes are equal.
		if(((array1==null&&array2!=null&&array2.size()>0)||(array2==null&&array1!=null&&array1.size()>0))||(array1!=null&&array2!=null&&array1.size()!=array2.size()) ){
			return false;
		}else{
			return true;
		}
	}
	@Override
	public String getSignatrue() {
		return markCode;
	}
}
