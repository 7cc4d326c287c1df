// Stand-in for the app's outside world on this machine: starts the IM server, the backend (REST, WeChat sns,
// upload) and the robot stand-ins once per JVM, on free loopback ports;
// settings() gives the values for the manifest's settings that point the app at them.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.backend.BackendServer;
import standin.im.ImServer;
import standin.robot.RobotStandIn;

public final class StandIns {
    public static ImServer im;
    public static BackendServer backend;
    public static RobotStandIn robot;

    private StandIns() {
    }

    public static synchronized BackendServer start() {
        if (backend == null) {
            try {
                im = new ImServer(0);
                im.start();
                backend = new BackendServer(0, im, 0);
                backend.start();
                robot = new RobotStandIn(backend, im);
                backend.setDevice(robot);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("stand-ins could not start", e);
            }
        }
        return backend;
    }

    /** The manifest's settings (meta-data) that point the app at the running stand-ins. */
    public static Map<String, String> settings() {
        start();
        String base = "http://127.0.0.1:" + backend.getPort() + "/";
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("robot.server_domain", base);
        settings.put("robot.wechat_sns_domain", base + "sns/");
        settings.put("robot.upload_host", "127.0.0.1:" + backend.upload().getPort());
        settings.put("robot.im_host", "127.0.0.1");
        settings.put("robot.im_port", String.valueOf(im.getPort()));
        settings.put("robot.airkiss_host", "127.0.0.1");
        settings.put("robot.airkiss_port", String.valueOf(robot.airKissPort()));
        return settings;
    }
}
