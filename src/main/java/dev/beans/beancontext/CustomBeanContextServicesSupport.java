package dev.beans.beancontext;

import java.beans.beancontext.BeanContextServicesSupport;

/**
 * The bean context that a dialog joins to find the services of the application that hosts it.
 */
public class CustomBeanContextServicesSupport extends BeanContextServicesSupport {
}
