package app.auth.fingerprint;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.core.os.CancellationSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CancellationHolderTest {
    @Test
    @SuppressWarnings("unchecked")
    public void cancelCancelsTheHeldSignalOnceAndEmptiesTheSlot() throws Exception {
        Field field = CancellationHolder.class.getDeclaredField("signal");
        field.setAccessible(true);
        AtomicReference<CancellationSignal> slot = (AtomicReference<CancellationSignal>) field.get(CancellationHolder.INSTANCE);
        CancellationSignal signal = new CancellationSignal();
        slot.set(signal);
        CancellationHolder.INSTANCE.cancel();
        assertTrue(signal.isCanceled());
        assertNull(slot.get());
        CancellationHolder.INSTANCE.cancel();
    }
}
