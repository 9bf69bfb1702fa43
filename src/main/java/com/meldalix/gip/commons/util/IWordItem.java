package com.meldalix.gip.commons.util;

/**
 * An item held by WordDic. Each keyword, picked by its index, is one path into the dictionary.
 */
public interface IWordItem {
	/**
	 * 获取关键词
	 * @param index 关键词序号
	 */
	String getKeyWord(int index);

	int getKeyWordsCount();

	/**
	 * 按关键词序号输出的文本
	 */
	String toJson(int keyWordIndex);

	/**
	 * 标识，删除时按它匹配
	 */
	String getSignatrue();
}
