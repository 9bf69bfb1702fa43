/*
 * One entry of the doubly linked list kept by WordDicValues: it points at a word item and the
 * index of the keyword it stands for. over marks that keyword as ending exactly at the dictionary
 * level that holds the list.
 */
package com.meldalix.gip.commons.util;

public class ValueNode {
	private ValueNode preNode;
	private ValueNode nextNode;
	private IWordItem key;
	private short index;

	private boolean over;
	public void clear(){
		preNode = null;
		nextNode = null;
		key = null;
	}
	public void setOver(boolean over) {
		this.over = over;
	}

	public boolean isOver() {
		return over;
	}
	public void setKeyIndex(short keyIndex){
		this.index = keyIndex;
		key.toJson(index);
	}
	public String getKeyWord(){
		if(key==null){
			System.out.println();
			return "";
		}
		return key.getKeyWord(index);
	}
	
 

	public ValueNode getNextNode() {
		return nextNode;
	}

	/**
	 * Also sets the back link, so callers link a pair with one call.
	 */
	public void setNextNode(ValueNode nextNode) {		
		this.nextNode = nextNode;
		if(nextNode!=null){
			nextNode.setPreNode(this);
		}
	}

	public String getValue() {
		return key.toJson(index);
	}

	public IWordItem getKey() {
		return key;
	}

	public void setKey(IWordItem key) {
		this.key = key;
	}

	public ValueNode getPreNode() {
		return preNode;
	}

	public void setPreNode(ValueNode preNode) {
		this.preNode = preNode;
	}

}
