/*
 * Checks three things in the data package. GipNewsMsg and SubCondition keep their set fields
 * through a Java serialization round trip. MsgBusAnnotation values on GipNewsMsg getters can be
 * read by reflection at run time. OpType turns each of its ordinals back into the same constant
 * and returns null for 0 and 4.
 */
package com.meldalix.gip.commons.data;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class DataTest {

	@SuppressWarnings("unchecked")
	private static <T> T copy(T obj) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
			out.writeObject(obj);
		}
		// This runs only after out has been closed, so the data ObjectOutputStream buffered is
		// already in buf when toByteArray is called.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf.toByteArray()))) {
			return (T) in.readObject();
		}
	}

	@Test
	public void payloadsSurviveSerialization() throws Exception {
		GipNewsMsg msg = new GipNewsMsg();
		msg.setNewsId(7L);
		msg.setNewsTitle("标题");
		msg.setSelectness(true);
		msg.setPublishdate(new Date(1000L));
		msg.setSecuCodes(Arrays.asList("600398"));
		GipNewsMsg msgCopy = copy(msg);
		assertEquals(7L, msgCopy.getNewsId());
		assertEquals("标题", msgCopy.getNewsTitle());
		assertTrue(msgCopy.getSelectness());
		assertEquals(new Date(1000L), msgCopy.getPublishdate());
		assertEquals(Arrays.asList("600398"), msgCopy.getSecuCodes());

		SubCondition cond = new SubCondition();
		cond.setOpType(OpType.Del);
		cond.setUserId("u1");
		cond.setUserConditions("2006=600398");
		SubCondition condCopy = copy(cond);
		// assertSame needs the copy to hold the very same OpType.Del object after the round trip,
		// not just an equal one.
		assertSame(OpType.Del, condCopy.getOpType());
		assertEquals("u1", condCopy.getUserId());
		assertEquals("2006=600398", condCopy.getUserConditions());
	}

	@Test
	public void subscribeCodesAreReadableAtRunTime() throws Exception {
		// Reading the annotation off the getter only works if MsgBusAnnotation is kept at run
		// time.
		MsgBusAnnotation title = GipNewsMsg.class.getMethod("getNewsTitle").getAnnotation(MsgBusAnnotation.class);
		assertEquals("2003", title.subScribeField());
		assertTrue(title.ignoreSubscribe());
		MsgBusAnnotation date = GipNewsMsg.class.getMethod("getPublishdate").getAnnotation(MsgBusAnnotation.class);
		assertEquals("2014", date.subScribeField());
		assertFalse(date.ignoreSubscribe());
	}

	@Test
	public void opTypeMapsBytesOneToThree() {
		for (OpType type : OpType.values())
			assertSame(type, OpType.getOpType(type.getOrdinal()));
		assertEquals(1, OpType.Add.getOrdinal());
		assertEquals(3, OpType.Query.getOrdinal());
		// Bytes outside 1 to 3, here 0 and 4, are expected to give null rather than throw.
		assertNull(OpType.getOpType((byte) 0));
		assertNull(OpType.getOpType((byte) 4));
	}
}
