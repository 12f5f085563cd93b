/*
 * Pairs a file name with its content held as a byte array; both stay null until set.
 */
package com.selvimex.domain;

public class FileAttachment {

	private String fileName;
	private byte[] inputStream;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getInputStream() {
		return inputStream;
	}

	public void setInputStream(byte[] inputStream) {
		this.inputStream = inputStream;
	}
}
