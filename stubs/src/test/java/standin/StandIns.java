// Stand-in for the app's outside world on this machine: starts the IM server and the backend (REST, WeChat sns,
// upload) stand-ins once per JVM, at the ports the manifest's settings name.
package standin;

import standin.backend.BackendServer;
import standin.im.ImServer;

public final class StandIns {
    public static ImServer im;
    public static BackendServer backend;

    private StandIns() {
    }

    public static synchronized BackendServer start() {
        if (backend == null) {
            try {
                im = new ImServer(15222);
                im.start();
                backend = new BackendServer(18080, im);
                backend.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("stand-ins could not start", e);
            }
        }
        return backend;
    }
}
