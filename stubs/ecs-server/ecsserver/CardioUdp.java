/*
 * Part of the ECS server stand-in (test source root): the two UDP ports. The cardio port answers
 * FetcherRequest's exchange (request -> 26-byte descriptor, accept -> data frames, retransmit,
 * complete) with the cardio sections of the data file for the mattress whose MAC is asked for;
 * the firmware port takes UpgrateFirmwareFragment's datagram (the device id).
 */
package ecsserver;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CardioUdp {

    private static final byte REQ_CURRENT_DATA = 1;
    private static final byte REQ_HISTORY_DATA = 2;
    private static final byte SERV_DESC = 3;
    private static final byte CLIENT_ACCEPT = 4;
    private static final byte CLIENT_REJECT = 5;
    private static final byte CLIENT_COMPLETE_RECV = 6;
    private static final byte CLIENT_RETRANS = 7;

    private final EcsServer server;
    private final DatagramSocket cardio;
    private final DatagramSocket upgrade;
    private final ByteOrder order;
    /** Frames waiting for the client's accept / retransmit, by client address. */
    private final Map<String, List<byte[]>> pending = new HashMap<>();

    CardioUdp(EcsServer server, InetAddress local, int cardioPort, int upgradePort) throws SocketException {
        this.server = server;
        this.cardio = bind(local, cardioPort);
        this.upgrade = bind(local, upgradePort);
        this.order = appByteOrder();
        Thread c = new Thread(this::cardioLoop, "ecs-cardio-udp");
        c.setDaemon(true);
        c.start();
        Thread u = new Thread(this::upgradeLoop, "ecs-upgrade-udp");
        u.setDaemon(true);
        u.start();
    }

    private static DatagramSocket bind(InetAddress local, int preferred) throws SocketException {
        if (preferred != 0) {
            try {
                return new DatagramSocket(new InetSocketAddress(local, preferred));
            } catch (SocketException e) {
                // taken: fall back to a free port
            }
        }
        return new DatagramSocket(new InetSocketAddress(local, 0));
    }

    /** The byte order of the app's com.yf.smblib.utils.ByteUtils.long2byte (big-endian without it). */
    private static ByteOrder appByteOrder() {
        try {
            byte[] one = (byte[]) Class.forName("com.yf.smblib.utils.ByteUtils")
                    .getMethod("long2byte", long.class).invoke(null, 1L);
            return one[0] == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        } catch (Exception e) {
            return ByteOrder.BIG_ENDIAN;
        }
    }

    int cardioPort() {
        return cardio.getLocalPort();
    }

    int upgradePort() {
        return upgrade.getLocalPort();
    }

    void close() {
        cardio.close();
        upgrade.close();
    }

    private void upgradeLoop() {
        byte[] buf = new byte[512];
        while (!upgrade.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                upgrade.receive(p);
                String devId = new String(p.getData(), 0, p.getLength()).trim();
                synchronized (server.state) {
                    DeviceWs.upgrade(server, devId);
                }
            } catch (Exception e) {
                if (upgrade.isClosed()) return;
            }
        }
    }

    private void cardioLoop() {
        byte[] buf = new byte[512];
        while (!cardio.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                cardio.receive(p);
                if (p.getLength() >= 24) {
                    handle(Arrays.copyOf(p.getData(), p.getLength()), p.getAddress(), p.getPort());
                }
            } catch (Exception e) {
                if (cardio.isClosed()) return;
            }
        }
    }

    private void handle(byte[] msg, InetAddress addr, int port) throws Exception {
        byte[] mac = Arrays.copyOfRange(msg, 0, 6);
        byte seq = msg[6];
        long start = ByteBuffer.wrap(msg, 7, 8).order(order).getLong();
        long end = ByteBuffer.wrap(msg, 15, 8).order(order).getLong();
        byte cmd = msg[23];
        String client = addr.getHostAddress() + ":" + port;
        if (cmd == REQ_CURRENT_DATA || cmd == REQ_HISTORY_DATA) {
            List<byte[]> frames = new ArrayList<>();
            int dataType = 0;
            synchronized (server.state) {
                State.Cardio c = find(mac);
                if (c != null && !c.sections.isEmpty() && new DeviceWs(server).online(c.devId)) {
                    dataType = c.dataType;
                    byte[] section = c.sections.get(c.next % c.sections.size());
                    c.next++;
                    frames.add(frame(mac, seq, (byte) 1, start, section));
                }
            }
            pending.put(client, frames);
            ByteBuffer desc = ByteBuffer.allocate(26).order(order);
            desc.put(mac).put(seq).putLong(start).putLong(end).put(SERV_DESC).put((byte) frames.size()).put((byte) dataType);
            send(desc.array(), addr, port);
        } else if (cmd == CLIENT_ACCEPT) {
            List<byte[]> frames = pending.get(client);
            if (frames != null) for (byte[] f : frames) send(f, addr, port);
        } else if (cmd == CLIENT_RETRANS) {
            List<byte[]> frames = pending.get(client);
            if (frames != null && seq >= 0 && seq < frames.size()) send(frames.get(seq), addr, port);
        } else if (cmd == CLIENT_COMPLETE_RECV || cmd == CLIENT_REJECT) {
            pending.remove(client);
        }
    }

    private State.Cardio find(byte[] mac) {
        for (State.Cardio c : server.state.cardio.values()) {
            byte[] m = c.mac;
            State.Device d = server.state.devices.get(c.devId);
            if (m == null && d != null) m = d.mac;
            if (m != null && Arrays.equals(m, mac)) return c;
        }
        return null;
    }

    /** Frame: MAC(6) seq num count, then per section: length(2, top bits 00 = not gzipped) time(8) data. */
    private byte[] frame(byte[] mac, byte seq, byte num, long time, byte[] section) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mac, 0, 6);
        out.write(seq);
        out.write(num);
        out.write(1);
        int len = 8 + section.length;
        ByteBuffer head = ByteBuffer.allocate(10).order(order);
        head.putShort((short) (len & 0x3fff)).putLong(time);
        out.write(head.array(), 0, 10);
        out.write(section, 0, section.length);
        return out.toByteArray();
    }

    private void send(byte[] data, InetAddress addr, int port) throws Exception {
        cardio.send(new DatagramPacket(data, data.length, addr, port));
    }
}
