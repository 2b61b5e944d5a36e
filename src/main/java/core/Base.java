/*
 * Empty abstract root class with no fields or methods.
 */
package core;

public abstract class Base {
}
