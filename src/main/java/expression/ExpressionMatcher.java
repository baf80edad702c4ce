package expression;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

import error.EvaluationError;
import rule.MatchRule;
import message.MessageContext;

/**
 * Match rule that evaluates the rule's EL expression against the object being matched, using a
 * fresh context per call.
 */
public class ExpressionMatcher implements MatchRule {

  /**
   * Returns null when no EL implementation could be created, so callers should check isAvailable
   * before evaluating.
   */
  public static final ExpressionFactory getExpressionFactory() {
    return ExpressionFactoryHolder.factory;
  }

  /**
   * Wraps the results of the static method in a static class,
   * ensuring that it is only executed when the class is loaded.
   * The factory is null when no EL implementation could be created.
   */
  public static final class ExpressionFactoryHolder {
    public static final ExpressionFactory factory = createFactory();

    private static final ExpressionFactory createFactory() {
      try {
        return ExpressionFactory.newInstance();
      } catch (RuntimeException ex) {
        return null;
      }
    }
  }

  /**
   * Parsing runs before the try, so a parse failure reaches the caller. Any Throwable from
   * evaluation is recorded on the message context for the object, and the rule then reports no
   * match.
   */
  private boolean evaluate(String expr, ExpressionContext context, MessageContext messageContext, Object object) {
    ValueExpression expression = getExpressionFactory().createValueExpression(context, expr, Boolean.class);
    try {
      return (Boolean) expression.getValue(context);
    } catch (Throwable t) {
      messageContext.addError(new EvaluationError(t, "Error while evaluating EL expression on message", messageContext).forObject(object));
      return false;
    }
  }

  public static final boolean isAvailable() {
    return ExpressionFactoryHolder.factory != null;
  }

  @Override
  public boolean matches(Object object, MessageContext messageContext) {
    return evaluate(messageContext.getRule().getExpression(), new ExpressionContext(object), messageContext, object);
  }
}
