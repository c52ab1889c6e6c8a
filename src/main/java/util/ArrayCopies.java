/*
 * Static helpers that return a fresh copy of a byte or short array, or null for null. Because the
 * elements are primitives, the copy shares nothing with its source.
 */
package util;

/**
 * Copies of primitive arrays; null stays null.
 */
public final class ArrayCopies {
  private ArrayCopies() {
  }

  public static byte[] copyBytes(byte[] bytes) {
    return bytes == null ? null : bytes.clone();
  }

  public static short[] copyShorts(short[] shorts) {
    return shorts == null ? null : shorts.clone();
  }
}
