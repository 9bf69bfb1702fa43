/*
 * A character trie for prefix lookup of word items. Each level maps a regularized char to a child
 * level and keeps a bounded, ordered list of the items whose keywords pass through it. Adding
 * walks every keyword of an item, creating levels and listing the item at each one. Lookups walk
 * the query the same way and read the list at the level where it ends. Deletion walks the same
 * path, removing the item and pruning leaf levels left with at most that item.
 */
package com.meldalix.gip.commons.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 分词全词检索字典
 */
public class WordDic {
	private static final short defaultSize = 50 ;
	/**
	 * Capacity given to each value list when it is created; changing it through setMaxSize leaves
	 * lists that already exist at their old capacity.
	 */
	private static short defaultMaxSize = 50 ;
	
	public static void setMaxSize(short maxSize){
		defaultMaxSize = maxSize ;
	}
	/**
	 * Child levels keyed by regularized char; null until the first child is added.
	 */
	private Map<Character,WordDic> wordDicMap ;  
	
	
	/**
	 * Items whose keywords pass through this level; null until the first item arrives.
	 */
	private WordDicValues childLevelValues ;
	
	
 

 
	public void addWordDic(Character character,WordDic wordDic){
		if(wordDicMap == null)
			wordDicMap = new HashMap<>();
		wordDicMap.put(character,wordDic) ;
	}
	/**
	 * For each keyword index i, descends one level per char and lists the item at every level with
	 * index i. over is true only at the last char, so "长电" makes the item an exact match at 长→电
	 * and a prefix entry at 长.
	 */
	public void addWordToDic(IWordItem wordItem){
		int size = wordItem.getKeyWordsCount();
		String keyWord ;
		for(int i = 0 ; i < size ; i ++){
			keyWord = wordItem.getKeyWord(i);
			if(StringUtils.isNotEmpty(keyWord)){
				WordDic tmpWordDic = this ;
				char[] keyWordChars = keyWord.toCharArray();
				if(keyWordChars != null && keyWordChars.length > 0){
					boolean over = false ;
					for(int j = 0 , len = keyWordChars.length ; j < len ; j ++){
						if(j == len -1){
							over = true ;
						}
						tmpWordDic = tmpWordDic.addWordItemToDic(keyWordChars[j], wordItem , (short)i ,over);
					}
				}
			}
		}
	}
	public void delWordDic(char c){
		wordDicMap.remove(new Character(c)) ;
		
	}
	
	/**
	 * Walks each keyword's path. A level whose list holds at most one item and that has no
	 * children is cleared and unlinked from its parent, and the item is then removed from that
	 * level's list.
	 */
	public void delWordFromDic(IWordItem wordItem){
		int size = wordItem.getKeyWordsCount();
		String keyWord ;
		for(int i = 0 ; i < size ; i ++){
			keyWord = wordItem.getKeyWord(i);
			if(StringUtils.isNotEmpty(keyWord)){
				WordDic tmpWordDic = this ;
				char[] keyWordChars = keyWord.toCharArray();
				
				WordDic lastWordDic = null ;
				if(keyWordChars != null && keyWordChars.length > 0){
					for(char c : keyWordChars){
						lastWordDic = tmpWordDic ;
						tmpWordDic = tmpWordDic.getWordDic(c);
						if(tmpWordDic == null){
							break ;
						}
						
						WordDicValues values = tmpWordDic.getChildLevelValues();
						if(values != null){
							List<IWordItem> wordItems = values.getWordItems();
							if(wordItems.size() <= 1 ){
								if (!tmpWordDic.hasChildWordDic()){
									tmpWordDic.clear();
									if(lastWordDic != null ){
										// Keys are stored regularized, so the removal must use the
										// regularized char to hit the entry.
										lastWordDic.delWordDic(regularize(c)); 
									}
								}
							} 
							values.removeWordItem(wordItem);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Recursively empties child levels and the value list; any exception is printed rather than
	 * thrown.
	 */
	void clear(){
		try{
			if(wordDicMap != null ){
				for(WordDic wordDic : wordDicMap.values()){
					wordDic.clear();
				}
			}
			wordDicMap = null;
			
			if(childLevelValues != null ){
				childLevelValues.clear();
				childLevelValues = null;				
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public boolean hasChildWordDic()  {
		if(wordDicMap != null && wordDicMap.size() > 0 ){
			return true ;
		}else{
			return false ;
		}
	}
	
	public void updateWordDic(IWordItem oldWordItem,IWordItem newIWordItem)  {
		
		// Deleting first matters: removal matches by signature, so if it ran after the add it
		// could unlink the new item's entry when both share one.
		delWordFromDic(oldWordItem) ;
		addWordToDic(newIWordItem) ;
		
	}
	
	
	/**
	 * 正则化处理
	 * 全角转半角规则：一般全角半角字符相差65248,结合asc码表
	 * @param input
	 * @return
	 */
	public static char regularize(char input) {  
	    // The case step runs after the width step, so 'a', 'A', 'ａ' and 'Ａ' all share the key 'A'.
	    char output = input;  
	    if(output == (char)12288){ //全角空格为12288，半角空格为32  
	        output = (char)32;  
	    }else if(output >65280 && output < 65375){  //其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248  
	        // For example the full-width digit 65297 becomes 65297 - 65248 = 49, the ordinary '1'.
	        output =(char)(output - 65248);  
	    }
	    if(output>='a' && output <='z'){//小写转大写 
	    	output =(char)(output - 32);
	    }
	    return output;  
	}  
	
	
	
	/**
	 * Returns the child so addWordToDic can continue the walk from it.
	 */
	public WordDic addWordItemToDic(char c , IWordItem wordItem  , short keyWordIndex , boolean over){ 
		//全角转半角进行大小写处理		
		c = regularize(c) ;   
		Character keyCharacter = new Character(c);
		WordDic tmpWordDic  = null ;
		if(wordDicMap == null){
			wordDicMap = new HashMap<>();
		}else{
			tmpWordDic = wordDicMap.get(keyCharacter);
		}
		if(tmpWordDic == null){
			tmpWordDic = new WordDic(); 
			wordDicMap.put(keyCharacter,tmpWordDic) ;			
		}
		tmpWordDic.addWordDicItem(wordItem,keyWordIndex,over);
		return tmpWordDic ;
	}
	private void  addWordDicItem(IWordItem wordItem , short keyWordIndex , boolean over){ 		
		if(childLevelValues == null){
			childLevelValues =  new WordDicValues(defaultMaxSize);
		}
		childLevelValues.addValueToWordDic(wordItem,keyWordIndex,over) ;		
	} 
	
	
	public WordDic getWordDic(char c){
		if(wordDicMap != null){
			Character key = new Character(regularize(c)) ;		
			return wordDicMap.get(key) ;	
		}else{
			return null ;
		} 
		
		
	}
	public List<String> getWordList(String keyWord){
		return getWordList(keyWord,defaultSize);
	}
	
	/**
	 * Appends up to count values from this level to refResult and returns how much of the quota
	 * remains, e.g. count 50 with 3 values added returns 47.
	 */
	private int getChildValues(int count, List<String> refResult ){
		int index = 0 ;
		if(childLevelValues != null ){
			List<String> tmpResult = childLevelValues.getValues(count) ;	
			refResult.addAll(tmpResult);
			index = tmpResult.size(); 
		}		
		return count - index ;		
	}
 	private List<String> getChildValues( int count ){
		List<String> result = new ArrayList<>(count);
		getChildValues(count,result);	
		return result ;		
	}
	
	
	
	WordDicValues getChildLevelValues() {
		return childLevelValues;
	}
	/**
	 * Returns the first size values listed at the level where the query ends; an unmatched query,
	 * or a level without values, gives an empty list.
	 */
	public List<String> getWordList(String keyWord , int size){
		List<String> result = new ArrayList<>();
		WordDic tmpWordDic = getWordDic(keyWord);
		if(tmpWordDic != null)
			result = tmpWordDic.getChildValues(size);	 
		return result ;		 
	} 
	/**
	 * Concatenates the JSON of the matched level's entries; exact matches past size are still
	 * included (see getDefaultJsonValues). No match gives an empty string.
	 */
	public String getWordListJson(String keyWord , int size){
		String result = "" ;
		WordDic tmpWordDic = getWordDic(keyWord);
		if(tmpWordDic != null && tmpWordDic.getChildLevelValues() != null ){
			result =  tmpWordDic.getChildLevelValues().getDefaultJsonValues(size) ;
		}	 
		return result ;		 
	} 
	public String getWordListJson(String keyWord){
		return getWordListJson(keyWord,defaultSize);		 
	}
	
	
	/**
	 * Unlike getWordList, an unmatched query gives null rather than an empty list.
	 */
	public List<IWordItem> getWordDicItems(String keyWord,int size){
		List<IWordItem> result = null ;
		WordDic tmpWordDic = getWordDic(keyWord);
		if(tmpWordDic != null && tmpWordDic.getChildLevelValues() != null ){
			result = tmpWordDic.getChildLevelValues().getWordItems(size) ;			
		}	 
		return result ;	
	}
	/**
	 * Each char is regularized inside getWordDic(char), so "ab" and "ＡＢ" reach the same level. An
	 * empty keyword, or a char with no child, gives null.
	 */
	private WordDic getWordDic(String keyWord){
		WordDic tmpWordDic = null ;
		char[] keyWordChars = keyWord.toCharArray();
		if(keyWordChars != null && keyWordChars.length > 0){
			tmpWordDic = this ;
			for(char c : keyWordChars){
				tmpWordDic = tmpWordDic.getWordDic(c);
				if(tmpWordDic==null) break ;
			} 
		}
		return tmpWordDic ;
	}
 
	/**
	 * Renders every entry with the single given keyword index rather than with each entry's own
	 * index.
	 */
	public String getWordListJson(String keyWord , int size , int keyWordIndex){
		String result = "" ;
		WordDic tmpWordDic = getWordDic(keyWord);
		if(tmpWordDic != null && tmpWordDic.getChildLevelValues() != null ){
			result = tmpWordDic.getChildLevelValues().getJsonValues(keyWordIndex,size) ;
		}	 
		return result ;	 
	}
	 
	
	/**
	 * Lists ten sample keywords as items numbered by loop position, then prints the matches for
	 * each prefix query through getWordListJson and getWordList.
	 */
	public static void main(String[] args){
		int i = 0 ;
		WordDic dic = new WordDic();
		String[] keyWords = new String[]{"长电","长城","长电科技","长电科技司法","长电计算发达的","长城宽带","长茶速度发送","长电速度份额","长低昂司法第三","长电电力"};
		WordItem wordItem ;  
		for(String key : keyWords){
			wordItem = new WordItem();
			wordItem.setMarkCode(String.valueOf(i++)) ;
			wordItem.addKeyWord(key);
			for(int j =0 ; j< keyWords.length ; j++){
				wordItem.addViewName(keyWords[j]);
			}
			dic.addWordToDic(wordItem);
		}
		try{
			String[] searchKeyWords = new String[]{"长","长电","长电科","长电科技","长城","长电计算发达的"};
			List<String> result ;
			for(String word : searchKeyWords){
				result = dic.getWordList(word);	
				if(result != null ){
					System.out.println("====================" + word + "=================");
					System.out.println(dic.getWordListJson(word,10));
					for(String item : result){
						System.out.println(item);
					}
				}
			}			
		}catch(Exception ex){
			ex.printStackTrace();
		}  
	}
}
