package dev.beans;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Java bean helpers.
 */
public class BeanTools {

  /**
   * Copies the named properties from one bean to another. A property that either bean does
   * not have, or whose types do not match, is skipped.
   */
  public static void beanCopy(Object aSource, Object aTarget, String[] aProperties) {
    // Stops at the first failure, whether in introspection, a getter or a setter. Properties
    // copied before that stay copied.
    try {
      for (int i = 0; i < aProperties.length; i++) {
        PropertyDescriptor from = findProperty(aSource, aProperties[i]);
        PropertyDescriptor to = findProperty(aTarget, aProperties[i]);
        if (from == null || to == null)
          continue;
        Method getter = from.getReadMethod();
        Method setter = to.getWriteMethod();
        // The target type must accept the source type. A primitive and its wrapper count as
        // different types, so an int getter is never copied into an Integer setter.
        if (getter != null && setter != null && to.getPropertyType().isAssignableFrom(from.getPropertyType()))
          setter.invoke(aTarget, new Object[] {getter.invoke(aSource, new Object[0])});
      }
    } catch (Exception e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  /**
   * Returns null when the bean has no property of that name.
   */
  private static PropertyDescriptor findProperty(Object aBean, String aName) throws IntrospectionException {
    PropertyDescriptor[] descriptors = Introspector.getBeanInfo(aBean.getClass()).getPropertyDescriptors();
    for (int i = 0; i < descriptors.length; i++)
      if (descriptors[i].getName().equals(aName))
        return descriptors[i];
    return null;
  }
}
