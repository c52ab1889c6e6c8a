package app.arrays;

import holders.ArrayHolder;
import util.ArrayCopies;

public class ByteArrayHolder extends ArrayHolder {
  final byte[] data;

  public ByteArrayHolder(byte[] b) {
    super(false);

    // keep a private copy so callers cannot change the stored values
    data = ArrayCopies.copyBytes(b);
  }

  /**
   * Returns a fresh copy on each call, so edits never reach data.
   */
  public byte[] getData() {
    return ArrayCopies.copyBytes(data);
  }
}
