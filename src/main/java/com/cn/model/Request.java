/*
 * Holds one decoded frame's raw bytes; setData keeps the given array itself, without copying it.
 */
package com.cn.model;

/**
 * One frame decoded from a DTU's byte stream: address, function, count, data and the two CRC bytes.
 */
public class Request {
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
