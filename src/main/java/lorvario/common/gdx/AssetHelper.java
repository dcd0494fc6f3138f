/*
 * Lazily created singleton that loads a plain-text asset index on first use and answers lookups
 * and path resolution against it. Each index line holds a path and a byte length separated by
 * spaces, and the constructor parses these lines into AssetFileInfo records. On Android, internal
 * paths are used as they stand; other platforms get an "assets/" prefix, both for the index file
 * itself and for resolved handles. isFileExists consults the index for Android internal files and
 * FileHandle.exists everywhere else.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

/**
 * 
 * 1. Reads assets index file (file name and size). This file must be located in assets/ folder and named 'index.txt'. This index is
 * used with android, keep this in mind.
 * 
 * 2. Resolves assets file handles depending on platform
 * 
 */
public class AssetHelper {

	static final String INDEX_FILE_NAME = "index.txt";

	static final String PREFIX_ASSETS = "assets/";

	static final char COLON = ':';
	static final String SLASH = "/";
	private static AssetHelper instance;

	/**
	 * Singleton
	 * 
	 */
	public static AssetHelper getInstance() {
		// Not synchronized; the first call must come after Gdx.app and Gdx.files are set, because
		// the constructor reads through them.
		if (instance == null)
			instance = new AssetHelper();
		return instance;
	}

	protected transient Log log = LogFactory.getLog(getClass());

	List<AssetFileInfo> assets = new ArrayList<AssetFileInfo>(1024);

	private AssetHelper() {
		try {
			// load from index file

			String indexFilePath = INDEX_FILE_NAME;
			if (!ApplicationType.Android.equals(Gdx.app.getType()))
				indexFilePath = PREFIX_ASSETS + INDEX_FILE_NAME;

			// Reads the index with a 16 KB buffer.
			BufferedReader reader = Gdx.files.internal(indexFilePath).reader(16 * 1024);
			String str;
			while ((str = reader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(str, " ");
				// Tokens after the second are ignored. A blank line makes nextToken throw, which
				// ends parsing through the catch below while keeping the entries read so far.
				String path = st.nextToken();
				String filename;
				// Example: the line "fonts/main.fnt 2048" gives path "fonts/main.fnt", name
				// "main.fnt" and length 2048.
				int pos = path.lastIndexOf('/');
				if (pos == -1) {
					filename = path;
				} else {
					filename = path.substring(pos + 1);
				}
				int length = Integer.valueOf(st.nextToken());
				AssetFileInfo assetFileInfo = new AssetFileInfo(path, filename, length);
				assets.add(assetFileInfo);
			}
		} catch (Exception e) {
			// Any failure, including a missing index, is only logged and leaves the list empty or
			// partial, so later lookups for the missing entries return null.
			log.warn("Failed to read assets index file: " + INDEX_FILE_NAME + ", "
					+ e.getMessage());
		}
	}

	public class AssetFileInfo {
		public final String path;
		public final String name;
		public final int length;

		AssetFileInfo(String path, String filename, int length) {
			this.path = path;
			this.name = filename;
			this.length = length;
		}

		@Override
		public String toString() {
			return path + " " + length;
		}
	}

	public AssetFileInfo findAssetFileInfo(String path) {
		AssetFileInfo result = null;
		// Scans from the end, so when a path appears twice the last indexed entry wins; the cost
		// is linear in the number of entries.
		for (int i = assets.size() - 1; i >= 0; i--) {
			AssetFileInfo af = assets.get(i);
			if (af.path.equals(path)) {
				result = af;
				break;
			}
		}
		return result;
	}

	public AssetFileInfo findAssetFileInfo(FileHandle file) {
		String path = file.path();
		// Strips "assets/" from internal handles so that non-Android paths match index entries
		// written relative to the assets folder.
		if (file.type() == FileType.Internal && path.startsWith(PREFIX_ASSETS))
			path = path.substring(PREFIX_ASSETS.length());
		AssetFileInfo afi = findAssetFileInfo(path);
		return afi;
	}

	/**
	 * Same as Gdx.files.internal, but adds 'assets/' as prefix on non-android platforms
	 */
	public FileHandle getFileHandle(String path, String prefix, String suffix,
			FileHandleResolver resolver) {
		FileHandle result;
		// absolute path in case if type already assigned
		if (path.indexOf(':') != -1 || path.startsWith(SLASH)) {
			result = Gdx.files.getFileHandle(path, FileType.Absolute);
		} else {
			// Example: path "bg", prefix "img/" and suffix ".png" give "img/bg.png" on Android and
			// "assets/img/bg.png" elsewhere.
			if (prefix == null) {
				prefix = path;
			} else {
				prefix += path;
			}
			if (suffix != null)
				prefix += suffix;
			// related to app path
			if (!ApplicationType.Android.equals(Gdx.app.getType()))
				prefix = PREFIX_ASSETS + prefix;
			// A resolver, when given, receives the full string including any prefix and suffix.
			if (resolver == null)
				result = Gdx.files.getFileHandle(prefix, FileType.Internal);
			else
				result = resolver.resolve(prefix);
		}
		return result;
	}

	public FileHandle getFileHandle(String path, String prefix, String suffix) {
		return getFileHandle(path, prefix, suffix, null);
	}

	public FileHandle getFileHandle(String path) {
		return getFileHandle(path, null, null);
	}

	/**
	 * {@link FileHandle#exists()} analog
	 */
	public static boolean isFileExists(FileHandle file) {
		// On Android, internal files are checked only against the loaded index, without touching
		// the file system.
		if (ApplicationType.Android == Gdx.app.getType() && file.type() == FileType.Internal)
			return getInstance().findAssetFileInfo(file.path()) != null;
		else
			return file.exists();
	}
}
