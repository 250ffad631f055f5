package app.auth.fingerprint;

import androidx.core.os.a_2;
import java.util.concurrent.atomic.AtomicReference;

enum CancellationHolder {
    INSTANCE;
    
    private AtomicReference<a_2> signal = new AtomicReference<>();

    public void cancel() {
        // getAndSet(null) empties the slot atomically, so a() runs at most once for each stored
        // value.
        a_2 andSet = this.signal.getAndSet(null);
        if (andSet != null) {
            try {
                andSet.a();
            } catch (NullPointerException unused) {
                // failures while cancelling are ignored
            }
        }
    }
}
