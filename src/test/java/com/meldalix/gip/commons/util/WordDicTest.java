/*
 * Checks WordDic prefix lookup over WordItem keywords, its per-prefix capacity, keyword
 * normalisation, deletion and update, and WordDicManager's per-type dictionaries. Each result
 * string holds a keyword, the markCode and the view name, joined by commas and ended by a
 * semicolon. The item helper gives every item the view name v plus its markCode. The printed
 * helper captures System.out for the demo checks and is also used by XmlHelpTest.
 */
package com.meldalix.gip.commons.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class WordDicTest {

	private static WordItem item(String markCode, String... keyWords) {
		WordItem item = new WordItem();
		item.setMarkCode(markCode);
		for (String keyWord : keyWords)
			item.addKeyWord(keyWord);
		item.addViewName("v" + markCode);
		return item;
	}

	@Test
	public void prefixLookupPutsFullMatchesFirstInCollationOrder() {
		WordDic dic = new WordDic();
		dic.addWordToDic(item("3", "长电科技"));
		dic.addWordToDic(item("1", "长城"));
		dic.addWordToDic(item("2", "长电"));
		dic.addWordToDic(item("4", "cdkj", "长电"));

		// Full matches of 长电 (items 4 and 2) come before the longer 长电科技.
		assertEquals(Arrays.asList("长电,4,v4;", "长电,2,v2;", "长电科技,3,v3;"), dic.getWordList("长电"));
		// With a limit of 2, only the first two results for 长 are kept.
		assertEquals(Arrays.asList("长城,1,v1;", "长电,4,v4;"), dic.getWordList("长", 2));
		assertEquals("长电,4,v4;长电,2,v2;长电科技,3,v3;", dic.getWordListJson("长电"));
		assertEquals("长电,4,v4;长电,2,v2;", dic.getWordListJson("长电", 1));
		// With 5 and 0 the output starts with item 4 under its first keyword, which comes back
		// upper-cased as CDKJ.
		assertEquals("CDKJ,4,v4;", dic.getWordListJson("长电", 5, 0).substring(0, 10));
		// getWordDicItems returns the items themselves, in the same order as the string list, so
		// index 1 is item 2.
		assertEquals("2", ((WordItem) dic.getWordDicItems("长电", 5).get(1)).getMarkCode());

		// half-width, full-width and either case find the same item
		for (String query : new String[] { "cd", "CD", "ＣＤ", "ｃｄ" })
			assertEquals(query, Arrays.asList("CDKJ,4,v4;"), dic.getWordList(query));

		// No match gives an empty list, an empty string from the JSON form, and null from
		// getWordDicItems.
		assertTrue(dic.getWordList("长X").isEmpty());
		assertEquals("", dic.getWordListJson("X"));
		assertNull(dic.getWordDicItems("X", 5));
	}

	@Test
	public void capacityDropsPrefixMatchesButKeepsFullMatches() {
		// setMaxSize is static and shared by every WordDic, so the finally block puts 50 back.
		WordDic.setMaxSize((short) 2);
		WordDic dic = new WordDic();
		try {
			for (String keyWord : new String[] { "ABE", "ABD", "ABC", "AB" })
				dic.addWordToDic(item(keyWord, keyWord));
			// Four keywords share the prefix AB; with room for two, the list keeps AB and ABC, the
			// two that come first in order.
			assertEquals(Arrays.asList("AB,AB,vAB;", "ABC,ABC,vABC;"), dic.getWordList("AB"));

			dic.addWordToDic(item("X", "AB"));
			dic.addWordToDic(item("Y", "AB"));
			// The two extra items are full matches for AB, so all three AB items are kept despite
			// the limit of 2.
			assertEquals(3, dic.getWordDicItems("AB", 10).size());
		} finally {
			WordDic.setMaxSize((short) 50);
		}
	}

	@Test
	public void starKeywordIsStoredWithAndWithoutStar() {
		WordDic dic = new WordDic();
		WordItem star = item("1", "*st");
		dic.addWordToDic(star);
		// Adding *st is expected to give the item a starless keyword too, both upper-cased, with
		// ST first.
		assertEquals(Arrays.asList("ST", "*ST"), star.getKeyWords());
		assertEquals(Arrays.asList("ST,1,v1;"), dic.getWordList("st"));
		// So st finds the starless form and *s finds the starred one.
		assertEquals(Arrays.asList("*ST,1,v1;"), dic.getWordList("*s"));
	}

	@Test
	public void deleteAndUpdateKeepItemsOnSharedPath() {
		WordDic dic = new WordDic();
		WordItem shortItem = item("1", "CD");
		WordItem longItem = item("2", "CDE");
		dic.addWordToDic(shortItem);
		dic.addWordToDic(longItem);

		// Deleting CD must not remove the shared C and D path that CDE still uses.
		dic.delWordFromDic(shortItem);
		assertEquals(Arrays.asList("CDE,2,v2;"), dic.getWordList("C"));
		assertEquals(Arrays.asList("CDE,2,v2;"), dic.getWordList("CD"));

		// updateWordDic takes out the old item's keywords and adds the new item's, so CDE
		// disappears and XY appears.
		dic.updateWordDic(longItem, item("3", "XY"));
		assertTrue(dic.getWordList("C").isEmpty());
		assertTrue(dic.getWordList("CDE").isEmpty());
		assertEquals(Arrays.asList("XY,3,v3;"), dic.getWordList("X"));
	}

	@Test
	public void itemsWithoutViewNamesCompareEqual() {
		WordItem first = new WordItem();
		first.setMarkCode("1");
		first.addKeyWord("ab");
		WordItem second = new WordItem();
		second.setMarkCode("1");
		second.addKeyWord("AB");
		// Same markCode, no view names and keywords ab and AB are expected to compare equal.
		assertEquals(first, second);
	}

	@Test
	public void managerKeepsOneDictionaryPerTypeAndSwapsThem() {
		// instance is a shared singleton; this test swaps its dictionaries for types 101 and 102.
		WordDicManager manager = WordDicManager.instance;
		WordDic first = manager.getWordDicByType((short) 101);
		first.addWordToDic(item("1", "AB"));
		assertSame(first, manager.getWordDicByType((short) 101));

		WordDic second = new WordDic();
		manager.changeDic((short) 101, second);
		assertSame(second, manager.getWordDicByType((short) 101));
		// changeDic for one type does not clear the dictionary it replaces.
		assertFalse(first.getWordList("A").isEmpty());

		Map<Short, WordDic> map = new HashMap<>();
		WordDic third = new WordDic();
		map.put((short) 102, third);
		second.addWordToDic(item("2", "CD"));
		// The map form is expected to replace the whole set: 102 becomes third, 101 gets a
		// dictionary other than second, and second is emptied.
		manager.changeDic(map);
		assertSame(third, manager.getWordDicByType((short) 102));
		assertNotSame(second, manager.getWordDicByType((short) 101));
		assertTrue(second.getWordList("C").isEmpty());
	}

	/** What the code prints to System.out. */
	static String printed(Runnable code) {
		// System.out is restored in finally so a failing run does not leave later output
		// redirected; the autoflushing PrintStream writes straight into buf.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			code.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void demoPrintsItsLookups() {
		String printed = printed(() -> WordDic.main(new String[0]));
		// The demo prints a banner around each query, here for 长电科, followed by the keywords it
		// matched.
		assertTrue(printed.contains("====================长电科================="));
		assertTrue(printed.contains("长电科技,2,长电,长城,"));
	}
}
