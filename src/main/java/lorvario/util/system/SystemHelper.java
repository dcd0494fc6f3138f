package lorvario.util.system;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import lorvario.util.lang.Filter;
import lorvario.util.lang.LangHelper;

public class SystemHelper {

	static final SystemHelper instance = new SystemHelper();

	public static SystemHelper getInstance() {
		return instance;
	}

	static boolean isAndroid() {
		return String.valueOf(System.getProperty("java.vm.name")).toLowerCase().contains("dalvik");
	}

	/**
	 * The preferred resource format: "kryo" on Android (binary, fast to load), else "xml".
	 */
	public static String platformPreferredFormat() {
		return isAndroid() ? "kryo" : "xml";
	}

	public static long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	public static long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public static long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * Copies the properties into the system properties; without overwrite the ones already set
	 * (e.g. by -D) are kept.
	 */
	public static void setSystemProperties(Properties properties, boolean overwrite) {
		for (String key : properties.stringPropertyNames()) {
			if (overwrite || System.getProperty(key) == null) {
				System.setProperty(key, properties.getProperty(key));
			}
		}
	}

	/**
	 * Resource paths ("a/b/c.png") of the class path directories and jars (also those named by a
	 * jar manifest's Class-Path) that the filter accepts.
	 */
	public static List<String> listClasspathResources(Filter<String> filter) {
		List<String> result = new ArrayList<String>();
		List<File> entries = new ArrayList<File>();
		for (String path : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
			if (path.length() > 0) {
				entries.add(new File(path));
			}
		}
		for (int i = 0; i < entries.size(); i++) {
			File entry = entries.get(i);
			try {
				if (entry.isDirectory()) {
					listDirectory(entry, "", filter, result);
				} else if (entry.isFile()) {
					JarFile jar = new JarFile(entry);
					try {
						for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
							JarEntry je = e.nextElement();
							if (!je.isDirectory() && filter.accept(je.getName())) {
								result.add(je.getName());
							}
						}
						Manifest m = jar.getManifest();
						String cp = m == null ? null : m.getMainAttributes().getValue("Class-Path");
						if (cp != null) {
							for (String s : cp.trim().split("\\s+")) {
								File f = new File(entry.getAbsoluteFile().getParentFile().toURI().resolve(s));
								if (!entries.contains(f)) {
									entries.add(f);
								}
							}
						}
					} finally {
						jar.close();
					}
				}
			} catch (Exception e) {
				LangHelper.handleRuntime(e);
			}
		}
		return result;
	}

	static void listDirectory(File dir, String prefix, Filter<String> filter, List<String> result) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				String name = prefix + f.getName();
				if (f.isDirectory()) {
					listDirectory(f, name + "/", filter, result);
				} else if (filter.accept(name)) {
					result.add(name);
				}
			}
		}
	}

	/**
	 * Opens the file with the application the desktop associates with it.
	 */
	public void openFile(String path) {
		try {
			java.awt.Desktop.getDesktop().open(new File(path));
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		}
	}
}
