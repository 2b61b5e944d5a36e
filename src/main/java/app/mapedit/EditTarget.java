/*
 * Kinds of target a map edit can apply to.
 */
package app.mapedit;

public enum EditTarget {
   MAP_OBJECT, SHAPE_2D, COMMAND
}
