package lorvario.util.expr;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates arithmetic formulas such as "2 + D * (score / maxScore)": numbers, variables, unary
 * minus, + - * / % ^ (power, right associative), parentheses and the one or two argument
 * functions of java.lang.Math (e.g. min(a, b), sqrt(x)).
 */
public class Parser {

    protected final String text;
    protected final Map<String, Double> variables;
    protected int pos;

    protected Parser(String text, Map<String, Double> variables) {
        this.text = text;
        this.variables = variables;
    }

    /**
     * @param nameValuePairs variable names and their values: name1, value1, name2, value2...
     */
    public static double parse(String expression, String... nameValuePairs) {
        Map<String, Double> variables = new HashMap<String, Double>();
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            variables.put(nameValuePairs[i], Double.valueOf(nameValuePairs[i + 1]));
        }
        Parser parser = new Parser(expression, variables);
        double result = parser.sum();
        parser.skipSpaces();
        if (parser.pos < expression.length()) {
            throw parser.error("Unexpected character");
        }
        return result;
    }

    protected void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    protected boolean eat(char c) {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    protected IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + pos + " in formula: " + text);
    }

    protected double sum() {
        double v = product();
        while (true) {
            if (eat('+')) {
                v += product();
            } else if (eat('-')) {
                v -= product();
            } else {
                return v;
            }
        }
    }

    protected double product() {
        double v = power();
        while (true) {
            if (eat('*')) {
                v *= power();
            } else if (eat('/')) {
                v /= power();
            } else if (eat('%')) {
                v %= power();
            } else {
                return v;
            }
        }
    }

    protected double power() {
        double v = unary();
        return eat('^') ? Math.pow(v, power()) : v;
    }

    protected double unary() {
        if (eat('-')) {
            return -unary();
        }
        if (eat('+')) {
            return unary();
        }
        return primary();
    }

    protected double primary() {
        if (eat('(')) {
            double v = sum();
            if (!eat(')')) {
                throw error("Missing ')'");
            }
            return v;
        }
        int start = pos;
        if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
                pos++;
                if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+')) {
                    pos++;
                }
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            }
            return Double.parseDouble(text.substring(start, pos));
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        String name = text.substring(start, pos);
        if (name.length() == 0) {
            throw error("Value expected");
        }
        if (eat('(')) {
            double a = sum();
            Double b = eat(',') ? sum() : null;
            if (!eat(')')) {
                throw error("Missing ')'");
            }
            try {
                return (b == null ? (Number) Math.class.getMethod(name, double.class).invoke(null, a)
                        : (Number) Math.class.getMethod(name, double.class, double.class).invoke(null, a, b)).doubleValue();
            } catch (Exception e) {
                throw error("Unknown function '" + name + "'");
            }
        }
        Double v = variables.get(name);
        if (v == null) {
            throw error("Unknown variable '" + name + "'");
        }
        return v;
    }
}
