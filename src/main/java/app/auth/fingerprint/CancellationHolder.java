package app.auth.fingerprint;

import androidx.core.os.CancellationSignal;
import java.util.concurrent.atomic.AtomicReference;

enum CancellationHolder {
    INSTANCE;
    
    private AtomicReference<CancellationSignal> signal = new AtomicReference<>();

    public void cancel() {
        // getAndSet(null) empties the slot atomically, so cancel() runs at most once for each stored
        // value.
        CancellationSignal stored = this.signal.getAndSet(null);
        if (stored != null) {
            try {
                stored.cancel();
            } catch (NullPointerException unused) {
                // failures while cancelling are ignored
            }
        }
    }
}
