// Stand-in for libGDX 0.9.6's FileHandleResolver: maps an asset name to a file handle.
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.files.FileHandle;

public interface FileHandleResolver {
	FileHandle resolve(String fileName);
}
