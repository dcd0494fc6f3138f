package lorvario.util.lang;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import lorvario.util.io.Base64;
import lorvario.util.io.IOHelper;

/**
 * The constructor is protected, so the instance formatting methods are normally reached through
 * getInstance while everything else is called statically.
 */
public class StringHelper {
    public static final String BYTE_SYMBOL = "B";
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String DATE_TIME_FORMAT_PATTERN = "dd.MM.yy HH:mm:ss";
    public static final String DEFAULT_DELIM = ",";
    public static final String EMPTY_STRING = "";
    /**
     * Carriage return plus line feed, used as the line end by parseCommandLineArgs and by the
     * sorted form of toString(Properties).
     */
    public static final String EOL = "\r\n";
    public static final char FILENAME_ILLEGAL_CHARACTER_REPLACE_CHAR = '_';
    /**
     * Binary multiples: GB is 1024 cubed bytes, and GB10 and GB100 are ten and a hundred times
     * that; getLengthFormatted uses them as unit thresholds.
     */
    public static final long GB = 1073741824L;
    public static final long GB10 = 10737418240L;
    public static final long GB100 = 107374182400L;
    public static final String GIGABYTE_SYMBOL = "GB";
    public static final String ISO_8859_1 = "ISO-8859-1";
    /**
     * Number of bytes (B) to fit KB
     */
    public static final long KB = 1024L;
    /**
     * Number of bytes (B) to fit 10 KB
     */
    public static final long KB10 = 10240L;
    /**
     * Number of bytes (B) to fit 100 KB
     */
    public static final long KB100 = 102400L;
    /**
     * Number of bytes (B) to fit 1000 KB
     */
    public static final long KB1000 = 1024000L;
    public static final String KILOBYTE_SYMBOL = "KB";
    public static final byte MASK_BYTE = (byte) 122;
    /**
     * 1024 squared bytes; MB10, MB100 and MB1000 below are multiples of it used as thresholds in
     * getLengthFormatted.
     */
    public static final long MB = 1048576L;
    /**
     * Number of bytes (B) to fit 10 MB
     */
    public static final long MB10 = 10485760L;
    /**
     * Number of bytes (B) to fit 100 MB
     */
    public static final long MB100 = 104857600L;
    /**
     * Number of bytes (B) to fit 1000 MB
     */
    public static final long MB1000 = 1048576000L;
    public static final String MEGABYTE_SYMBOL = "MB";
    /**
     * Number of milliseconds in day
     */
    public static final long MS_IN_DAY = 86400000L;
    /**
     * Number of milliseconds in hour
     */
    public static final long MS_IN_HOUR = 3600000L;
    /**
     * Number of milliseconds in minute
     */
    public static final long MS_IN_MINUTE = 60000L;
    /**
     * Number of milliseconds in second
     */
    public static final long MS_IN_SECOND = 1000L;
    /**
     * toHtmlText turns this character into a <br> tag.
     */
    public static final char NEW_LINE = '\n';
    public static final String NONE = "NONE";
    public static final String PERCENT_FORMAT_PATTERN = "0.00";
    /**
     * Default delimiter for serialize and deserialize.
     */
    public static final String SEPARATOR = ";";
    public static final String SPACE = " ";
    public static final String TERABYTE_SYMBOL = "TB";
    public static final String UTF_8 = "UTF-8";
    /**
     * Shared by all threads; formatDate and parseDate lock on it because SimpleDateFormat keeps
     * working state inside the instance.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
    /**
     * Characters that makeValidFileName swaps for FILENAME_ILLEGAL_CHARACTER_REPLACE_CHAR.
     */
    public static final char[] FILENAME_ILLEGAL_CHARACTERS = new char[]{'\\', '/', ':', ';', '<', '>', '*', '?', '|', '\"'};
    /**
     * Returned by tokens for null or empty input; being zero-length, the shared array has no
     * elements a caller could change.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static Base64 base64 = new Base64();
    protected static StringHelper instance = null;
    /**
     * One-decimal and two-decimal formats that getLengthFormatted picks by magnitude; they are per
     * instance, and the methods using them are synchronized, because DecimalFormat is not safe for
     * concurrent use.
     */
    protected DecimalFormat fileLengthFormat1 = new DecimalFormat("0.0");
    protected DecimalFormat fileLengthFormat2 = new DecimalFormat("0.00");
    /**
     * Used only by getTimestampFormatted, which locks on it.
     */
    protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT_PATTERN);
    protected DecimalFormat percentFormat = new DecimalFormat(PERCENT_FORMAT_PATTERN);

    protected StringHelper() {
    }

    /**
     * Lazily creates the single instance on first call; synchronization keeps two threads from
     * creating two instances.
     */
    public static synchronized StringHelper getInstance() {
        if (instance == null) {
            instance = new StringHelper();
        }
        return instance;
    }

    /**
     * Treats null, the empty string and strings made only of whitespace as empty, so "  \t" gives
     * true and " a " gives false.
     */
    public static boolean isEmpty(CharSequence s) {
        if (s != null) {
            int length = s.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    if (!Character.isWhitespace(s.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Returns a new StringBuilderHelper on every call; nothing is pooled.
     */
    public static synchronized StringBuilderHelper getBuilder() {
        return new StringBuilderHelper();
    }

    public static synchronized void releaseBuilder(StringBuilderHelper sb) {
    }

    /**
     * Copies the text between matches followed by the replacement, then the tail. Matches never
     * overlap and inserted text is not searched again: replace("aaa", "aa", "b") finds "aa" at 0,
     * moves pos to 2, finds nothing more and returns "ba". A null argument returns src unchanged.
     */
    public static String replace(String src, String find, String replace) {
        if (!(src == null || find == null || replace == null)) {
            StringBuilder buffer = new StringBuilder();
            int pos = 0;
            while (true) {
                int n = src.indexOf(find, pos);
                if (n == -1) {
                    break;
                } else {
                    buffer.append(src.substring(pos, n) + replace);
                    pos = find.length() + n;
                }
            }
            src = buffer.append(src.substring(pos)).toString();
        }
        return src;
    }

    /**
     * Grows source with pattern until it reaches length, appending when right is true and
     * inserting at the front otherwise, so pad("7", 3, '0', false) gives "007". Null counts as ""
     * and gives "000". A source already at or over length is returned unchanged, not truncated.
     */
    public static String pad(String source, int length, char pattern, boolean right) {
        if (source == null) {
            source = EMPTY_STRING;
        }
        if (source.length() < length) {
            StringBuilder sb = new StringBuilder(length);
            sb.append(source);
            while (sb.length() < length) {
                if (right) {
                    sb.append(pattern);
                } else {
                    sb.insert(0, pattern);
                }
            }
            source = sb.toString();
        }
        return source;
    }

    public static String padLeft(String source, int length, char pattern) {
        return pad(source, length, pattern, false);
    }

    public static String padRight(String source, int length, char pattern) {
        return pad(source, length, pattern, true);
    }

    /**
     * Takes the bytes of source in encodingFrom (the platform default when null) and decodes them
     * as encodingTo. For example, the two UTF-8 bytes of "é" decoded as ISO-8859-1 become the two
     * characters "Ã©". A null source returns null.
     */
    public static String encode(String source, String encodingFrom, String encodingTo) throws UnsupportedEncodingException {
        return source == null ? null : new String(encodingFrom == null ? source.getBytes() : source.getBytes(encodingFrom), encodingTo);
    }

    /**
     * Only '<' is replaced, using replace; a null input gives "".
     */
    public static String toHtmlString(String s) {
        return (s == null ? EMPTY_STRING : replace(s, "<", "&lt;"));
    }

    /**
     * Like encode, except that encodingTo may also be null (the platform default is used), and
     * data must be non-null.
     */
    public static String convert(String data, String encodingFrom, String encodingTo) throws UnsupportedEncodingException {
        byte[] bytes;
        if (encodingFrom == null) {
            bytes = data.getBytes();
        } else {
            bytes = data.getBytes(encodingFrom);
        }
        return encodingTo == null ? new String(bytes) : new String(bytes, encodingTo);
    }

    public static String toString(Object[] array) {
        return toString(array, DEFAULT_DELIM);
    }

    /**
     * Puts the separator between elements only, and null elements appear as "null"; a null
     * separator concatenates the elements and a null array gives "".
     */
    public static String toString(Object[] array, String separator) {
        if (array != null) {
            StringBuilder sb = new StringBuilder();
            int len = array.length;
            for (int i = 0; i < len; i++) {
                if (i > 0 && separator != null) {
                    sb.append(separator);
                }
                sb.append(array[i]);
            }
            return sb.toString();
        }
        return EMPTY_STRING;
    }

    /**
     * Splits on the literal delimiter through a quoted regex, so "." matches only a dot.
     * String.split drops trailing empty strings, so "a,,b,," gives ["a", "", "b"].
     */
    public static String[] toArray(String source, String delim) {
        return source == null ? null : source.split(Pattern.quote(delim));
    }

    public static String[] toArray(String source) {
        return toArray(source, DEFAULT_DELIM);
    }

    /**
     * Unlike toArray, StringTokenizer treats each character of delim as a separator and skips
     * empty tokens, so "a,,b" gives ["a", "b"]. A null source returns null.
     */
    public static String[] toStringArray(String source, String delim) {
        if (source != null) {
            StringTokenizer tknzr = new StringTokenizer(source, delim);
            String[] strings = new String[tknzr.countTokens()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = tknzr.nextToken();
            }
            return strings;
        }
        return null;
    }

    public static String toHtmlAttribute(Long x) {
        return x == null ? "" : x.toString();
    }

    /**
     * Escapes the four characters >, <, & and the double quote as entities; characters
     * Character.isDefined rejects are copied unchanged. A null input gives "".
     */
    public static String toHtmlAttribute(String src) {
        StringBuilder sb = null;
        if (src != null) {
            int len = src.length();
            sb = new StringBuilder(10 + len);
            for (int i = 0; i < len; i++) {
                char c = src.charAt(i);
                if (Character.isDefined(c)) {
                    if (c == '>') {
                        sb.append("&gt;");
                    } else if (c == '<') {
                        sb.append("&lt;");
                    } else if (c == '&') {
                        sb.append("&amp;");
                    } else if (c == '\"') {
                        sb.append("&quot;");
                    } else {
                        sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
        }
        return src == null ? "" : sb.toString();
    }

    /**
     * Produces display text: < > & become entities, '\n' becomes <br> and each space becomes
     * &nbsp;, so "a b\nc" gives "a&nbsp;b<br>c". Characters Character.isDefined rejects become
     * '?'. A null input gives "".
     */
    public static String toHtmlText(String src) {
        if (src != null) {
            int len = src.length();
            StringBuilder sb = new StringBuilder(10 + len);
            for (int i = 0; i < len; i++) {
                char c = src.charAt(i);
                if (Character.isDefined(c)) {
                    if (c == '<') {
                        sb.append("&lt;");
                    } else if (c == '>') {
                        sb.append("&gt;");
                    } else if (c == '&') {
                        sb.append("&amp;");
                    } else if (c == NEW_LINE) {
                        sb.append("<br>");
                    } else if (c == ' ') {
                        sb.append("&nbsp;");
                    } else {
                        sb.append(c);
                    }
                } else {
                    sb.append('?');
                }
            }
            return sb.toString();
        }
        return EMPTY_STRING;
    }

    /**
     * A null string sorts before any non-null one by returning Integer.MIN_VALUE (or MAX_VALUE
     * when only s2 is null); two nulls compare equal.
     */
    public static int compare(String s1, String s2) {
        return (s1 == null && s2 == null ? 0 : (s1 == null ? Integer.MIN_VALUE : (s2 == null ? Integer.MAX_VALUE : s1.compareTo(s2))));
    }

    /**
     * Same null ordering as compare, with a case-insensitive comparison of non-null strings.
     */
    public static int compareIgnoreCase(String s1, String s2) {
        return (s1 == null && s2 == null) ? 0 : (s1 == null ? Integer.MIN_VALUE : (s2 == null ? Integer.MAX_VALUE : s1.compareToIgnoreCase(s2)));
    }

    /**
     * Writes date, time with milliseconds and a numeric RFC 822 zone offset, following
     * DATE_FORMAT_PATTERN; parseDate reads the same form back.
     */
    public static String formatDate(Date d) {
        String formatedDate;
        synchronized (dateFormat) {
            formatedDate = dateFormat.format(d);
        }
        return formatedDate;
    }

    /**
     * DateFormat.parse(String) may stop before the end of the text, so trailing characters after a
     * valid date are ignored; text that does not start with a date throws ParseException.
     */
    public static Date parseDate(String s) throws ParseException {
        Date date;
        synchronized (dateFormat) {
            date = dateFormat.parse(s);
        }
        return date;
    }

    /**
     * Gets stack trace string for Throwable object
     */
    public static String getStackTrace(Throwable t) {
        // Without a throwable, a fresh Exception is built here, so the trace shows where the
        // caller asked for it.
        Throwable t1 = (t == null ? new Exception() : t);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t1.printStackTrace(pw);
        pw.close();
        return sw.getBuffer().toString();
    }

    /**
     * Gets stack trace string for current state of the current thread.
     */
    public static String getStackTrace() {
        return getStackTrace(null);
    }

    /**
     * Gets formatted file length.
     * @param l Given file length
     * @return File length formatted as a string of bytes, kilobytes, megabytes
     * or gigabytes depending on its size
     */
    public synchronized String getLengthFormatted(long l) {
        // Chooses a unit and precision by thresholds: below 1000 raw bytes, so a negative l also
        // lands here. 1500 is under 10 KB and gives 1500/1024 = 1.46 KB, 50000 gives 48.8 KB and
        // 500000 gives the whole number 488 KB. Values from 1000 to 1023 show as 0.98 KB, since
        // bytes stop at 1000 rather than 1024. The same two-decimal, one-decimal, then
        // whole-number steps repeat for MB and GB, and whole numbers are truncated by long
        // division.
        return l < 1000 ? l + " B" : (l < 10 * KB ? fileLengthFormat2.format(l / (double) KB) + " KB" : (l < KB100 ? fileLengthFormat1.format(l / (double) KB) + " KB" : //
                (l < KB1000 ? (l / KB) + " KB" : (l < MB10 ? fileLengthFormat2.format(l / (double) MB) + " MB" : //
                        (l < MB100 ? fileLengthFormat1.format(l / (double) MB) + " MB" : (l < MB1000 ? (l / MB) + " MB" : //
                                (l >= GB10 ? (l >= GB100 ? (l / GB) + " GB" : fileLengthFormat1.format(l / (double) GB) + " GB") : fileLengthFormat2.format(l / (double) GB) + " GB")))))));
    }

    /**
     * Gets formatted percent value for given ratio.
     * @param value Given ratio
     * @return Percent value with fixed two digits after dot
     */
    public synchronized String getPercentFormatted(double value) {
        // Scales the ratio to percent with two fixed decimals, so 0.5 gives "50.00%" and 0.1234
        // gives "12.34%".
        return percentFormat.format(100.0 * value) + '%';
    }

    /**
     * Gets formatted time.
     * @param time Given time in milliseconds
     * @return Formatted string
     */
    public static String getTimeFormatted(long time) {
        return getTimeFormatted(time, false);
    }

    /**
     * Minutes are not reduced modulo 60, so 3723004 ms gives "62:03"; a negative time gets a
     * leading '-' and -1 has no special meaning here.
     */
    public static String getTimeFormattedMMSS(long time) {
        StringBuilder sb = new StringBuilder();
        if (time < 0) {
            time = -time;
            sb.append('-');
        }
        long l = time / MS_IN_MINUTE;
        if (l < 10) {
            sb.append('0');
        }
        sb.append(l).append(':');
        l = (time / MS_IN_SECOND) % 60;
        if (l < 10) {
            sb.append('0');
        }
        return sb.append(l).toString();
    }

    /**
     * Appends h:mm:ss with optional milliseconds to sb and returns it; -1 means unknown and
     * appends "N/A". Example: 3723004 ms gives hours 1, minutes 62 % 60 = 2, seconds 3723 % 60 = 3
     * and ms 4, that is "01:02:03.004".
     */
    public static StringBuilder getTimeFormatted(StringBuilder sb, long time, boolean useMs) {
        if (time == -1) {
            sb = sb.append("N/A");
        } else {
            if (time < 0) {
                time = -time;
                sb.append('-');
            }
            // Hours are not wrapped at 24, so 100 hours prints as "100".
            long l = time / MS_IN_HOUR;
            if (l < 10) {
                sb.append('0');
            }
            sb.append(l).append(':');
            l = (time / MS_IN_MINUTE) % 60;
            if (l < 10) {
                sb.append('0');
            }
            sb.append(l).append(':');
            l = (time / MS_IN_SECOND) % 60;
            if (l < 10) {
                sb.append('0');
            }
            sb.append(l);
            // Milliseconds are zero-padded to three digits: 4 becomes "004" and 45 becomes "045".
            if (useMs) {
                l = time % MS_IN_SECOND;
                sb.append('.');
                if (l < 100) {
                    sb.append('0');
                }
                if (l < 10) {
                    sb.append('0');
                }
                sb.append(l);
            }
        }
        return sb;
    }

    /**
     * Like getTimeFormatted but without hours: minutes are taken modulo 60, so 3723004 ms gives
     * "02:03.004".
     */
    public static StringBuilder getTimeFormattedMMSSMS(StringBuilder sb, long time) {
        if (time == -1) {
            sb = sb.append("N/A");
        } else {
            if (time < 0) {
                time = -time;
                sb.append('-');
            }
            long l = (time / MS_IN_MINUTE) % 60;
            if (l < 10) {
                sb.append('0');
            }
            sb.append(l).append(':');
            l = (time / MS_IN_SECOND) % 60;
            if (l < 10) {
                sb.append('0');
            }
            sb.append(l);
            l = time % MS_IN_SECOND;
            sb.append('.');
            if (l < 100) {
                sb.append('0');
            }
            if (l < 10) {
                sb.append('0');
            }
            sb.append(l);
        }
        return sb;
    }

    /**
     * Returns "N/A" for -1 without building; otherwise it formats into a new builder.
     */
    public static String getTimeFormatted(long time, boolean useMs) {
        return (time == -1 ? "N/A" : getTimeFormatted(new StringBuilder(), time, useMs).toString());
    }

    /**
     * Whole seconds with an optional three-digit fraction: 1500 gives "1.500" or "1". -1 is not
     * special here and gives "-0.001" with useMs.
     */
    public static String getTimeFormattedInSeconds(long time, boolean useMs) {
        StringBuilder sb = new StringBuilder();
        if (time < 0) {
            time = -time;
            sb.append('-');
        }
        long l = time / MS_IN_SECOND;
        sb.append(l);
        if (useMs) {
            l = time % MS_IN_SECOND;
            sb.append('.');
            if (l < 100) {
                sb.append('0');
            }
            if (l < 10) {
                sb.append('0');
            }
            sb.append(l);
        }
        return sb.toString();
    }

    /**
     * Trims, tries decimal first, then reads the text as hexadecimal with an optional "0x" or "#"
     * prefix: "-5" gives -5, "0x1F" gives 31, "#10" gives 16, and "ff" gives 255. Text that is
     * valid decimal is never read as hex, so "10" is ten. A null s throws NullPointerException,
     * and text that fails both ways throws NumberFormatException.
     */
    public static long parseLong(String s) {
        long value;
        s = s.trim();
        try {
            value = Long.parseLong(s);
        } catch (NumberFormatException e) {
            // not decimal, fall back to hexadecimal forms
            if (s.startsWith("0x")) {
                value = Long.parseLong(s.substring(2), 16);
            } else if (s.startsWith("#")) {
                value = Long.parseLong(s.substring(1), 16);
            } else {
                value = Long.parseLong(s, 16);
            }
        }
        return value;
    }

    /**
     * Narrows parseLong by a plain cast, so large values wrap: "0xFFFFFFFF" is 4294967295 as a
     * long and -1 as an int. parseShort and parseByte below narrow the same way.
     */
    public static int parseInt(String s) {
        return (int) parseLong(s);
    }

    /**
     * Decimal only and untrimmed, unlike parseInt(String): " 5" or "0x1F" return def instead of
     * throwing.
     */
    public static int parseInt(String s, int def) {
        if (s != null) {
            try {
                return Integer.valueOf(s);
            } catch (NumberFormatException e) {
            }
        }
        return def;
    }

    /**
     * Null gives null; otherwise it uses the trimming, hex-aware parseInt, which can throw.
     */
    public static Integer parseIntObject(String s) {
        return s != null ? Integer.valueOf(parseInt(s)) : null;
    }

    public static short parseShort(String s) {
        return (short) parseLong(s);
    }

    public static byte parseByte(String s) {
        return (byte) parseLong(s);
    }

    /**
     * Trims before parsing; a null s throws NullPointerException.
     */
    public static double parseDouble(String s) {
        return Double.parseDouble(s.trim());
    }

    public static Double parseDoubleObject(String s) {
        return s != null ? new Double(parseDouble(s)) : null;
    }

    public static double parseFloat(String s) {
        return Float.parseFloat(s.trim());
    }

    /**
     * Only "true" or "yes" in any letter case give true; everything else, including null, "1" and
     * "on", gives false.
     */
    public static boolean parseBoolean(String s) {
        return "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
    }

    /**
     * Blank or null input yields defValue, so "  " with true gives true, while "no" gives false.
     */
    public static boolean parseBoolean(String s, boolean defValue) {
        return !isEmpty(s) ? parseBoolean(s) : defValue;
    }

    public static String[] parseStringArray(String s) {
        return parseStringArray(s, DEFAULT_DELIM);
    }

    /**
     * Same tokenizing rules as toStringArray: every character of delim separates, and empty tokens
     * are dropped.
     */
    public static String[] parseStringArray(String s, String delim) {
        if (s != null) {
            StringTokenizer tknzr = new StringTokenizer(s, delim);
            String[] strings = new String[tknzr.countTokens()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = tknzr.nextToken();
            }
            return strings;
        }
        return null;
    }

    /**
     * Uses the instance formatter in day.month.two-digit-year hours:minutes:seconds form, locked
     * because the formatter is shared by callers of the singleton.
     */
    public String getTimestampFormatted(Date date) {
        synchronized (dateTimeFormat) {
            return dateTimeFormat.format(date);
        }
    }

    public static String toJavaString(String strSrc) {
        int len = strSrc.length();
        StringBuilder buffSrc = new StringBuilder(len * 6);
        for (int i = 0; i < len; i++) {
            char c = strSrc.charAt(i);
            buffSrc.append("\\u");
            String hexValue = Integer.toHexString(c);
            int k = hexValue.length();
            for (; k < 4; k++) {
                buffSrc.append('0');
            }
            buffSrc.append(hexValue);
            if ('\\' == c) {
                buffSrc.append("\\u");
                for (k = hexValue.length(); k < 4; k++) {
                    buffSrc.append('0');
                }
                buffSrc.append(hexValue);
            }
        }
        return buffSrc.toString();
    }

    /**
     * Proxy to pattern.matcher(test).matches();
     */
    public static boolean match(String pattern, String test) {
        // Compiles the pattern on each call and requires the whole test string to match, so
        // match("a.c", "abc") is true but match("a.c", "xabc") is false.
        return Pattern.compile(pattern).matcher(test).matches();
    }

    /**
     * Masks each byte to 0..255 and pads to two lowercase hex digits, so {1, -1} gives "01ff";
     * null gives "".
     */
    public static String toHexString(byte[] array) {
        if (array != null) {
            StringBuilder sb = new StringBuilder();
            for (byte b : array) {
                String hex_str = Integer.toHexString(b & 0xFF);
                if (hex_str.length() < 2) {
                    sb.append('0');
                }
                sb.append(hex_str);
            }
            return sb.toString();
        }
        return EMPTY_STRING;
    }

    public static String notNull(String s) {
        return (s == null ? EMPTY_STRING : s);
    }

    public static String notNull(String s, String def) {
        return (s != null ? s : def);
    }

    /**
     * Anchors the result and turns '*' into ".*" and '?' into '.', escaping regex metacharacters
     * on the way, so "*.txt" becomes "^.*\.txt$" and "a?c" becomes "^a.c$".
     */
    public static String wildcardToRegex(String wildcard) {
        StringBuilder s = new StringBuilder(wildcard.length());
        s.append('^');
        for (int i = 0, is = wildcard.length(); i < is; i++) {
            char c = wildcard.charAt(i);
            switch (c) {
                // escape special regexp-characters
                case '(':
                case ')':
                case '[':
                case ']':
                case '$':
                case '^':
                case '.':
                case '{':
                case '}':
                case '|':
                case '+':
                case '\\':
                    s.append('\\');
                    s.append(c);
                    break;
                case '*':
                    s.append(".*");
                    break;
                case '?':
                    s.append('.');
                    break;
                default:
                    s.append(c);
            }
        }
        s.append('$');
        return s.toString();
    }

    /**
     * Returns null for any failure, including null or untrimmed input such as " 12", instead of
     * throwing.
     */
    public static Integer safeParseInteger(String s) {
        Integer val = null;
        try {
            val = Integer.valueOf(s);
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * BufferedReader accepts \n, \r and \r\n as line ends, so "a\r\nb\n" gives ["a", "b"]; ""
     * gives an empty list and null gives null.
     */
    public static List<String> splitLines(String text) {
        List<String> res = null;
        if (text != null) {
            res = new ArrayList<String>();
            BufferedReader r = new BufferedReader(new StringReader(text));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    res.add(line);
                }
            } catch (Exception t) {
                LangHelper.handleRuntime(t);
            }
        }
        return res;
    }

    /**
     * Unlike tokenizers, this keeps empty fields between delimiters but not a final empty field:
     * "a,,b," gives ["a", "", "b"]. An empty source adds nothing. Results are appended to out,
     * which is created when null.
     */
    public static List<String> split(String source, char delimiter, List<String> out) {
        if (out == null) {
            out = new ArrayList<String>();
        }
        for (int i = 0, idx, len = source.length(); i < len; i = idx + 1) {
            idx = source.indexOf(delimiter, i);
            if (idx == -1) {
                out.add(source.substring(i));
                break;
            } else {
                out.add(source.substring(i, idx));
            }
        }
        return out;
    }

    public static List<String> split(String source, char delimiter) {
        return split(source, delimiter, null);
    }

    public static String getToken(String source, char delimiter, int tokenId) {
        return getToken(source, delimiter, tokenId, true);
    }

    /**
     * Gets token with given 0-based <code>tokenId</code> separated with <code>delimiter</code>.
     * White spaces are ignored if <code>trim</code> is set.
     *
     * Example: <code>getToken(" a ; b ", ';', 0)</code> will return "a"
     * <code>getToken(" a ; b ", ';', 1)</code> will return "b".
     *
     * @return token with given <code>tokenId</code> or null if no one found
     */
    public static String getToken(String source, char delimiter, int tokenId, boolean trim) {
        String token = null;
        // Skips delimiters while counting tokenId down; the token is taken once the count reaches
        // zero. For " a ; b " with ';' and id 1: the first delimiter is at 3, the count drops to 0
        // and i moves to 4; no delimiter follows, so " b " is trimmed to "b". A tokenId past the
        // last token, including after a trailing delimiter, leaves null. A negative id returns the
        // first token.
        for (int i = 0, idx, len = source.length(); i < len; ) {
            idx = source.indexOf(delimiter, i);
            if (idx == -1) {
                if (tokenId-- <= 0) {
                    token = trim ? substringTrimmed(source, i, -1) : source.substring(i);
                }
                break;
            } else {
                if (tokenId-- <= 0) {
                    token = trim ? substringTrimmed(source, i, idx) : source.substring(i, idx);
                    break;
                } else {
                    i = idx + 1;
                }
            }
        }
        return token;
    }

    /**
     * An idx below zero or past the end means the end of the string; the two loops move i forward
     * and idx back over whitespace.
     */
    private static String substringTrimmed(String s, int i, int idx) {
        if (idx < 0 || idx > s.length()) {
            idx = s.length();
        }
        for (; i < idx; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                break;
            }
        }
        for (; idx > i; idx--) {
            if (!Character.isWhitespace(s.charAt(idx - 1))) {
                break;
            }
        }
        return s.substring(i, idx);
    }

    /**
     * Makes file name with no "\/:*?\"<>|" characters (and also ';')
     */
    public static String makeValidFileName(String s) {
        // Replaces each character in FILENAME_ILLEGAL_CHARACTERS with '_', so "a:b?.txt" becomes
        // "a_b_.txt"; s must be non-null.
        int len = s.length();
        if (len == 0) {
            return EMPTY_STRING;
        } else {
            StringBuilder sb = new StringBuilder(len);
            for (int i = 0; i < len; i++) {
                char ch = s.charAt(i);
                // A character that already equals the replacement character needs no search, so
                // the loop condition skips it.
                for (int j = FILENAME_ILLEGAL_CHARACTERS.length - 1; ch != FILENAME_ILLEGAL_CHARACTER_REPLACE_CHAR && j >= 0; j--) {
                    if (ch == FILENAME_ILLEGAL_CHARACTERS[j]) {
                        ch = FILENAME_ILLEGAL_CHARACTER_REPLACE_CHAR;
                        break;
                    }
                }
                sb.append(ch);
            }
            return sb.toString();
        }
    }

    /**
     * Unlike getStackTrace, t must be non-null.
     */
    public static String stackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

    public static String serialize(List<String> list) {
        return serialize(list, SEPARATOR);
    }

    /**
     * Null or empty lists give null rather than ""; null elements appear as "null". Empty items
     * and items containing the delimiter do not survive a round trip: ["a", "", "b"] becomes
     * "a;;b", which deserialize reads back as ["a", "b"].
     */
    public static String serialize(List<String> list, String delimiter) {
        String str = null;
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                String address = list.get(i);
                if (i > 0) {
                    sb.append(delimiter);
                }
                sb.append(address);
            }
            str = sb.toString();
        }
        return str;
    }

    public static List<String> deserialize(String s) {
        return deserialize(s, SEPARATOR);
    }

    /**
     * Returns null for null input and also when there are no tokens, never an empty list; every
     * character of delimiter separates.
     */
    public static List<String> deserialize(String s, String delimiter) {
        List<String> list = null;
        if (s != null) {
            StringTokenizer str = new StringTokenizer(s, delimiter);
            int length = str.countTokens();
            if (length > 0) {
                list = new ArrayList<String>(length);
                for (int i = 0; i < length; i++) {
                    list.add(str.nextToken());
                }
            }
        }
        return list;
    }

    /**
     * Blank s is skipped entirely. Otherwise a non-blank delimiter is always written before s,
     * even when sb is still empty.
     */
    public static StringBuilder appendIfNotEmpty(StringBuilder sb, String s, String delimiter) {
        if (!isEmpty(s)) {
            if (!isEmpty(delimiter)) {
                sb.append(delimiter);
            }
            sb.append(s);
        }
        return sb;
    }

    /**
     * Uses MessageFormat rules: single quotes escape text, and numbers get locale grouping, so
     * "{0} of {1}" with 3 and 5 gives "3 of 5", while 1000 may print as "1,000".
     */
    public static String format(String msg, Object... objects) {
        MessageFormat format = new MessageFormat(msg);
        return format.format(objects);
    }

    /**
     * Form encoding as URLEncoder does it, where a space becomes '+'. An unknown encoding goes to
     * LangHelper.throwRuntime; result stays null if that call returns.
     */
    public static String urlEncode(String string, String enc) {
        String result = null;
        try {
            result = URLEncoder.encode(string, enc);
        } catch (UnsupportedEncodingException e) {
            LangHelper.throwRuntime("Failed to encode string \"" + string + "\" using encoding " + enc, e);
        }
        return result;
    }

    /**
     * Null or empty input returns the shared EMPTY_STRING_ARRAY. Tokens may be trimmed
     * individually, so " a , ,b" gives "a", "" and "b".
     */
    public static String[] tokens(String source, boolean trim, String delim) {
        if (source == null || source.length() == 0) {
            return EMPTY_STRING_ARRAY;
        } else {
            StringTokenizer st = new StringTokenizer(source, delim);
            int numTokens = st.countTokens();
            String[] tokens = new String[numTokens];
            for (int i = 0; i < numTokens; i++) {
                tokens[i] = trim ? st.nextToken().trim() : st.nextToken();
            }
            return tokens;
        }
    }

    public static String[] tokens(String source, boolean trim) {
        return tokens(source, trim, DEFAULT_DELIM);
    }

    public static String[] tokens(String source) {
        return tokens(source, true);
    }

    /**
     * Builds exactly length ints; positions beyond the supplied tokens repeat the last parsed
     * value, so ["1", "2"] with length 4 gives [1, 2, 2, 2]. Tokens are parsed by Integer.parseInt
     * without trimming.
     */
    public static int[] parseInts(String[] tokens, int length) {
        int[] ints = new int[length];
        for (int i = 0; i < length; i++) {
            ints[i] = (i < tokens.length ? Integer.parseInt(tokens[i]) : ints[tokens.length - 1]);
        }
        return ints;
    }

    /**
     * Turns each argument into one line of properties text and loads it, so "a=b", "a:b" and "a b"
     * all set key a.
     */
    public static Properties parseCommandLineArgs(String[] args) {
        Properties properties = new Properties();
        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            // Backslashes are doubled because Properties.load treats a backslash as an escape;
            // "C:\dir" is written as "C:\\dir" and loads back as "C:\dir".
            sb.append(arg.replace("\\", "\\\\")).append(EOL);
        }
        try {
            properties.load(new StringReader(sb.toString()));
        } catch (IOException e) {
            LangHelper.handleRuntime(e);
        }
        return properties;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch branch does not run in
     * practice.
     */
    public static byte[] getBytesUtf8(String content) {
        try {
            return content.getBytes(UTF_8);
        } catch (UnsupportedEncodingException e) {
            LangHelper.handleRuntime(e); // no way
            return null;
        }
    }

    public static String getStringUtf8(byte[] bytes) {
        try {
            return new String(bytes, UTF_8);
        } catch (UnsupportedEncodingException e) {
            LangHelper.handleRuntime(e); // no way
            return null;
        }
    }

    /**
     * Appends the strings to sb separated by commas; nothing is added when LangHelper.isEmpty
     * reports the array empty.
     */
    public static StringBuilder join(StringBuilder sb, String[] strings) {
        if (!LangHelper.isEmpty(strings)) {
            boolean first = true;
            for (String s : strings) {
                if (first) {
                    first = false;
                } else {
                    sb.append(',');
                }
                sb.append(s);
            }
        }
        return sb;
    }

    /**
     * Null gives null, and an empty array gives "".
     */
    public static String join(String[] strings) {
        return strings == null ? null : join(Arrays.asList(strings));
    }

    public static String join(List<String> strings) {
        if (strings == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : strings) {
            if (first) {
                first = false;
            } else {
                sb.append(DEFAULT_DELIM);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Comma-separated id fields; a null array gives null, and each element must be non-null.
     */
    public static String joinIds(AbstractIdEntity[] entities) {
        if (entities == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (AbstractIdEntity e : entities) {
            if (first) {
                first = false;
            } else {
                sb.append(DEFAULT_DELIM);
            }
            sb.append(e.id);
        }
        return sb.toString();
    }

    public static String unescape(String s) {
        int i = 0;
        final int len = s.length();
        StringBuffer sb = new StringBuffer(len);
        while (i < len) {
            int ch = s.charAt(i++);
            if (ch == '\\' && i < len) {
                ch = s.charAt(i++);
                if (ch == 'u') {
                    // Unicode escape sequence
                    ch = Integer.parseInt(s.substring(i, i + 4), 16);
                    i += 4;
                }
            }
            sb.append((char) ch);
        }
        return sb.toString();
    }

    /**
     * With sort, writes key=value lines in key order with no escaping, and every key must be a
     * String. Without it, Properties.store writes its own format, including a timestamp comment
     * line and escaped keys and values.
     */
    public static CharSequence toString(final Properties properties, final boolean sort) {
        if (sort) {
            List<String> keys = new ArrayList<String>(properties.size());
            for (Object key : properties.entrySet()) {
                keys.add((String) ((Map.Entry) key).getKey());
            }
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                sb.append(key).append('=').append(properties.get(key)).append(EOL);
            }
            return sb.toString();
        }
        StringWriter writer = new StringWriter();
        try {
            properties.store(writer, null);
        } catch (IOException e) {
            LangHelper.handleRuntime(e);
        }
        return writer.getBuffer().toString();
    }

    public static String obfuscate(String string) {
        if (string != null) {
            byte[] bytes = getBytesUtf8(string);
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] ^= MASK_BYTE;
            }
            // Cleared first so a failed encode returns null rather than the unmasked input, in
            // case handleRuntime returns.
            string = null;
            try {
                string = base64.encode(bytes);
            } catch (IOException e) {
                LangHelper.handleRuntime(e);
            }
        }
        return string;
    }

    public static String deobfuscate(String string) {
        String val = null;
        if (string != null) {
            try {
                byte[] bytes = base64.decode(string);
                deobfuscate(bytes, bytes);
                val = new String(bytes, UTF_8);
            } catch (IOException e) {
                LangHelper.handleRuntime(e);
            }
        }
        return val;
    }

    /**
     * Writes the XOR of each byte into byteArray, which may be the same array for in-place work or
     * null to mean that; a separate byteArray must be at least as long as bytes.
     */
    public static byte[] deobfuscate(byte[] bytes, byte[] byteArray) {
        if (byteArray == null) {
            byteArray = bytes;
        }
        for (int i = 0; i < bytes.length; i++) {
            byteArray[i] = (byte) (bytes[i] ^ MASK_BYTE);
        }
        return byteArray;
    }

    public static byte[] deobfuscate(byte[] bytes) {
        return deobfuscate(bytes, bytes);
    }

    /**
     * Treats a missing property as an error, throwing NullPointerException that names the key,
     * instead of returning null.
     */
    public static String getProp(Properties properties, String name) {
        String val = properties.getProperty(name);
        if (val == null) {
            throw new NullPointerException("property not found: " + name);
        }
        return val;
    }

    /**
     * Escapes backslash, double quote, CR, LF and tab for a Java string literal, optionally
     * wrapped in quotes: a"b plus a newline becomes a\"b\n. Null gives the bare text null even
     * when quote is set.
     */
    public static String escapeJava(String s, boolean quote) {
        if (s == null) {
            return "null";
        }
        int len = s.length();
        StringBuilder sb = new StringBuilder(len + 8); // Approximate value.
        if (quote) {
            sb.append('"');
        }
        for (int idx = 0; idx < len; idx++) {
            char c = s.charAt(idx);
            switch (c) {
                case '\\':
                case '\"':
                    sb.append('\\');
                    sb.append(c);
                    break;
                case '\r':
                    sb.append('\\');
                    sb.append('r');
                    break;
                case '\n':
                    sb.append('\\');
                    sb.append('n');
                    break;
                case '\t':
                    sb.append('\\');
                    sb.append('t');
                    break;
                default:
                    sb.append(c);
            }
        }
        if (quote) {
            sb.append('"');
        }
        return sb.toString();
    }

    /**
     * Sums the char values, so "ab" gives 97 + 98 = 195, and "ba" gives the same; long strings can
     * overflow int and wrap.
     */
    public static int hash(String s) {
        int h = 0;
        for (char c : s.toCharArray()) {
            h += c;
        }
        return h;
    }

    public static void main(String[] args) {
        try {
            Properties p = parseCommandLineArgs(args);
            String action = p.getProperty("action");
            if ("obfuscate".equals(action)) {
                String sourceFile = p.getProperty("sourceFile");
                String targetFile = p.getProperty("targetFile");
                System.out.println("Obfuscating file '" + sourceFile + "' to '" + targetFile + "'");
                System.out.println("Reading file " + IOHelper.getResourceURL(sourceFile));
                String source = obfuscate(IOHelper.getResourceString(sourceFile));
                File target = IOHelper.getFile(targetFile);
                System.out.println("Writing file " + target.getAbsolutePath());
                BufferedWriter w = IOHelper.bufferedWriter(target);
                w.write(source);
                w.close();
            } else {
                throw new RuntimeException("Unexpected action: " + action);
            }
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
        }
    }

    /**
     * Returns the text after the last separator: "a/b/c" with "/" gives "c" and "abc/" gives "".
     * With no match, or a null argument, str is returned unchanged.
     */
    public static String substringAfterLast(String str, String separator) {
        if (str != null && separator != null) {
            int index = str.lastIndexOf(separator);
            return index == -1 ? str : str.substring(index + separator.length());
        }
        return str;
    }
}
