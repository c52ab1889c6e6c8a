package app.arrays;

import holders.ArrayHolder;
import util.ArrayCopies;

public class ShortArrayHolder extends ArrayHolder {
  final short[] data;

  public ShortArrayHolder(short[] s) {
    super(true);

    // keep a private copy so callers cannot change the stored values
    data = ArrayCopies.copyShorts(s);
  }

  /**
   * Returns a fresh copy on each call, so edits never reach data.
   */
  public short[] getData() {
    return ArrayCopies.copyShorts(data);
  }
}
