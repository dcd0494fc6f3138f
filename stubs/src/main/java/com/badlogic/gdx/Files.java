// Stand-in for libGDX 0.9.6's Files: creates file handles of the different file types.
package com.badlogic.gdx;

import com.badlogic.gdx.files.FileHandle;

public interface Files {
	enum FileType {
		/** Read-only, from the class path. */
		Classpath,
		/** Read-only, the application's own files (assets on Android). */
		Internal,
		/** Relative to external storage (the user's home elsewhere). */
		External,
		Absolute,
		/** The application's private writable storage. */
		Local
	}

	FileHandle getFileHandle(String path, FileType type);

	FileHandle internal(String path);

	FileHandle local(String path);
}
