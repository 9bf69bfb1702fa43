/*
 * A capacity-bounded, doubly linked list of entries for one trie level. addValueToWordDic keeps
 * exact matches (over) ahead of prefix entries, sorts each group by the Chinese collator on
 * keyword text, and trims the tail when the list grows past capacity. Readers walk from firstNode,
 * and removeWordItem unlinks an entry by signature. size counts the linked entries.
 */
package com.meldalix.gip.commons.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WordDicValues {
	private ValueNode firstNode ;
	private ValueNode lastNode ;
	/**
	 * Cap on entries; exact matches can still push size past it, since they are appended without a
	 * check when the tail is also an exact match.
	 */
	private int capacity ; 
	private int size = 0 ;    
	/**
	 * Saves each successor before clearing a node, since clearing drops its next link.
	 */
	public void clear(){
		if(firstNode != null){
			ValueNode tmpNode = firstNode , tmpValueNode ; 
			while(tmpNode != null){
				tmpValueNode = tmpNode.getNextNode();
				tmpNode.clear();
				tmpNode = tmpValueNode ; 
			}
			firstNode = null ;
		}
		if(lastNode != null){
			lastNode.clear();
			lastNode = null ;
		}
		
	}
	public WordDicValues(int capacity){
		this.capacity = capacity ;
	} 
	
	private ValueNode createValueNode( IWordItem wordItem , boolean over , short keyWordIndex){
		ValueNode valueNode = new ValueNode(); 
		valueNode.setKey(wordItem);
		valueNode.setKeyIndex(keyWordIndex);
		valueNode.setOver(over);
		return valueNode ;
	}
	
	/**
	 * The walk stops without adding anything when the same item object is met. An equal or earlier
	 * keyword is inserted before the current node, except that a prefix entry never goes ahead of
	 * an exact match. judgeLast records that the new keyword does not sort past the tail, so that
	 * comparison is made only once.
	 */
	public void addValueToWordDic(IWordItem wordItem , short keyWordIndex , boolean over ){   
		if(firstNode != null){
			ValueNode currentNode = firstNode ;
			ValueNode preNode = null ;
			boolean judgeLast = false ;
			int compareValue ;
			ValueNode newValueNode ;
			IWordItem tmpWordItem ;
			Collator cmp = Collator.getInstance(Locale.CHINA);
			while(currentNode != null){
				tmpWordItem = currentNode.getKey();
				if(wordItem == tmpWordItem){
					break ;
				}
				newValueNode = null ;
				
				compareValue = cmp.compare(wordItem.getKeyWord(keyWordIndex), currentNode.getKeyWord());
				if(compareValue <= 0){
					if(over){
						newValueNode = createValueNode(wordItem,over,keyWordIndex) ;
						if(preNode == null){
							newValueNode.setNextNode(currentNode);
							firstNode = newValueNode ;
						}else{
							preNode.setNextNode(newValueNode);
							newValueNode.setNextNode(currentNode);
						} 
						size ++ ;
						
						// Only a prefix tail is evicted here, so exact matches are not dropped to
						// make room for another exact match.
						if(size > capacity && !lastNode.isOver() ){
							ValueNode tmpValueNode = lastNode.getPreNode() ;
							tmpValueNode.setNextNode(null);
							lastNode.clear();
							lastNode = tmpValueNode ;
							size -- ;
						} 
					}else{
						// Current is an exact match and the new entry is a prefix, so it may not
						// go before it; with an exact tail and room left, it is appended at the
						// end.
						if(currentNode.isOver()){
							if(lastNode.isOver()){
								if(size < capacity){
									newValueNode = createValueNode(wordItem,over,keyWordIndex) ; 
									lastNode.setNextNode(newValueNode);
									lastNode = newValueNode ; 
									size ++ ;
								}
							}else{
								preNode = currentNode ;
								currentNode = currentNode.getNextNode() ;
								if(currentNode == null && size < capacity){
									newValueNode = createValueNode(wordItem,over,keyWordIndex) ;
									preNode.setNextNode(newValueNode);
									lastNode = newValueNode;
									size ++ ;
								}
							}
						}else{
							newValueNode = createValueNode(wordItem,over,keyWordIndex) ;
							if(preNode == null){
								newValueNode.setNextNode(currentNode);
								firstNode = newValueNode ;
							}else{
								preNode.setNextNode(newValueNode);
								newValueNode.setNextNode(currentNode);
							}
							size ++ ;
							// E.g. capacity 2 with [A exact, C prefix]: adding prefix B passes A,
							// is found not to sort past C, is inserted before C, and size 3 drops
							// C, leaving [A, B].
							if(size > capacity ){
								ValueNode tmpValueNode = lastNode.getPreNode() ;
								tmpValueNode.setNextNode(null);
								
								lastNode.clear();
								
								lastNode = tmpValueNode ;
								size -- ;
							}
						}													
					}	
					break ;
				}else{
					// An exact match goes in front of the first prefix entry it meets.
					if(over){
						if(!currentNode.isOver()){
							newValueNode = createValueNode(wordItem,over,keyWordIndex);
							if(preNode == null){
								newValueNode.setNextNode(currentNode);
								firstNode = newValueNode ;
							}else{
								preNode.setNextNode(newValueNode);
								newValueNode.setNextNode(currentNode);
							}
							size ++ ;
							if(size > capacity ){
								ValueNode tmpValueNode = lastNode.getPreNode() ;
								tmpValueNode.setNextNode(null);
								lastNode.clear(); 
								lastNode = tmpValueNode ;
								size -- ;
							}
							break ;
						}else if(!judgeLast ){ 
							// When the tail is an exact match and the new one sorts after it, the
							// new entry is appended directly.
							if(lastNode.isOver()){
								if(firstNode == lastNode || cmp.compare(wordItem.getKeyWord(keyWordIndex), lastNode.getKeyWord()) >0){
									newValueNode = createValueNode(wordItem,over,keyWordIndex);
									lastNode.setNextNode(newValueNode);									
									lastNode = newValueNode ;
									 
									size ++ ;
									break ;
								}else{
									judgeLast = true ; 
								}  
							}
						}
						preNode = currentNode ;
						currentNode = currentNode.getNextNode() ;
					}else{
						// A prefix entry is appended at the end, if there is room, when the tail
						// is exact or when it sorts after a prefix tail.
						if(!judgeLast ){  
								if(lastNode.isOver()){
									if(size < capacity){
										newValueNode = createValueNode(wordItem,over,keyWordIndex);
										lastNode.setNextNode(newValueNode); 
										lastNode = newValueNode ;
											
										 
										size ++ ;
									}
									break ;
								}else if(firstNode == lastNode || cmp.compare(wordItem.getKeyWord(keyWordIndex), lastNode.getKeyWord()) >0){
									if(size < capacity){
										newValueNode = createValueNode(wordItem,over,keyWordIndex);
										lastNode.setNextNode(newValueNode); 
										lastNode = newValueNode ;
											
										 
										size ++ ;
									}
									break ;
								}else{
									judgeLast = true ; 
								} 
						}
						preNode = currentNode ;
						currentNode = currentNode.getNextNode() ;
					}
				}
			}
			
		}else{
			
			// First entry of an empty list, added regardless of capacity.
			ValueNode newValueNode  = createValueNode(wordItem,over,keyWordIndex );
			firstNode = newValueNode  ;		
			lastNode = newValueNode  ;	
			size ++ ;			
		}
	}
	  
	
	/**
	 * index++ <= count admits at most count entries; count 0 gives an empty list.
	 */
	public List<String> getValues(int count){
		List<String> result = new ArrayList<String>(count);		
		ValueNode tmpNode = firstNode ;
		int index = 1 ;
		while(tmpNode != null && index++ <= count){
			result.add(tmpNode.getValue());
			tmpNode = tmpNode.getNextNode();
		}
		return result ;
	}
	public List<IWordItem> getWordItems(int count){
		List<IWordItem> result = new ArrayList<IWordItem>(count);		
		ValueNode tmpNode = firstNode ;
		int index = 1 ;
		while(tmpNode != null && index++ <= count){
			result.add(tmpNode.getKey());
			tmpNode = tmpNode.getNextNode();
		}
		return result ;
	}
	
	public List<IWordItem> getWordItems(){
		List<IWordItem> result = new ArrayList<IWordItem>(size);		
		ValueNode tmpNode = firstNode ; 
		while(tmpNode != null){
			result.add(tmpNode.getKey());
			tmpNode = tmpNode.getNextNode();
		} 
		return result ;
	}
	
	 
	/**
	 * Matches by signature ignoring case, skipping nodes with no item; returns the matching node
	 * or null.
	 */
	public ValueNode containsWordItem(IWordItem wordItem){
		ValueNode tmpNode = firstNode ; 
		ValueNode result = null ;
		IWordItem oldWordItem ;
		while(tmpNode != null){
			oldWordItem = tmpNode.getKey();
			if(oldWordItem != null && oldWordItem.getSignatrue().equalsIgnoreCase(wordItem.getSignatrue())){
				result = tmpNode ;
				break ;
			}
			tmpNode = tmpNode.getNextNode();
		} 
		return result ;
	}
	
	protected List<ValueNode> getValueNode(){
		List<ValueNode> result = new ArrayList<ValueNode>(size);		
		ValueNode tmpNode = firstNode ; 
		while(tmpNode != null){
			result.add(tmpNode);
			tmpNode = tmpNode.getNextNode();
		} 
		return result ;
	}
	 
	/**
	 * Unlinks only the first node whose signature matches ignoring case, updates firstNode or
	 * lastNode when that node was at an end, and decrements size.
	 */
	protected void removeWordItem(IWordItem wordItem){
		ValueNode tmpNode = firstNode ; 
		ValueNode tmplastNode ;
		while(tmpNode != null){
			if(tmpNode.getKey().getSignatrue().equalsIgnoreCase(wordItem.getSignatrue())){
				//去掉现有结点
				if(tmpNode == firstNode){
					firstNode = tmpNode.getNextNode();
					if(firstNode == null){
						lastNode.clear();
						lastNode = null;
					}
					
				}else if(tmpNode == lastNode ){
					tmplastNode = lastNode.getPreNode();
					lastNode.clear();
					if(tmplastNode == null){
						firstNode.clear();
						firstNode = null ;
						lastNode = null ;
					}else{
						lastNode = tmplastNode ;
						lastNode.setNextNode(null); 
					}
				}else{
					tmpNode.getPreNode().setNextNode(tmpNode.getNextNode());
				}
				
				tmpNode.clear(); 
				size -- ;
				break ;
			}
			tmpNode = tmpNode.getNextNode();
		} 
	}
	
	/**
	 * Stops after count entries only when the next entry is a prefix entry, so exact matches past
	 * count are still written: count 1 over [A exact, B exact, C prefix] writes A and B.
	 */
	public String getDefaultJsonValues(int count) {
		StringBuilder sBuilder = new StringBuilder();		
		ValueNode tmpNode = firstNode ;
		int index = 0 ;
		while(tmpNode != null){			
			sBuilder.append(tmpNode.getValue());
			tmpNode = tmpNode.getNextNode();
			if(++index >= count&& tmpNode!= null && !tmpNode.isOver()) break ;
		}
		return sBuilder.toString() ;
	}

	 
	/**
	 * Writes at most count entries, rendering each with the given keyword index.
	 */
	public String getJsonValues(int keyWordIndex ,  int count) {
		StringBuilder sBuilder = new StringBuilder();		
		ValueNode tmpNode = firstNode ;
		int index = 0 ;
		while(tmpNode != null && index++ < count){			
			sBuilder.append(tmpNode.getKey().toJson(keyWordIndex));
			tmpNode = tmpNode.getNextNode();
		}
		return sBuilder.toString() ;
	}
}
