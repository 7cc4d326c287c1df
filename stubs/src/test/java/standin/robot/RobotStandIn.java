// Stand-in for the robot (a device): takes the commands the backend relays, changes its state and answers as the
// robot does, through IM status messages (send_type 2) to its family: 5 battery, 6 volume, 7 online, 8 light,
// 9 play state, 10 name, 11 auto-play messages, 12 child lock; after Wi-Fi data it comes online and binds (2/13).
package standin.robot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.im.ImServer;

public class RobotStandIn implements BackendServer.Device {
    private final BackendServer backend;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "robot-stand-in");
        t.setDaemon(true);
        return t;
    });
    /** What the robots did that shows nowhere else ("<robot id> move 3", "<robot id> dance 2"), oldest first. */
    public final List<String> actions = Collections.synchronizedList(new ArrayList<>());

    public RobotStandIn(BackendServer backend, ImServer im) {
        this.backend = backend;
        // family messages: a robot that is online with auto-play on plays them at once
        im.addListener(message -> {
            for (String id : backend.robotIds()) {
                BackendServer.Robot rb = backend.robot(id);
                if (rb.familyId.equals(message.groupId) && rb.online == 1 && rb.news == 1) {
                    backend.played.add(message.newsId);
                }
            }
        });
    }

    @Override
    public void command(String robotId, String name, Map<String, String> params) {
        BackendServer.Robot rb = backend.robot(robotId);
        switch (name) {
            case "wifi":
                // joins the network, then reports: bound (or back online) and its battery
                clock.schedule(() -> {
                    backend.robotOnline(robotId, params.get("user_id"));
                    backend.status(robotId, 5, String.valueOf(rb.battery));
                }, 1, TimeUnit.SECONDS);
                break;
            case "light":
                backend.status(robotId, 8, params.get("light_status"));
                break;
            case "lock":
                backend.status(robotId, 12, params.get("lock_status"));
                break;
            case "news":
                backend.status(robotId, 11, params.get("news_status"));
                break;
            case "volume":
                backend.status(robotId, 6, params.get("volume_size"));
                break;
            case "rename":
                backend.status(robotId, 10, params.get("name"));
                break;
            case "play":
            case "control":
                backend.status(robotId, 9, rb.playing ? "1" : "0");
                break;
            case "close":
                if (rb.closeAt > 0) {
                    long at = rb.closeAt;
                    clock.schedule(() -> {
                        synchronized (backend) {
                            if (rb.closeAt != at) return;
                            rb.playing = false;
                            rb.close = 0;
                            rb.closeAt = 0;
                        }
                        backend.status(robotId, 9, "0");
                    }, Math.max(0, at - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                }
                break;
            case "move":
                actions.add(robotId + " move " + params.get("move_type"));
                break;
            case "dance":
                actions.add(robotId + " dance " + params.get("dance_key"));
                break;
            default:
                // broadcast, schedule, clock: kept by the backend, nothing to answer
        }
    }
}
