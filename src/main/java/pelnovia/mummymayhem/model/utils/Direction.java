/*
 * Four headings in clockwise order from UP; ordinal() follows this order.
 */
package pelnovia.mummymayhem.model.utils;

public enum Direction {
    UP,
    RIGHT,
    DOWN,
    LEFT
}
