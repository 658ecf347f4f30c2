/*
 * Stand-in for the math.expression.parser formula evaluator, which no served registry holds:
 * only the members the app calls.
 */
package math.expression.parser;

import java.math.BigDecimal;

/**
 * Evaluates arithmetic: + - * / with the usual precedence, parentheses, decimal numbers
 * (with an optional exponent) and unary minus or plus. The result is returned as text, a whole
 * number without a fraction ("6", not "6.0"). A division by zero gives "Infinity", "-Infinity"
 * or "NaN" (as Double.toString writes them, so Double.parseDouble reads them back). A malformed
 * expression throws ExpressionException.
 */
public class ExpressionParser {

    private String text;
    private int pos;

    public String evaluate(String expression) throws ExpressionException {
        if (expression == null) {
            throw new ExpressionException("no expression");
        }
        this.text = expression;
        this.pos = 0;
        double value = parseSum();
        skipSpaces();
        if (pos < text.length()) {
            throw new ExpressionException("unexpected '" + text.charAt(pos) + "' at " + pos);
        }
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean accept(char c) {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private double parseSum() throws ExpressionException {
        double value = parseProduct();
        while (true) {
            if (accept('+')) {
                value += parseProduct();
            } else if (accept('-')) {
                value -= parseProduct();
            } else {
                return value;
            }
        }
    }

    private double parseProduct() throws ExpressionException {
        double value = parseUnary();
        while (true) {
            if (accept('*')) {
                value *= parseUnary();
            } else if (accept('/')) {
                value /= parseUnary();
            } else {
                return value;
            }
        }
    }

    private double parseUnary() throws ExpressionException {
        if (accept('-')) {
            return -parseUnary();
        }
        if (accept('+')) {
            return parseUnary();
        }
        return parsePrimary();
    }

    private double parsePrimary() throws ExpressionException {
        if (accept('(')) {
            double value = parseSum();
            if (!accept(')')) {
                throw new ExpressionException("missing ')' at " + pos);
            }
            return value;
        }
        skipSpaces();
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        if (pos < text.length() && start < pos && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            int mark = pos;
            pos++;
            if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                pos++;
            }
            int digits = pos;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            if (digits == pos) {
                pos = mark;
            }
        }
        if (start == pos) {
            throw new ExpressionException(pos < text.length()
                    ? "unexpected '" + text.charAt(pos) + "' at " + pos : "unexpected end of expression");
        }
        try {
            return Double.parseDouble(text.substring(start, pos));
        } catch (NumberFormatException e) {
            throw new ExpressionException("bad number '" + text.substring(start, pos) + "'");
        }
    }
}
