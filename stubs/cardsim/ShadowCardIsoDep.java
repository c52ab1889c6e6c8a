// Stand-in for the card's IsoDep link (a device): a Robolectric shadow whose transceive answers
// from the simulated card on the reader; with no card there, connect and transceive lose the tag.
package cardsim;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {
  @Implementation
  @Override
  protected void connect() throws IOException {
    if (SimulatedCard.Companion.getPlaced() == null) throw new TagLostException();
    super.connect();
  }

  @Implementation
  @Override
  protected byte[] transceive(byte[] data) throws IOException {
    SimulatedCard card = SimulatedCard.Companion.getPlaced();
    if (card == null) throw new TagLostException();
    return card.transceive(data);
  }

  @Implementation
  @Override
  protected boolean isExtendedLengthApduSupported() {
    SimulatedCard card = SimulatedCard.Companion.getPlaced();
    return card != null && card.getExtendedLength();
  }

  @Resetter
  public static void reset() {
    SimulatedCard.place(null);
  }
}
