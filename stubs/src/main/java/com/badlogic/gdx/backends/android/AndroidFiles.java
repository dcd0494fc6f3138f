// Stand-in for libGDX 0.9.6's AndroidFiles and AndroidFileHandle: internal files are the app's assets (read through
// the AssetManager), local files live in the app's files dir, others are plain files.
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import com.badlogic.gdx.backends.common.BackendFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AndroidFiles extends BackendFiles {
	private final AssetManager assets;
	private final File filesDir;

	public AndroidFiles(AssetManager assets, File filesDir) {
		this.assets = assets;
		this.filesDir = filesDir;
	}

	@Override
	public FileHandle getFileHandle(String path, FileType type) {
		return new AndroidFileHandle(path, type);
	}

	class AndroidFileHandle extends FileHandle {
		AndroidFileHandle(String path, FileType type) {
			super(path, type);
		}

		@Override
		public File file() {
			return type == FileType.Local ? new File(filesDir, file.getPath()) : super.file();
		}

		@Override
		public InputStream read() {
			if (type != FileType.Internal) return super.read();
			try {
				return assets.open(path());
			} catch (IOException ex) {
				throw new GdxRuntimeException("File not found: " + file + " (Internal)", ex);
			}
		}

		private String[] assetList() {
			try {
				return assets.list(path());
			} catch (IOException ex) {
				return new String[0];
			}
		}

		@Override
		public FileHandle[] list() {
			if (type != FileType.Internal) return super.list();
			String[] names = assetList();
			FileHandle[] handles = new FileHandle[names.length];
			for (int i = 0; i < names.length; i++)
				handles[i] = child(names[i]);
			return handles;
		}

		@Override
		public boolean isDirectory() {
			return type == FileType.Internal ? assetList().length > 0 : super.isDirectory();
		}

		@Override
		public boolean exists() {
			if (type != FileType.Internal) return super.exists();
			try {
				assets.open(path()).close();
				return true;
			} catch (IOException ex) {
				return isDirectory();
			}
		}

		@Override
		public FileHandle child(String name) {
			return new AndroidFileHandle(super.child(name).path(), type);
		}

		@Override
		public FileHandle parent() {
			return new AndroidFileHandle(super.parent().path(), type);
		}
	}
}
