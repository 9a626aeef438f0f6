/*
 * Calls toString on a non-null argument; null does nothing.
 */
package app.scene;

public final class NullGuard {
  public static void touch(Object a) {
    if (a != null) {
      a.toString();
    }
  }
}
