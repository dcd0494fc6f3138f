// Stand-in for libGDX 0.9.6's FileHandle: a file of one of the Files.FileType types, read and written through java.io.
// Internal files are the file relative to the working directory, or else the class path resource of that path;
// local files are relative to the working directory, external ones to the user's home. Backends may subclass it.
package com.badlogic.gdx.files;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileHandle {
	protected File file;
	protected FileType type;

	public FileHandle(String fileName, FileType type) {
		this(new File(fileName), type);
	}

	public FileHandle(File file, FileType type) {
		this.file = file;
		this.type = type;
	}

	public String path() {
		return file.getPath().replace('\\', '/');
	}

	public String name() {
		return file.getName();
	}

	public String extension() {
		String name = name();
		int dot = name.lastIndexOf('.');
		return dot == -1 ? "" : name.substring(dot + 1);
	}

	public String nameWithoutExtension() {
		String name = name();
		int dot = name.lastIndexOf('.');
		return dot == -1 ? name : name.substring(0, dot);
	}

	public FileType type() {
		return type;
	}

	/** The java.io.File of this handle (external files live below the user's home). */
	public File file() {
		if (type == FileType.External) return new File(System.getProperty("user.home"), file.getPath());
		return file;
	}

	private boolean onClasspath() {
		return type == FileType.Classpath || (type == FileType.Internal && !file().exists());
	}

	public InputStream read() {
		if (onClasspath()) {
			InputStream in = FileHandle.class.getResourceAsStream("/" + path());
			if (in == null) throw new GdxRuntimeException("File not found: " + file + " (" + type + ")");
			return in;
		}
		try {
			return new FileInputStream(file());
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error reading file: " + file + " (" + type + ")", ex);
		}
	}

	public BufferedReader reader(int bufferSize) {
		return new BufferedReader(new InputStreamReader(read(), StandardCharsets.UTF_8), bufferSize);
	}

	/** Copies the stream into this file, appending or overwriting; the stream is closed. */
	public void write(InputStream input, boolean append) {
		File target = file();
		if (target.getParentFile() != null) target.getParentFile().mkdirs();
		try (InputStream in = input; OutputStream out = new FileOutputStream(target, append)) {
			in.transferTo(out);
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error writing file: " + file + " (" + type + ")", ex);
		}
	}

	public FileHandle[] list() {
		String[] names = onClasspath() ? null : file().list();
		if (names == null) return new FileHandle[0];
		FileHandle[] handles = new FileHandle[names.length];
		for (int i = 0; i < names.length; i++)
			handles[i] = child(names[i]);
		return handles;
	}

	public boolean isDirectory() {
		return !onClasspath() && file().isDirectory();
	}

	public FileHandle child(String name) {
		if (file.getPath().length() == 0) return new FileHandle(new File(name), type);
		return new FileHandle(new File(file, name), type);
	}

	public FileHandle parent() {
		File parent = file.getParentFile();
		if (parent == null) parent = type == FileType.Absolute ? new File("/") : new File("");
		return new FileHandle(parent, type);
	}

	public boolean exists() {
		if (type == FileType.Classpath) return FileHandle.class.getResource("/" + path()) != null;
		if (type == FileType.Internal && !file().exists()) return FileHandle.class.getResource("/" + path()) != null;
		return file().exists();
	}

	public String toString() {
		return path();
	}
}
