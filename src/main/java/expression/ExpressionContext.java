/*
 * Supplies an EL context around one bean: every variable name in an expression resolves to that
 * bean, and properties are read through a read-only BeanELResolver. No function is ever resolved.
 * For example, ${x.name} and ${y.name} both read the bean's name property.
 */
package expression;

import java.lang.reflect.Method;

import javax.el.BeanELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.ValueExpression;
import javax.el.VariableMapper;

public class ExpressionContext extends ELContext {
  private final Object bean;
  private final FunctionMapper functionMapper;
  private final VariableMapper variableMapper;
  private final ELResolver resolver;

  public ExpressionContext(Object bean) {
    this.bean = bean;
    this.functionMapper = new NoFunctionMapper();
    this.variableMapper = new BeanVariableMapper();
    // true makes the resolver read-only, so an expression that assigns a property fails.
    this.resolver = new BeanELResolver(true);
  }

  @Override
  public ELResolver getELResolver() {
    return resolver;
  }

  @Override
  public FunctionMapper getFunctionMapper() {
    return functionMapper;
  }

  @Override
  public VariableMapper getVariableMapper() {
    return variableMapper;
  }

  // Defaut implementation of variable base on the bean.
  private class BeanVariableMapper extends VariableMapper {
    private final ValueExpression beanExpression;

    public BeanVariableMapper() {
      // Needs a non-null bean and a factory from ExpressionMatcher. When no EL implementation was
      // found the factory is null and this throws NullPointerException.
      this.beanExpression = ExpressionMatcher.getExpressionFactory().createValueExpression(bean, bean.getClass());
    }

    @Override
    public ValueExpression resolveVariable(String variable) {
      return beanExpression;
    }

    @Override
    public ValueExpression setVariable(String var, ValueExpression expression) {
      // Assignments are not stored; resolveVariable keeps returning the bean whatever name was
      // set.
      return null;
    }
  }

  // Default implementation of function mapper which does nothing.
  private class NoFunctionMapper extends FunctionMapper {
    @Override
    public Method resolveFunction(String prefix, String localName) {
      return null;
    }
  }

}
