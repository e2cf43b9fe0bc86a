package org.peltara.util11;

/**
 * Defines a Comparable object returning an int like
 * String.compareTo(String)
 *
 * @see String#compareTo(String)
 */
public interface Comparable {
   /**
    * Returns a negative value when a sorts before b, zero when they are equal, and a positive
    * value otherwise.
    */
   public int compare(Object a, Object b);
}
