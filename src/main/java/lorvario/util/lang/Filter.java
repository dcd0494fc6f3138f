/*
 * Defines a yes/no test over elements, with a string implementation that accepts strings matching
 * a regular expression, or rejects them when negated.
 */
package lorvario.util.lang;

import java.util.regex.Pattern;

public interface Filter<E> {

    public boolean accept(E e);

    public static class RegexStringFilter implements Filter<String>{

        private Pattern pattern;
        private boolean negate;

        public RegexStringFilter(String pattern, boolean negate) {
            this.pattern = Pattern.compile(pattern);
            this.negate = negate;
        }

        public RegexStringFilter(String pattern) {
            this(pattern, false);
        }

        @Override
        public boolean accept(String s) {
            // matches() requires the whole string to match; with pattern "a.*", "abc" is accepted
            // and "xabc" is not, and negate swaps both results.
            boolean accept = pattern.matcher(s).matches();

            if (negate) {
                if (!accept) {
                    accept = true;
                } else {
                    accept = false;
                }
            }

            return accept;
        }
    }
}
