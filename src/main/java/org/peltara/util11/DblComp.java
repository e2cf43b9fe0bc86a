/*
 * Orders Double objects by their primitive values, returning -1, 0 or 1.
 */
package org.peltara.util11;

class DblComp implements Comparable {
   public int compare(Object a, Object b) {
      double x=((Double)a).doubleValue();
      double y=((Double)b).doubleValue();
      if (x<y) {
         return -1;
      } else if (x>y) {
         return 1;
      } else {
         return 0;
      }
   }
}
