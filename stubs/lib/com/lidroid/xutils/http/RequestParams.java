// Stand-in for xUtils 2 RequestParams: ordered form fields and file parts (names may repeat).
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> strings = new ArrayList<String[]>();
	private final List<Object[]> files = new ArrayList<Object[]>();

	public RequestParams() {
	}

	public RequestParams(String charset) { // 总是按 UTF-8 发送
	}

	public void addBodyParameter(String name, String value) {
		strings.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}

	/** {name, value} pairs in order, for HttpUtils. */
	public List<String[]> strings() {
		return strings;
	}

	/** {name, File} pairs in order, for HttpUtils. */
	public List<Object[]> files() {
		return files;
	}
}
