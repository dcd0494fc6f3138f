package lorvario.common.gdx.api;

import java.io.File;
import java.io.OutputStream;

import lorvario.util.lang.EntityList;

public interface InfoApi extends Api {

	/**
	 * The classpath: scheme marks a classpath lookup rather than a file system path.
	 */
	String DEFAULT_RESOURCE_PREFIX = "classpath:info/";

	/**
	 * Allows store some info to be retrieved by client code via {@link InfoApi#getInfo(Class)}
	 * */
	<T> void setInfo(T info);

	<T> T getInfo(Class<T> type);

	/**
	 * Loads an object from xml. Store object to be retrieved by client code via {@link InfoApi#getInfo(Class)}
	 * */
	<T> T loadInfo(Class<T> type);

	/**
	 * Loads an object from file. Does not store the object.
	 * */
	<T> T loadInfo(Class<T> type, String fielPath);

	<T> EntityList<T> loadEntityList(Class<T> type, String pathToList);

	void xmlExport(Object bean, OutputStream outputStream);

	void xmlExport(Object bean, File file);

	/**
	 * The String overload takes a file path; all three overloads export the same bean.
	 */
	void xmlExport(Object bean, String filePath);

	<T> T xmlImport(Class<T> type, File file);

}
