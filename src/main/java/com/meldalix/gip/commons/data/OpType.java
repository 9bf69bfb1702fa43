/*
 * Three operations, each with a Chinese label and a byte code from 1 to 3; getOpType maps a code
 * back to its constant and returns null for any other value.
 */
package com.meldalix.gip.commons.data;

public enum OpType {
	Add("添加", 1),
	Del("删除", 2),
	Query("查询", 3);
	private final String name;
	private final int ordinal;

	OpType(String name, int ordinal) {
		this.name = name;
		this.ordinal = ordinal;
	}

	public String getName() {
		return name;
	}

	public byte getOrdinal() {
		return (byte) ordinal;
	}

	public static OpType getOpType(byte ordinal) {
		switch (ordinal) {
		case 1:
			return Add;
		case 2:
			return Del;
		case 3:
			return Query;
		}
		return null;
	}
}
