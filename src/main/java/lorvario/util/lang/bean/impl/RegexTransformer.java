package lorvario.util.lang.bean.impl;

import lorvario.util.lang.bean.IBeanFactory;

/**
 * Rewrites a source string with a sed-like pattern "/regex/replacement/": the first character is
 * the delimiter, and every match of regex is replaced (groups as $1...).
 */
public class RegexTransformer implements IBeanFactory<String, String> {

    protected String regex;
    protected String replacement;

    public void setPattern(String pattern) {
        String[] parts = pattern.substring(1).split(java.util.regex.Pattern.quote(pattern.substring(0, 1)), -1);
        regex = parts[0];
        replacement = parts.length > 1 ? parts[1] : "";
    }

    public String createBean(String source) {
        return source == null ? null : source.replaceAll(regex, replacement);
    }
}
