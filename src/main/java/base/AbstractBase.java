/*
 * Abstract subclass of Base that adds no members of its own.
 */
package base;

import core.Base;

public abstract class AbstractBase extends Base {
}
