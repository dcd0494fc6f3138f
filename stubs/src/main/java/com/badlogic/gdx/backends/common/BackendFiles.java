// Stand-in support for the libGDX 0.9.6 backends (no libGDX class of this name): the Files of the stand-in backends,
// handing out plain FileHandles (internal files relative to the working directory or else on the class path, local
// files relative to the working directory).
package com.badlogic.gdx.backends.common;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

public class BackendFiles implements Files {
	@Override
	public FileHandle getFileHandle(String path, FileType type) {
		return new FileHandle(path, type);
	}

	@Override
	public FileHandle internal(String path) {
		return getFileHandle(path, FileType.Internal);
	}

	@Override
	public FileHandle local(String path) {
		return getFileHandle(path, FileType.Local);
	}
}
