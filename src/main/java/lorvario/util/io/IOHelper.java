/*
 * Static helpers for byte and character IO: wrapping streams, reading files and resources whole,
 * copying with offsets and limits, deflate compression, searching byte arrays, and listing, moving
 * and deleting files, zip entries and folders. Resource names flow through getResourceURL, which
 * turns a "classpath:" name, a URL or an existing file path into a URL; the stream, reader, byte,
 * string, line and properties readers all start from there. Every copy overload ends in either the
 * byte loop or the char loop, and only the byte loop can close its streams on request. String
 * paths can go through getFile, which first expands "{%name%}" system property tokens and then
 * resolves "../" segments. The only shared mutable state is the lazily cached temporary folder.
 */
package lorvario.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import lorvario.util.lang.Filter;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.ReflectHelper;

/**
 * General IO utility methods
 */
public class IOHelper {
    /**
     * The private constructor keeps IOHelper from being instantiated, so every helper is reached
     * statically.
     */
    private IOHelper() {
    }

    /**
     * Prefix produced by getClasspathResource, getClasspathResourceLocation and
     * getClasspathLocation; getResourceURL recognizes the same literal text and strips it before
     * asking the class loader.
     */
    public static final String CLASSPATH_URL_PREFIX = "classpath:";

    /**
     * Charset used by bufferedWriter, bufferedReader, readAsString(File), the resource reader and
     * string helpers that take no charset, and copy(String, File).
     */
    public static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Used by getFile to detect a resolved file URI before stripping its scheme.
     */
    public static final String FILE_PROTOCOL = "file:/";
    
    /**
     * On systems with '/' as separator, getFile strips only this prefix so the leading slash
     * stays, e.g. "file:/home/u/x" becomes "/home/u/x"; elsewhere FILE_PROTOCOL is stripped,
     * turning "file:/C:/x" into "C:/x".
     */
    public static final String FILE_URL_PREFIX = "file:";
    
    public static final String FILE_CURRENT = ".";
    
    /**
     * Any occurrence of this segment makes getFile resolve the path against the current
     * directory's URI.
     */
    public static final String FILE_PARENT = "../";
    
    public static final String SYS_PARAM_USER_DIR = "user.dir"; 
    
    /**
     * A path such as "{%user.home%}/conf" has the text between this token and
     * SYSTEM_PARAMETER_TOKEN_END replaced by the named system property.
     */
    public static final String SYSTEM_PARAMETER_TOKEN_BEGIN = "{%";
    
    public static final String SYSTEM_PARAMETER_TOKEN_END = "%}";
    
    /**
     * Swallows any exception from close and ignores null, so it can sit in finally blocks without
     * hiding the exception that is already propagating.
     */
    public static void safeClose(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception e) {
        }
    }
    
    /**
     * The returned stream keeps its own ByteArrayOutputStream, so the written bytes can be fetched
     * with toByteArray without holding a second reference.
     */
    public static ByteArrayDataOutputStream getByteArrayDataOutputStream() {
        return new ByteArrayDataOutputStream();
    }
    
    public static BufferedInputStream buffered(InputStream is) {
        return new BufferedInputStream(is);
    }
    
    public static BufferedReader buffered(Reader r) {
        return new BufferedReader(r);
    }
    
    public static BufferedOutputStream buffered(OutputStream is) {
        return new BufferedOutputStream(is);
    }

    public static DataOutputStream dataStream(OutputStream o) {
        return new DataOutputStream(o);
    }

    public static DataInputStream dataStream(InputStream o) {
        return new DataInputStream(o);
    }
    
    public static BufferedWriter buffered(Writer w) {
        return new BufferedWriter(w);
    }
    
    /**
     * Throws FileNotFoundException when the file is missing or cannot be opened; the caller owns
     * and must close the stream.
     */
    public static BufferedInputStream bufferedInput(File f) throws IOException {
        return buffered(new FileInputStream(f));
    }
    
    /**
     * Any failure is passed to LangHelper.handleRuntime; null is returned only if that call comes
     * back without throwing.
     */
    public static BufferedInputStream bufferedInputQuiet(File f) {
        try {
            return bufferedInput(f);
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
            return null;
        }
    }

    public static BufferedOutputStream bufferedOutput(File f) throws FileNotFoundException {
        return buffered(new FileOutputStream(f));
    }
    
    /**
     * Writes UTF-8 text; closing the returned writer also closes the underlying FileOutputStream.
     */
    public static BufferedWriter bufferedWriter(File file) throws FileNotFoundException, UnsupportedEncodingException {
        FileOutputStream fos = new FileOutputStream(file);
        return new BufferedWriter(new OutputStreamWriter(fos, DEFAULT_ENCODING));
    }
    
    /**
     * Decodes as UTF-8 regardless of the platform default charset.
     */
    public static BufferedReader bufferedReader(File file) throws FileNotFoundException, UnsupportedEncodingException {
        FileInputStream fis = new FileInputStream(file);
        return new BufferedReader(new InputStreamReader(fis, DEFAULT_ENCODING));
    }
    
    /**
     * Drains the reader into memory through the char copy loop, which never closes the reader, so
     * the caller still owns it.
     */
    public static String readAsString(Reader r) throws IOException {
        StringWriter sw = new StringWriter();
        copy(r, sw);

        return sw.toString();
    }

    /**
     * Reads the whole file as raw bytes first and decodes them as UTF-8 in one step.
     */
    public static String readAsString(File file) throws IOException {
        byte[] bytes = readAsBytes(file);
        String res = new String(bytes, DEFAULT_ENCODING);
        return res;
    }

    /**
     * Passes closeIs false so the caller keeps ownership of the stream; closing the
     * ByteArrayOutputStream only releases nothing and keeps toByteArray usable.
     */
    public static byte[] readAsBytes(InputStream is) throws IOException{
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        copy(is, os, false, true);
        return os.toByteArray();
    }
    
    public static byte[] readAsBytes(File file) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Here the file stream is opened internally, so closeIs is true and the stream is closed
        // even if reading fails.
        copy(bufferedInput(file), os, true, true);
        return os.toByteArray();
    }

    /**
     * Builds "classpath:" plus the class's binary name with dots as slashes, e.g. a.b.C with
     * ".xml" gives "classpath:a/b/C.xml"; unlike getClasspathResourceLocation, the suffix must not
     * be null because String.concat rejects it.
     */
    public static String getClasspathResource(Class<?> clazz, String suffix) {
        return CLASSPATH_URL_PREFIX.concat(clazz.getName().replace('.', '/')).concat(suffix);
    }

    /**
     * Tries three interpretations in order: a "classpath:" name looked up through
     * LangHelper.classLoader, then a URL, then a file path. A missing classpath resource throws,
     * but a path that is neither a URL nor an existing file yields null, which getResourceStream
     * turns into FileNotFoundException.
     */
    public static URL getResourceURL(String resourceName) throws FileNotFoundException {
        if (resourceName == null) {
            throw new NullPointerException("Null resource");
        }

        URL url;

        if (resourceName.startsWith("classpath:")) {
            // Strips the prefix, so "classpath:a/b.txt" is looked up as "a/b.txt" relative to the
            // class loader root.
            String cp = resourceName.substring("classpath:".length());
            url = LangHelper.classLoader.getResource(cp);
            if (url == null) {
                throw new FileNotFoundException("Classpath resource not found: " + cp);
            }
        } else {
            try {
                // attempts parsing as URL
                url = new URL(resourceName);
            } catch (MalformedURLException ex) {
                // Reached for names without a known protocol such as "conf/app.properties"; only
                // an existing file produces a URL.
                try {
                    File file = new File(resourceName);
                    if (file.exists()) {
                        url = file.toURI().toURL();
                    } else {
                        url = null;
                    }
                } catch (MalformedURLException ex2) {
                    throw new FileNotFoundException("Resource location [" + resourceName + "] is neither a URL not a well-formed file path");
                }
            }
        }
        return url;
    }

    /**
     * Converts the null result of getResourceURL into FileNotFoundException; the caller must close
     * the returned stream.
     */
    public static InputStream getResourceStream(String resourceName) throws IOException {
        URL url = getResourceURL(resourceName);
        if (url == null) {
            throw new FileNotFoundException("Resource not found: " + resourceName);
        }
        return url.openStream();
    }
    
    /**
     * Returns null instead of throwing, but only if LangHelper.handleRuntime does not rethrow the
     * exception.
     */
    public static InputStream getResourceStreamQuiet(String resourceName) {
        try {
            return getResourceStream(resourceName);
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
            return null;
        }
    }
    
    /**
     * Closing the returned reader also closes the resource stream opened here.
     */
    public static Reader getResourceReader(String resourceName, String charset) throws IOException {
        InputStream is = getResourceStream(resourceName);
        return new InputStreamReader(is, charset);
    }
    
    public static Reader getResourceReader(String resourceName) throws IOException {
        return getResourceReader(resourceName, DEFAULT_ENCODING);
    }
    
    /**
     * Reads the resource fully and closes it in finally, whether or not reading succeeds.
     */
    public static byte[] getResourceBytes(String resourceName) throws IOException {
        InputStream is = getResourceStream(resourceName);
        try {
            return readAsBytes(is);
        } finally {
            safeClose(is);
        }
    }
    
    public static String getResourceString(String resourceName, String charset) throws IOException {
        byte[] bytes = getResourceBytes(resourceName);
        return new String(bytes, charset);
    }
    
    public static String getResourceString(String resourceName) throws IOException {
        return getResourceString(resourceName, DEFAULT_ENCODING);
    }
    
    /**
     * Loads through a UTF-8 reader first; when Properties.load(Reader) is unavailable at runtime,
     * the resource is opened a second time as bytes, and Properties.load(InputStream) then decodes
     * it as ISO-8859-1. The finally block closes the reader on both paths.
     */
    public static Properties getResourceProperties(String resourceName) throws IOException {
        Properties res = new Properties();
        Reader reader = getResourceReader(resourceName);
        try {
            res.load(reader);
        } catch (NoSuchMethodError e) {
            // load(Reader) unavailable -- use byte stream reading
            InputStream is = getResourceStream(resourceName);
            try {
                res.load(is);
            } finally {
                safeClose(is);
            }
            
            return res;
        } finally {
            safeClose(reader);
        }

        return res;
    }

    /**
     * Line terminators are dropped by readLine; an empty resource gives an empty list, and the
     * reader is closed in every case.
     */
    public static List<String> getResourceLines(String resourceName) throws IOException {
        List<String> res = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(getResourceReader(resourceName));

        try {
            String line = null;

            while ((line = reader.readLine()) != null) {
                res.add(line);
            }

            return res;
            
        } finally {
            safeClose(reader);
        }
    }

    /**
     * Same layout as getClasspathResource, but a null suffix is simply left off, e.g. a.b.C gives
     * "classpath:a/b/C".
     */
    public static String getClasspathResourceLocation(Class<?> clazz, String suffix) {
        StringBuilder sb = new StringBuilder(CLASSPATH_URL_PREFIX);
        sb.append(clazz.getName().replace('.', '/'));

        if (suffix != null) {
            sb.append(suffix);
        }

        return sb.toString();
    }

    /**
     * Normalizes separators to '/', e.g. "dir\\sub\\a.txt" becomes "dir/sub/a.txt".
     */
    public static String getFilePath(File file) {
        return file.getPath().replace('\\', '/');
    }

    public static String getFileExtension(File f) {
        return getFileExtension(f.getName());
    }
    
    /**
     * Takes the text after the last dot: "archive.tar.gz" gives "gz", ".bashrc" gives "bashrc",
     * and both "README" and "name." give null.
     */
    public static String getFileExtension(String fileName) {
        int i = fileName.lastIndexOf(".");
        return i == -1 || i == fileName.length() - 1 ? null : fileName.substring(i + 1);
    }

    public static String getFileTitle(File f) {
        return getFileTitle(f.getName());
    }
    
    /**
     * Counterpart of getFileExtension: "archive.tar.gz" gives "archive.tar", "name." and "README"
     * come back unchanged, and ".bashrc" gives an empty string.
     */
    public static String getFileTitle(String fileName) {
        int i = fileName.lastIndexOf(".");
        return i == -1 || i == fileName.length() - 1 ? fileName : fileName.substring(0, i);
    }

    /**
     * Moves content of folderSrc to folderDst and returns File[] array
     * referring the new location of each moved file.
     */
    public static File[] moveFolderContent(File folderSrc, File folderDst) throws IOException {
        // Stays null, and is returned as such, when listFiles returns null because folderSrc is
        // not a readable directory.
        File[] files = null;

        StringBuilder sb = null;
        File[] filesOld = folderSrc.listFiles();

        if (filesOld != null) {
            files = new File[filesOld.length];
            for (int i = 0; i < filesOld.length; i++) {
                File fileSrc = filesOld[i];
                File fileDst = new File(folderDst, fileSrc.getName());

                // The target entry is recorded even when the rename below fails, so each slot
                // matches the source file at the same index.
                files[i] = fileDst;

                // Rename failures are only collected so that every remaining file is still
                // attempted; one IOException listing all failures is thrown after the loop, and no
                // array is returned in that case.
                boolean renamed = fileSrc.renameTo(fileDst);
                if (!renamed) {
                    if (sb == null)
                        sb = new StringBuilder();

                    sb.append("ERROR: file rename failed: fileSrc=" + fileSrc + ", fileDst=" + fileDst + "\r\n");
                }
            }
        }

        if (sb != null) {
            throw new IOException(sb.toString());
        }

        return files;
    }

    /**
     * Deletes everything below folder, but not folder itself, depth first, so each subdirectory is
     * already empty when its own delete is attempted. The same errors list is shared across
     * recursion and must be non-null, since failures are added to it. With breakOnError the first
     * failure ends the walk; otherwise nested exceptions are ignored, the walk continues, and one
     * IOException lists every collected message at the end.
     */
    public static void clearFolderContent(File folder, boolean breakOnError, List<String> errors) throws IOException {
        File[] files;
        files = folder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    try {
                        // When breakOnError is false, a nested call that collected errors still
                        // throws at its end; that exception is caught here so the siblings are
                        // processed too.
                        clearFolderContent(files[i], breakOnError, errors);
                    } catch (IOException e) {
                        if (breakOnError) {
                            throw e;
                        }
                    }
                }
                if (!files[i].delete()) {
                    errors.add("File delete failed: " + files[i].getAbsolutePath());
                    if (breakOnError) {
                        // Reports the first message in the list, which is the current failure when
                        // the list was empty on entry.
                        throw new IOException(errors.iterator().next());
                    }
                }
            }
        }

        // Any entry in errors, including one supplied by the caller before the call, makes the
        // method fail.
        if (errors != null && errors.size() > 0) {
            throw new IOException(errors.toString());
        }
    }

    public static void clearFolderContent(File folder) throws IOException {
        // Stops at the first failure and reports only that file.
        clearFolderContent(folder, true, new ArrayList<String>());
    }

    /**
     * Recursively deletes a file or directory tree and stops at the first child that cannot be
     * deleted, returning false and leaving the rest in place. A path that does not exist also
     * returns false, because File.delete fails on it.
     */
    public static boolean deleteFile(File path) {
        boolean res = false;
        if (path.exists() && path.isDirectory()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                boolean success = deleteFile(files[i]);
                if (!success) {
                    return res;
                }
            }
        }

        return path.delete();
    }

    /**
     * Core byte copy: skips offset bytes, then copies until end of stream or until length bytes
     * have been written; any negative length means "to the end". Either stream is closed in
     * finally according to its flag, so the flags apply on failure too. Returns the number of
     * bytes written.
     */
    public static long copy(InputStream is, OutputStream os, long offset, long length, byte[] buf, boolean closeIs, boolean closeIos) throws IOException {
        try {
            if (offset > 0) {
                is.skip(offset);
            }

            if (buf == null) {
                // The default buffer holds 16384 bytes; a caller-supplied buffer can be reused
                // across copies.
                buf = new byte[16384];
            }

            long transferred = 0;
            int read;
            while (length != 0) {
                read = is.read(buf);
                if (read == -1) {
                    break;
                }

                // Caps the last write at the remaining length: with length 10000 and a first read
                // of 16384 bytes, only 10000 are written and length drops to 0, ending the loop.
                // The extra bytes were still consumed from the input.
                if (length >= 0) {
                    if (length - read <= 0) {
                        read = (int) length;
                    }
                }

                os.write(buf, 0, read);
                transferred += read;
                length -= read;
            }

            return transferred;

        } finally {
            if (closeIs)
                safeClose(is);
            if (closeIos)
                safeClose(os);
        }
    }

    public static long copy(InputStream is, OutputStream os, long offset, long length, byte[] buf) throws IOException {
        // Leaves both streams open.
        return copy(is, os, offset, length, buf, false, false);
    }

    public static long copy(InputStream is, OutputStream os, boolean closeIs, boolean closeIos) throws IOException {
        // Copies from the start to end of stream with the default buffer; closing follows the
        // flags.
        return copy(is, os, 0, -1, null, closeIs, closeIos);
    }
    
    public static long copy(InputStream is, OutputStream os) throws IOException {
        // Copies everything and closes neither stream.
        return copy(is, os, 0, -1, null);
    }
    
    public static long copy(Reader is, Writer os) throws IOException {
        // Copies everything through the char loop, which never closes either side.
        return copy(is, os, 0, -1, null);
    }
    
    /**
     * Char counterpart of the byte loop, with an 8192-char default buffer and no closing at all.
     * Negative length means "to the end"; a read that overshoots is cut to the remaining count,
     * e.g. length 100 with a read of 8192 writes 100 chars.
     */
    public static long copy(Reader is, Writer os, long offset, long length, char[] buf) throws IOException {
        if (offset > 0) {
            is.skip(offset);
        }

        if (buf == null) {
            buf = new char[8192];
        }

        long transferred = 0;
        int read;
        while (length != 0) {
            read = is.read(buf);
            if (read == -1) {
                break;
            }

            if (length >= 0) {
                if (read - length > 0) {
                    read = (int) length;
                }
            }

            os.write(buf, 0, read);
            transferred += read;
            length -= read;
        }

        return transferred;
    }

    /**
     * Opens both files here and passes true for both close flags, so the two streams are closed
     * even if the copy fails; dst is created or overwritten by FileOutputStream.
     */
    public static long copy(File ssrc, File dst, long offset, long length, byte[] buf) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(ssrc));
        OutputStream os = new BufferedOutputStream(new FileOutputStream(dst));
        return copy(is, os, offset, length, buf, true, true);
    }

    public static long copy(File src, File dst) throws IOException {
        // Copies the whole file with the default buffer.
        return copy(src, dst, 0, -1, null);
    }
    
    /**
     * Writes src into a new or overwritten file; src stays open and belongs to the caller, while
     * the file stream is closed here.
     */
    public static long copy(InputStream src, File dst) throws IOException {
        OutputStream os = new BufferedOutputStream(new FileOutputStream(dst));
        try {
            return copy(src, os, false, true);
        } finally {
            safeClose(os);
        }
    }
    
    public static long copy(String src, File dst) throws IOException {
        // Writes the string to dst as UTF-8 bytes.
        return copy(new ByteArrayInputStream(src.getBytes(DEFAULT_ENCODING)), dst);
    }

    /**
     * Produces zlib-format data that decompress reverses.
     */
    public static byte[] compress(byte[] bytes) throws IOException {
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        java.util.zip.DeflaterOutputStream dos = new java.util.zip.DeflaterOutputStream(baos);
        dos.write(bytes);
        // Closing the deflater stream finishes compression and writes the remaining data into
        // baos; reading toByteArray before that would give incomplete output.
        dos.close();
        baos.close();
        return baos.toByteArray();
    }

    public static byte[] compressString(String value) throws IOException {
        // Encodes as UTF-8 so that decompressToString restores the same text.
        return compress(value.getBytes("utf-8"));
    }

    /**
     * Inflates data produced by compress; malformed input makes the read inside copy fail with a
     * ZipException, which is an IOException.
     */
    public static byte[] decompress(byte[] compressedBytes) throws IOException {
        java.io.ByteArrayInputStream is = new java.io.ByteArrayInputStream(compressedBytes);
        java.util.zip.InflaterInputStream iis = new java.util.zip.InflaterInputStream(is);
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        copy(iis, baos);
        iis.close();
        is.close();
        baos.close();
        return baos.toByteArray();
    }

    public static String decompressToString(byte[] compressedBytes) throws IOException {
        // Decodes with UTF-8, matching compressString.
        return new String(decompress(compressedBytes), "utf-8");
    }

    /**
     * Looks for the first index of a sub-array within the source array.
     * 
     * @param source
     *            Source byte[] array
     * @param pattern
     *            Pattern to search for in the source byte[] array
     * @return The index of the first occurrence of the pattern within the
     *         source array
     */
    public static int indexOf(byte[] source, byte[] pattern) {
        // Searches from index 0; returns -1 when the pattern does not occur.
        return indexOf(source, pattern, 0);
    }

    /**
     * Looks for the first index of a sub-array within the source array, looking
     * in the source array starting from a specified position.
     * 
     * @param source
     *            Source byte[] array
     * @param pattern
     *            Pattern to search for in the source byte[] array
     * @param offset
     *            Position in the source array to start at
     * @return The index of the first occurrence of the pattern within the
     *         source array
     */
    public static int indexOf(byte[] source, byte[] pattern, int offset) {
        // pos holds the start of the current candidate match, or -1 while scanning for the
        // pattern's first byte.
        int index = -1;
        int pos = -1;

        // A new candidate may only start below limit, since later starts cannot fit the pattern; a
        // candidate already under way may keep going past it.
        int limit = source.length - pattern.length + 1;
        // Example: source {1,2,1,3} with pattern {1,3}: a candidate at 0 fails at index 1,
        // scanning resumes at 1, a candidate at 2 matches index 3, and 2 is returned.
        while (index == -1 && (offset < limit || pos != -1)) {
            if (pos == -1) {
                if (source[offset] == pattern[0]) {
                    pos = offset;
                    // Steps back so that the increment at the end of the loop revisits this index
                    // in matching mode, where it is compared with pattern[0] again.
                    offset--;
                }
            } else {
                if (source[offset] != pattern[offset - pos]) {
                    // On a mismatch the candidate is dropped and scanning restarts one byte after
                    // its start, which the end-of-loop increment reaches (offset is set to the old
                    // start here), so overlapping matches are not skipped.
                    pos = pos + 1;
                    offset = pos - 1;
                    pos = -1;
                } else {
                    // The match is complete once the last pattern byte has matched; setting index
                    // ends the loop.
                    if (offset - pos == pattern.length - 1) {
                        index = pos;
                    }
                }
            }
            offset++;
        }
        return index;
    }

    /**
     * Compacts the source array into a new array.
     * 
     * @param source
     *            Source byte[] array
     * @param offset
     *            Starting position in the source array
     * @param length
     *            How many bytes are to be copied from the source array
     * @return A compacted array
     */
    public static byte[] trim(byte[] source, int offset, int length) {
        // Copies at most the bytes available after offset: with a source of 10 bytes, offset 7 and
        // length 5, the result holds the 3 bytes at indices 7 to 9; offset must not exceed
        // source.length.
        byte[] trimmed = new byte[Math.min(length, source.length - offset)];
        for (int i = 0; i < trimmed.length; i++) {
            trimmed[i] = source[i + offset];
        }

        return trimmed;
    }

    /**
     * Treats the file as locked when another process holds a lock tryLock cannot get; any failure
     * to open or lock also leaves the result true. Opening in "rw" mode creates the file if it
     * does not exist. The lock taken for the test is released at once.
     */
    public static boolean isFileLocked(String filePath) {
        RandomAccessFile file = null;
        FileChannel fc = null;
        FileLock lock = null;
        boolean res = true;
        try {
            file = new RandomAccessFile(filePath, "rw");
            fc = file.getChannel();
            lock = fc.tryLock();
            // tryLock returns null when another program holds an overlapping lock.
            res = lock == null;
        } catch (Exception e) {
            /* Nullify in case exception takes place */
            lock = null;
        } finally {
            // Releases the lock first, then the channel, then the file, each in its own try so
            // that one failed close does not skip the next.
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e) {
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                }
            }
        }

        return res;
    }
    
    /**
     * Resolves the resource URI against a context URI.
     */
    public static URI resolveUri(String resourceUrl, URI contextUri) throws URISyntaxException, MalformedURLException {
        // Absolute URIs are returned unchanged; a relative one is resolved against contextUri when
        // given, and stays relative without one. Spaces make the URI constructor throw
        // URISyntaxException; toUriString can encode them beforehand.
        URI uri = new URI(resourceUrl);
        
        if (!uri.isAbsolute()) {
            if (contextUri != null) {
                uri = contextUri.resolve(uri);
            }
            
            // URI.resolve returns the given URI unchanged when the context is opaque, such as a
            // jar: URI, so the result is still relative and java.net.URL parsing is used instead.
            if (!uri.isAbsolute() && contextUri != null && contextUri.isOpaque()) {
                // 'contextUri' is opaque and can't be directly resolved
                // using the 'resolve' method. Let's leverage java.net.URL class
                // to resolve...
                uri = new URL(contextUri.toURL(), resourceUrl).toURI();
            }
        }
        
        return uri;
    }

    /**
     * Resolves the resource URI without a context URI.
     */
    public static URI resolveUri(String resourceUrl) throws URISyntaxException, MalformedURLException {
        return resolveUri(resourceUrl, null);
    }
    
    /**
     * Resolves resource location against a given context URI and returns it as a file.
     */
    public static File resolveFile(String resource, URI context) throws MalformedURLException, URISyntaxException {
        // new File(URI) accepts only an absolute hierarchical "file" URI and throws
        // IllegalArgumentException otherwise, e.g. for a relative resource with no context.
        URI uri = resolveUri(resource, context);
        return new File(uri);
    }
    
    /**
     * Only spaces are encoded, e.g. "my file.txt" becomes "my%20file.txt"; quoting makes both the
     * pattern and the replacement literal.
     */
    public static String toUriString(String str) {
        if (str.indexOf(' ') != -1)
            return str.replaceAll(Pattern.quote(" "), Matcher.quoteReplacement("%20"));
        
        return str;
    }

    /**
     * Opens InputStream for a given URI.
     */
    public static InputStream getInputStream(URI uri) throws IOException {
        // The caller must close the returned stream.
        return getInputStream(uri.toURL());
    }

    public static InputStream getInputStream(URL url) throws IOException {
        return url.openConnection().getInputStream();
    }
    
    /**
     * Reads to end of input; the reader passed in is not closed here.
     */
    public static List<String> readLines(Reader r) throws IOException {
        List<String> res = new ArrayList<String>();
        BufferedReader br = new BufferedReader(r);
        for (;;) {
            String line = br.readLine();
            if (line == null)
                return res;
            
            res.add(line);
        }
    }
    
    /**
     * Uses the class's full name as the path of a preferences node under the user root.
     */
    public static Preferences getUserPreferences(Class<?> classInPackage) {
        return getUserPreferences(classInPackage.getName());
    }
    
    public static Preferences getUserPreferences(String path) {
        return Preferences.userRoot().node(path);
    }
    
    /**
     * Filled on the first getTempFolder call and reused afterwards.
     */
    private static File tempFolder;
    
    public static File getTempFolder() throws IOException {
        if (tempFolder == null) {
            // Creating and then deleting a throwaway temp file is how the system temporary
            // directory is discovered; only its parent is kept.
            File tmp = File.createTempFile(System.currentTimeMillis() + "", "tmp");
            tempFolder = tmp.getParentFile();
            tmp.delete();
        }
        
        return tempFolder;
    }

    public static URL getFileUrl(String file) throws MalformedURLException {
        // A relative name becomes an absolute file URL, since File.toURI uses the absolute path.
        return new File(file).toURI().toURL();
    }
    
    public static File getUserDirFile(String relativePath) {
        // Relative paths are anchored at the user.dir system property rather than at whatever the
        // process resolves relative paths against.
        return new File(System.getProperty(SYS_PARAM_USER_DIR), relativePath);
    }
    
    public static File getUserDir() {
        return new File(System.getProperty(SYS_PARAM_USER_DIR));
    }
    
    public static String getClasspathLocation(String path) {
        // The result can be given to getResourceURL and the resource readers.
        return CLASSPATH_URL_PREFIX + path;
    }
    
    public static File getFile(String path) {
        // Tokens are expanded first, so a property value may itself bring "../" segments that the
        // resolution below then handles.
        path = replaceSystemParameters(path);
        
        // A path with "../" is resolved against the current directory's URI, and the "file:"
        // prefix is stripped from the result, with the following slash only where paths don't
        // start with one.
        if (path.indexOf(FILE_PARENT) != -1) {
            File currDir = new File(FILE_CURRENT);
            URI uri = currDir.toURI();
            // Resolution normalizes the path: with current directory /home/u/app, "../data/x.txt"
            // resolves to "file:/home/u/data/x.txt", which becomes "/home/u/data/x.txt".
            URI fileUri = uri.resolve(path);
            path = fileUri.toString();
            if (path.startsWith(FILE_PROTOCOL)) {
                path = path.substring(File.separatorChar == '/' ? FILE_URL_PREFIX.length() : FILE_PROTOCOL.length());
            }
        }

        return new File(path);
    }
    
    /**
     * Replaces each "{%name%}" with System.getProperty(name), using an empty string for unknown
     * properties, e.g. "{%user.home%}/conf" becomes "/home/u/conf" when user.home is /home/u. A
     * string without tokens is returned as the same instance, and no builder is made.
     */
    public static String replaceSystemParameters(String str) {
        int pos = 0;
        StringBuilder sb = null;
        int begin;
        
        while ((begin = str.indexOf(SYSTEM_PARAMETER_TOKEN_BEGIN, pos)) != -1) {
            if (sb == null)
                sb = new StringBuilder(str.length() + 64);
            sb.append(str.subSequence(pos, begin));
            
            int end = str.indexOf(SYSTEM_PARAMETER_TOKEN_END, begin);
            String paramName = str.substring(begin + SYSTEM_PARAMETER_TOKEN_BEGIN.length(), end);
            sb.append(System.getProperty(paramName, ""));
            // Scanning resumes after the end token, so text produced by a replaced property is
            // never searched for tokens again.
            pos = end + SYSTEM_PARAMETER_TOKEN_END.length();
        }
        
        if (sb != null)
            sb.append(str.substring(pos));

        return (sb != null) ? sb.toString() : str;
    }
    
    /**
     * The pattern is compiled once and must match the whole file name: ".*\\.xml" accepts "a.xml"
     * but not "a.xml.bak".
     */
    public static FilenameFilter regexFilenameFilter(String regex) {
        final Pattern pattern = Pattern.compile(regex);
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return pattern.matcher(name).matches();
            }
        };
    }
    
    /**
     * Returns the text after the last dot of the whole location, e.g. "data/report.csv" gives
     * "csv", "data/report." gives an empty string, and "data/report" gives def.
     */
    public static String getFormat(String location, String def) {
        String res = def;
        int i = location.lastIndexOf('.');
        if (i != -1) {
            res = location.substring(i + 1);
        }
        
        return res;
    }
    
    /**
     * Appends "." + defFormat only when the location has no dot, e.g. "templates/main" with "html"
     * gives "templates/main.html", while "main.txt" is kept.
     */
    public static String getResource(String location, String defFormat) {
        String format = getFormat(location, null);
        return format == null ? location + "." + defFormat : location;
    }
    
    /**
     * Does nothing when anything already exists at the path; otherwise creates all missing parents
     * and turns a false result from mkdirs into an IOException.
     */
    public static void mkdirsOrFail(File dir) throws IOException {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("Failed to created directory " + dir.getAbsolutePath());
            }
        }
    }
    
    /**
     * A null filter accepts every entry and a null result list discards them. The zip file is
     * closed after the enumeration; the collected ZipEntry objects still carry their names and
     * sizes.
     */
    public static void listZipEntries(File file, Filter<ZipEntry> filter, List<ZipEntry> result) throws ZipException, IOException {
        ZipFile zip = new ZipFile(file);
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry e = entries.nextElement();
            if (filter == null || filter.accept(e)) {
                if (result != null) {
                    result.add(e);
                }
            }
        }
        
        zip.close();
    }

    public static List<ZipEntry> listZipEntries(File file, Filter<ZipEntry> filter) throws ZipException , IOException {
        ArrayList<ZipEntry> res = new ArrayList<ZipEntry>();
        listZipEntries(file, filter, res);
        return res;
    }
    
    public static List<ZipEntry> listZipEntries(File file) throws ZipException , IOException {
        return listZipEntries(file, null);
    }

    /** If result is null, then a new list of non-filtered files is returned. */
    public static List<File> listFiles(File dir, Filter<File> filter, boolean recursive, List<File> result) throws IOException {
        // A fresh list is created when none is given, so the recursive calls below all add to the
        // same list.
        if (result == null) {
            result = new ArrayList<File>();
        }
        
        // Entries are added before their contents, since a directory is tested before it is
        // descended into. Recursion does not depend on the filter, so rejected directories are
        // still searched.
        for (File f : dir.listFiles()) {
            if (filter == null || filter.accept(f)) {
                if (result != null) {
                    result.add(f);
                }
            }
            if (recursive && f.isDirectory()) {
                listFiles(f, filter, recursive, result);
            }
        }
        
        return result;
    }
    
    /**
     * Writes one line per regular file below dir: its path relative to dir, a space, its size in
     * bytes and CRLF, e.g. "sub/a.txt 123". The filter is used only for this side effect and
     * rejects everything, so no list is built. The writer is closed here.
     */
    public static void listFileTree(File dir, final Writer writer) throws IOException {
        final String basePath = getFilePath(dir);
        Filter<File> filter = new Filter<File>() {
            public boolean accept(File f) {
                if (f.isFile()) {
                    // Removes the base path and the separator after it; both come from
                    // getFilePath, so they use '/' consistently.
                    String filePath = getFilePath(f).substring(basePath.length() + 1);
                    try {
                        writer.write(filePath);
                        writer.write(' ');
                        writer.write(String.valueOf(f.length()));
                        writer.write("\r\n");
                    } catch (IOException e) {
                        // A filter cannot throw IOException, so write failures go to
                        // LangHelper.handleRuntime.
                        LangHelper.handleRuntime(e);
                    }
                }
                
                return false;
            }
        };
        try {
            listFiles(dir, filter, true, null);
        } finally {
            safeClose(writer);
        }
    }
    
    public static void listFileTree(String dirLocation, String fileLocation) throws IOException {
        // Both locations go through getFile, so "{%name%}" tokens and "../" segments work; the
        // listing is written as UTF-8.
        File dir = getFile(dirLocation);
        Writer writer = bufferedWriter(getFile(fileLocation));
        listFileTree(dir, writer);
        writer.close();
    }
    
    public static void main(String[] args) {
        ReflectHelper.invokeCli(IOHelper.class, args);
    }
    
    /**
     * A String is treated as a resource name (classpath, URL or file path) and a File is opened
     * directly; both go through the quiet variants, so null can come back on failure. Any other
     * type, including null, throws IllegalArgumentException.
     */
    public static InputStream getResourceInputStream(Object source) {
        InputStream inputStream;
        if (source instanceof String) {
            inputStream = getResourceStreamQuiet((String) source);
        } else if (source instanceof File) {
            inputStream = IOHelper.bufferedInputQuiet((File) source);
        } else {
            throw new IllegalArgumentException("Unexpected source: " + source);
        }
        return inputStream;
    }
    
    /** Returns relative path using '/' separators. */
    public static String getRelativePath(File base, File target) {
        // For an existing directory base, File.toURI ends it with a slash, so base /a and target
        // /a/b/c.txt give "b/c.txt". When target is not under base, relativize returns the target
        // unchanged and its full decoded path comes back.
        URI uri = base.toURI().relativize(target.toURI());
        return uri.getPath();
    }
    
    public static void writeToFile(String file, String content) throws IOException {
        // The path goes through getFile and the content is written as UTF-8; closing the writer
        // flushes its buffer to disk.
        BufferedWriter w = bufferedWriter(getFile(file));
        w.write(content);
        safeClose(w);
    }
    
    /**
     * DataOutputStream over an in-memory buffer; it keeps a reference to that buffer because
     * DataOutputStream does not expose its target.
     */
    public static class ByteArrayDataOutputStream extends DataOutputStream {
        /**
         * The same stream that was passed to the superclass, so every value written through the
         * data methods lands here.
         */
        private final ByteArrayOutputStream baos;

        public ByteArrayDataOutputStream() {
            this(new ByteArrayOutputStream());
        }
        
        public ByteArrayDataOutputStream(ByteArrayOutputStream baos) {
            super(baos);
            this.baos = baos;
        }
        
        /**
         * DataOutputStream passes writes straight to the buffer, so the returned copy includes
         * everything written so far without a flush.
         */
        public byte[] toByteArray() {
            return baos.toByteArray();
        }
    }
}
