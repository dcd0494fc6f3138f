/*
 * Abstract base that combines GenericBean behaviour with the Api event-producer contract and adds
 * no members of its own.
 */
package lorvario.util.api;

import lorvario.util.lang.bean.impl.GenericBean;

public abstract class AbstractApi extends GenericBean implements Api {
}
