package lorvario.context.impl;

import lorvario.context.impl.def.PropertyDef;
import lorvario.util.reflect.PropertyAccessor;

/**
 * A property value resolved before it is set on the bean.
 */
class PreparedProperty {

    PropertyDef propertyDef;

    PropertyAccessor propertyAccessor;

    Object value;
}
