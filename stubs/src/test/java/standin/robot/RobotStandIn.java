// Stand-in for the robot (a device): takes the commands the backend relays, changes its state and answers as the
// robot does, through IM status messages (send_type 2) to its family: 5 battery, 6 volume, 7 online, 8 light,
// 9 play state, 10 name, 11 auto-play messages, 12 child lock; after Wi-Fi data it comes online and binds (2/13).
// A robot in pairing mode also hears AirKiss: it reads the Wi-Fi data from the lengths of the UDP packets sent to
// airKissPort(), answers with the random byte on UDP port 10000 and comes back online.
package standin.robot;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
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

    /** The robot whose pairing button is pressed (it hears AirKiss), or null. */
    public volatile String pairing;
    private final DatagramSocket airKiss;

    public RobotStandIn(BackendServer backend, ImServer im) throws IOException {
        this.backend = backend;
        airKiss = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread listener = new Thread(this::hearAirKiss, "robot-airkiss");
        listener.setDaemon(true);
        listener.start();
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

    public int airKissPort() {
        return airKiss.getLocalPort();
    }

    /**
     * AirKiss: magic codes (0x0_, 0x1_) give the data length, prefix codes (0x4_, 0x5_) the password length, each
     * sequence a header and 0x80|index, then 0x100|byte for up to four bytes from index*4; the data is the password,
     * the random byte and the SSID.
     */
    private void hearAirKiss() {
        byte[] buf = new byte[1500], data = null;
        boolean[] heard = null;
        int previous = -1, pwdLength = -1, at = -1;
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                airKiss.receive(packet);
            } catch (IOException e) {
                return;
            }
            int v = packet.getLength();
            String robotId = pairing;
            if (robotId == null) {
                // heard while no robot is pairing: none of it counts
                data = null;
                pwdLength = previous = at = -1;
                continue;
            }
            if (v >= 0x10 && v < 0x20 && previous >= 0 && previous < 0x10) {
                data = new byte[previous << 4 | v & 0xF];
                heard = new boolean[data.length];
            } else if (v >= 0x50 && v < 0x60 && previous >= 0x40 && previous < 0x50) {
                pwdLength = (previous & 0xF) << 4 | v & 0xF;
            } else if (v >= 0x80 && v < 0x100) {
                at = previous >= 0x80 && previous < 0x100 ? (v & 0x7F) * 4 : -1;
            } else if (v >= 0x100 && data != null && at >= 0 && at < data.length) {
                data[at] = (byte) v;
                heard[at++] = true;
            }
            previous = v;
            if (data == null || pwdLength < 0 || pwdLength >= data.length || !all(heard)) continue;
            pairing = null;
            byte[] reply = new byte[10];
            Arrays.fill(reply, data[pwdLength]);
            try {
                airKiss.send(new DatagramPacket(reply, reply.length, packet.getAddress(), 10000));
            } catch (IOException ignored) {
                // the robot joins the network all the same
            }
            backend.robot(robotId).wifiName = new String(data, pwdLength + 1, data.length - pwdLength - 1, StandardCharsets.UTF_8);
            command(robotId, "wifi", Collections.emptyMap());
            data = null;
        }
    }

    private static boolean all(boolean[] heard) {
        for (boolean b : heard) if (!b) return false;
        return true;
    }
}
