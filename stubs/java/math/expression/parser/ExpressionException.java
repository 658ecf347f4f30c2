/*
 * Stand-in for the math.expression.parser formula evaluator, which no served registry holds:
 * only the members the app calls.
 */
package math.expression.parser;

/** Thrown for an expression that cannot be evaluated. */
public class ExpressionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExpressionException(String message) {
        super(message);
    }
}
