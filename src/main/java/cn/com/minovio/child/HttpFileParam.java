/*
 * Immutable pair of a part name and a file, both fixed at construction and read through getters
 * only.
 */
package cn.com.minovio.child;

import java.io.File;

/**
 * One file part of a post or put request. The file may be null; HttpUtils then skips it.
 */
public class HttpFileParam {
	private String name;
	private File file;

	public HttpFileParam(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
