/*
 * Keeps only the wide flag, fixed at construction and readable by subclasses.
 */
package holders;

/**
 * Holds a primitive array; wide says whether its elements take more than one byte.
 */
public abstract class ArrayHolder {
  protected final boolean wide;

  protected ArrayHolder(boolean wide) {
    this.wide = wide;
  }
}
