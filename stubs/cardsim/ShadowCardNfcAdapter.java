// Stand-in for the phone's NFC reader (a device): a Robolectric shadow of NfcAdapter that, when
// reader mode is enabled with a simulated card on the reader, discovers that card's tag.
package cardsim;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

@Implements(NfcAdapter.class)
public class ShadowCardNfcAdapter extends ShadowNfcAdapter {
  @Implementation
  @Override
  protected void enableReaderMode(
      Activity activity, NfcAdapter.ReaderCallback callback, int flags, Bundle extras) {
    super.enableReaderMode(activity, callback, flags, extras);
    // Unlike NfcAdapter, enabling reader mode reports an already placed card's tag at once.
    if (SimulatedCard.Companion.getPlaced() != null) {
      dispatchTagDiscovered(SimulatedCard.tag());
    }
  }
}
