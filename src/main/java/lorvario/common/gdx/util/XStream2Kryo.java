/*
 * Converts XStream XML resources into Kryo binary files, driven by command-line properties read
 * through GenericMain. runMain first walks an optional sourceDir. Each subfolder named after a
 * ResourceType is converted recursively into a mirrored tree under targetDir. It then processes
 * single conversions listed as xstream/kryo/type property groups. Every route ends in writeKryo:
 * plain and info resources are read with XStreamBeanFactory, layouts with an extra classpath
 * preprocessing resource, and contexts through ContextFactory, whose context definition is what
 * gets written.
 */
package lorvario.common.gdx.util;

import java.io.File;
import java.io.FileOutputStream;

import lorvario.context.impl.Context;
import lorvario.context.impl.ContextFactory;
import lorvario.util.io.IOHelper;
import lorvario.util.io.KryoBeanFactory;
import lorvario.util.lang.GenericMain;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.xstream.impl.XStreamBeanFactory;

public class XStream2Kryo extends GenericMain {

	/**
	 * Each constant names both a subfolder under sourceDir and the conversion route chosen in
	 * convertResource; the order of values() sets the order in which folders are processed.
	 */
	public static enum ResourceType {
		info,
		context,
		layout
	}
	
	private static final String PARAM_TYPE = "type";
	private static final String TYPE_CONTEXT = ResourceType.context.toString();
	private static final String TYPE_LAYOUT = ResourceType.layout.toString();
	
	private static final String PARAM_XSTREAM = "xstream";
	private static final String PARAM_KRYO = "kryo";
	
	static final String USAGE = "TODO";
	
	public static void main(String[] args) throws Exception {
		new XStream2Kryo().exec(args);
	}

	@Override
	protected void runMain() throws Exception {
		out("Executing xstream2kryo with args " + properties.toString());
		String sourceDirName = properties.getProperty("sourceDir");
		// Directory mode is skipped entirely when sourceDir is absent, and each missing type
		// subfolder is skipped on its own.
		if (sourceDirName != null) {
			File sourceDir = IOHelper.getFile(sourceDirName);
			File targetDir = IOHelper.getFile(StringHelper.getProp(properties, "targetDir")); 
			for (ResourceType resourceType : ResourceType.values()) {
				File directory = new File(sourceDir, resourceType.toString());
				if (directory.exists()) {
					convertDirectory(sourceDir, directory, resourceType, targetDir);
				}
			}
		}
		// Lookup starts with the unsuffixed keys (iter -1), then tries _0, _1 and so on, stopping
		// at the first suffixed index with no xstream key. Example: keys xstream, xstream_0 and
		// xstream_1 give three conversions; with only xstream_0 and xstream_1, the unsuffixed miss
		// just moves iter to 0 and two conversions run.
		int iter = -1;
		while (true) {
			String sx = "";
			if (iter >= 0) {
				sx = "_" + iter;
			}
			String source = properties.getProperty(PARAM_XSTREAM + sx);
			String target = properties.getProperty(PARAM_KRYO + sx);
			String type = properties.getProperty(PARAM_TYPE + sx);
			if (source != null) {
				System.out.println("Converting '" + source + "' to '" + target + "'" );
				// A missing or unrecognised type falls through to the plain XStream conversion.
				if (TYPE_CONTEXT.equals(type)) {
					context2Kryo(source, target);
				} else if (TYPE_LAYOUT.equals(type)) {
					convertLayout(source, target);
				} else {
					xstream2Kryo(source, target);
				}
				iter++;
			} else {
				if (iter == -1) {
					iter++;
				} else {
					// final resource in the list
					break;
				}
			}
		}
		finish();
	}
	
	protected void convertDirectory(File sourceDir, File directory, ResourceType resourceType, File targetDir) throws Exception {
		out("Processing resource type " + resourceType + " on directory " + directory);
		// The target folder mirrors this directory's path relative to sourceDir, so
		// sourceDir/layout/a maps to targetDir/layout/a, and it is created before any file inside
		// it is written.
		String relativePath = IOHelper.getRelativePath(sourceDir, directory);
		File currentTargetDir = new File(targetDir, relativePath);
		if (!currentTargetDir.exists()) {
			out("Creating directory " + currentTargetDir.getAbsolutePath());
			IOHelper.mkdirsOrFail(currentTargetDir);
		}
		for (File f : directory.listFiles()) {
			if (f.isDirectory()) {
				// Only subdirectories whose name starts with a dot are skipped; files are
				// converted whatever their name.
				if (!isHidden(f)) {
					convertDirectory(sourceDir, f, resourceType, targetDir);
				}
			} else {
				// The output name is the title from IOHelper.getFileTitle with .kryo appended, and
				// recursion keeps the resource type of the top-level folder.
				String fileName = IOHelper.getFileTitle(f) + ".kryo";
				convertFile(f, new File(currentTargetDir, fileName), resourceType);
			}
		}
	}
	
	protected void convertResource(String source, String target, ResourceType resourceType) {
		switch (resourceType) {
			case context: {
				out("Converting CONTEXT resource from " + source + " to " + target);
				context2Kryo(source, target);
				break;
			}
			
			case info: {
				out("Converting INFO resource from " + source + " to " + target);
				xstream2Kryo(source, target);
				break;
			}
			
			case layout: {
				out("Converting LAYOUT resource from " + source + " to " + target);
				convertLayout(source, target);
				break;
			}
			
			// Every ResourceType constant has its own case, so the default does nothing.
			default:
		}
	}
	
	protected void convertFile(File sourceFile, File targetFile, ResourceType resourceType) {
		String source = sourceFile.getAbsolutePath();
		String target = targetFile.getAbsolutePath();
		convertResource(source, target, resourceType);
	}

	private boolean isHidden(File f) {
		return f.getName().startsWith(".");
	}
	
	private void finish() {
	}
	
	private static void convertLayout(String source, String target) {
		// Layouts take the plain route plus a preprocessing resource handed to XStreamBeanFactory
		// before the bean is created.
		xstream2Kryo(source, target, "classpath:lorvario/common/gdx/layout/xstream_gdx_layout.xml");
	}

	public static void xstream2Kryo(String xstreamResourceName, String kryoResourceName, String xstreamPreprocessingResource) {
		XStreamBeanFactory<Object, String> bf = new XStreamBeanFactory<Object, String>();
		if (xstreamPreprocessingResource != null) {
			bf.setPreprocessingResource(xstreamPreprocessingResource);
		}
		Object bean = bf.createBean(xstreamResourceName);
		writeKryo(bean, kryoResourceName);
	}
	
	public static void xstream2Kryo(String xstreamResourceName, String kryoResourceName) {
		xstream2Kryo(xstreamResourceName, kryoResourceName, null);
	}

	/**
	 * Same reading step as xstream2Kryo, but the bean is returned typed by the caller instead of
	 * being written; the cast to T is unchecked.
	 */
	public <T> T readXstream(String xstreamResourceName, String xstreamPreprocessingResource) {
		XStreamBeanFactory<T, String> bf = new XStreamBeanFactory<T, String>();
		if (xstreamPreprocessingResource != null) {
			bf.setPreprocessingResource(xstreamPreprocessingResource);
		}
		return bf.createBean(xstreamResourceName);
	}
	
	public static void context2Kryo(String sourceXStreamResourceName, String targetKryoResourceName) {
		ContextFactory cf = new ContextFactory();
		// The false flag is passed through unchanged, and only the context definition, not the
		// Context itself, is serialised.
		Context context = (Context) cf.createContext(sourceXStreamResourceName, false);
		writeKryo(context.getContextDef(), targetKryoResourceName);
	}
	
	public static void writeKryo(Object o, String targetKryoResourceName) {
		KryoBeanFactory<Object, String> f = KryoBeanFactory.getInstance();
		File targetKryoFile = IOHelper.getFile(targetKryoResourceName);
		FileOutputStream fos = null;
		// The stream is closed in finally even when writing fails, and any exception is passed to
		// LangHelper.handleRuntime.
		try {
			fos = new FileOutputStream(targetKryoFile);
			f.writeObject(o, fos);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		} finally {
			IOHelper.safeClose(fos);
		}
		// The written file is then read back through the same factory as the object's runtime
		// class; the result is discarded, so this step only exercises deserialisation.
		f.readObject(o.getClass(), targetKryoResourceName);
	}

}
