// Stand-in for the live-auction gateway (a game's server), which can't be had here. It runs each
// lane's cars as seris and serves what the app's socket/ code reads: the check port (CheckPortNo),
// fed with 2 bytes every feedMillis; per lane the 33-byte records on PortNo (ActivedSocketClient,
// code "01") and the 14-byte records on PortNoSimple (DeactivedSocketClient, code "02"), both
// little-endian with one-byte ASCII flags; the 18-byte bids of PlaceBitInfo.getRawData on PortNo.
// The voice port is accepted and held, nothing is sent. Everything listens on 127.0.0.1.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatewayStandIn {

    /** A car in a lane: item (product) number, start price, price at which it sells ("urikiri"), correction flag. */
    public static class Car {
        final int itemNo, startPrice, sellPrice;
        final boolean corrected;

        public Car(int itemNo, int startPrice) { this(itemNo, startPrice, startPrice, false); }

        public Car(int itemNo, int startPrice, int sellPrice, boolean corrected) {
            this.itemNo = itemNo; this.startPrice = startPrice; this.sellPrice = sellPrice; this.corrected = corrected;
        }
    }

    /** A lane and its seri state. Phase: W waiting for a first client, P car shown, R bidding, E result, C closed. */
    public static class Lane {
        final int placeNo, laneNo, portNo, portNoSimple;
        final List<Car> cars;
        final List<Socket> full = new CopyOnWriteArrayList<>(), simple = new CopyOnWriteArrayList<>();
        char phase = 'W', seri = '0', sellout = '0', inSeri = '0';
        int car = -1, price, member;
        long since, lastBid;
        boolean watched;
        byte[] lastFull, lastSimple;
        long lastSent;

        public Lane(int placeNo, int laneNo, int portNo, int portNoSimple, Car... cars) {
            this.placeNo = placeNo; this.laneNo = laneNo; this.portNo = portNo; this.portNoSimple = portNoSimple;
            this.cars = Arrays.asList(cars);
        }

        Car current() { return car < 0 ? null : cars.get(Math.min(car, cars.size() - 1)); }
    }

    final int checkPort, voicePort;
    final List<Lane> lanes;
    /** Seri ends after this long without a bid; the lamp goes green, yellow, red over it. */
    public long quietMillis;
    /** How long a car is shown before bidding starts, and how long a result (and a closed lane before "all closed") stays. */
    public long prepMillis, resultMillis;
    public long tickMillis, feedMillis = 200;
    /** An unchanged record without a seri result goes out again after this long, within the app's 10 s reading timeout. */
    public long keepAliveMillis = 5000;
    public int priceStep = 3;
    /** One line per seri result: "place/lane item sold member price" or "place/lane item unsold price". */
    public final List<String> results = new CopyOnWriteArrayList<>();

    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Socket> checks = new CopyOnWriteArrayList<>(), voices = new CopyOnWriteArrayList<>();
    private volatile boolean running;
    private boolean allClosed;
    private long lastFeed;

    public GatewayStandIn(int checkPort, int voicePort, List<Lane> lanes, long quietMillis) {
        this.checkPort = checkPort; this.voicePort = voicePort; this.lanes = lanes; this.quietMillis = quietMillis;
        prepMillis = quietMillis / 2; resultMillis = quietMillis / 2; tickMillis = Math.max(20, quietMillis / 10);
    }

    public void start() throws IOException {
        running = true;
        allClosed = false;
        for (Lane l : lanes) { l.phase = 'W'; l.car = -1; l.watched = false; l.lastFull = l.lastSimple = null; }
        listen(checkPort, s -> hold(s, checks, null, null));
        if (voicePort > 0) listen(voicePort, s -> hold(s, voices, null, null));
        for (Lane l : lanes) {
            listen(l.portNo, s -> hold(s, l.full, l, l));
            listen(l.portNoSimple, s -> hold(s, l.simple, l, null));
        }
        thread(() -> {
            while (running) {
                synchronized (this) { tick(System.currentTimeMillis()); }
                try { Thread.sleep(tickMillis); } catch (InterruptedException e) { return; }
            }
        });
    }

    public synchronized void stop() {
        running = false;
        for (ServerSocket ss : servers) close(ss);
        servers.clear();
        List<Socket> all = new ArrayList<>(checks);
        all.addAll(voices);
        for (Lane l : lanes) { all.addAll(l.full); all.addAll(l.simple); }
        for (Socket s : all) close(s);
    }

    /** Closes every voice connection (the app's voice library reports "dropped"). */
    public void dropVoice() { for (Socket s : voices) close(s); }

    private void listen(int port, java.util.function.Consumer<Socket> onConnect) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        servers.add(ss);
        thread(() -> {
            while (running) {
                try { Socket s = ss.accept(); s.setTcpNoDelay(true); onConnect.accept(s); } catch (IOException e) { return; }
            }
        });
    }

    /** Keeps a client: a lane starts on its first client and a new client gets the lane's last record; bids are read on PortNo. */
    private void hold(Socket s, List<Socket> list, Lane lane, Lane bids) {
        synchronized (this) {
            list.add(s);
            if (lane != null) {
                lane.watched = true;
                byte[] last = bids != null ? lane.lastFull : lane.lastSimple;
                if (last != null) send(list, last);
            }
        }
        thread(() -> {
            try (s) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] m = new byte[18];
                while (true) {
                    if (bids == null) { if (in.read() < 0) break; }
                    else { in.readFully(m); bid(bids, m); }
                }
            } catch (IOException ignored) {
            } finally { list.remove(s); }
        });
    }

    /** A bid: '1','1', place short, lane short, item int, price int, member int (little-endian). */
    synchronized void bid(Lane l, byte[] m) {
        ByteBuffer b = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
        Car c = l.current();
        if (m[0] != '1' || m[1] != '1' || b.getShort(2) != l.placeNo || b.getShort(4) != l.laneNo || l.phase != 'R'
                || allClosed || b.getInt(6) != c.itemNo || b.getInt(10) != l.price) return; // stale or misplaced bid
        l.price += priceStep;
        l.member = b.getInt(14);
        l.lastBid = System.currentTimeMillis();
        if (l.sellout == '0' && l.price >= c.sellPrice) { l.sellout = '1'; l.inSeri = '2'; }
        emit(l);
    }

    private void tick(long now) {
        boolean done = true;
        long closedAt = 0;
        for (Lane l : lanes) {
            switch (l.phase) {
                case 'W': if (l.watched) nextCar(l, now); break;
                case 'P': if (now - l.since >= prepMillis) { l.phase = 'R'; l.since = l.lastBid = now; l.inSeri = '1'; } break;
                case 'R':
                    if (now - l.lastBid >= quietMillis) {
                        Car c = l.current();
                        boolean sold = l.member != 0 && l.price >= c.sellPrice;
                        l.phase = 'E'; l.since = now; l.seri = sold ? '6' : '1';
                        results.add(l.placeNo + "/" + l.laneNo + " " + c.itemNo + (sold ? " sold " + l.member : " unsold") + " " + l.price);
                    }
                    break;
                case 'E': if (now - l.since >= resultMillis) nextCar(l, now); break;
            }
            done &= l.phase == 'C';
            closedAt = Math.max(closedAt, l.since);
        }
        if (done && !lanes.isEmpty() && now - closedAt >= resultMillis) allClosed = true;
        for (Lane l : lanes) if (l.phase != 'W') emit(l);
        if (now - lastFeed >= feedMillis) { lastFeed = now; send(checks, new byte[] {'0', '0'}); }
    }

    private void nextCar(Lane l, long now) {
        l.since = now;
        l.seri = '0';
        if (++l.car >= l.cars.size()) { l.phase = 'C'; return; }
        Car c = l.current();
        l.phase = 'P'; l.price = c.startPrice; l.member = 0; l.sellout = '0';
    }

    /** Sends the lane's records to its clients when they changed, or unchanged to keep a quiet lane alive; the in-seri sound flag goes out once. */
    private void emit(Lane l) {
        byte[] f = full(l), s = simple(l);
        boolean again = l.seri == '0' && l.inSeri == '0' && now() - l.lastSent >= keepAliveMillis;
        if (again || !Arrays.equals(f, l.lastFull)) { send(l.full, f); l.lastSent = now(); }
        if (again || !Arrays.equals(s, l.lastSimple)) { send(l.simple, s); l.lastSent = now(); }
        l.inSeri = '0';
        l.lastFull = full(l);
        l.lastSimple = s;
    }

    private byte[] full(Lane l) {
        Car c = l.current();
        boolean live = l.phase == 'R';
        long e = now() - l.lastBid;
        char lamp = !live ? '0' : e * 3 < quietMillis ? '3' : e * 3 < 2 * quietMillis ? '2' : '1';
        int next = l.car + 1 < l.cars.size() ? l.cars.get(l.car + 1).itemNo : 0;
        ByteBuffer b = head(33, "01", l);
        b.put((byte) (c != null && c.corrected ? '1' : '0')).put((byte) (live ? '1' : '0')).put((byte) l.sellout).put((byte) lamp)
                .putInt(l.member).put((byte) l.seri).putInt(next)
                .put((byte) (allClosed ? '2' : l.phase == 'C' ? '1' : '0'))
                .putInt(c == null ? 0 : c.startPrice).put((byte) l.inSeri);
        return b.array();
    }

    private byte[] simple(Lane l) { return head(14, "02", l).array(); }

    /** Code (2 ASCII bytes), place short, lane short, item int, price int: shared head of both records. */
    private ByteBuffer head(int size, String code, Lane l) {
        Car c = l.current();
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).put((byte) code.charAt(0)).put((byte) code.charAt(1))
                .putShort((short) l.placeNo).putShort((short) l.laneNo).putInt(c == null ? 0 : c.itemNo).putInt(l.price);
    }

    private static long now() { return System.currentTimeMillis(); }

    private static void send(List<Socket> list, byte[] data) {
        for (Socket s : list) {
            try { s.getOutputStream().write(data); } catch (IOException e) { list.remove(s); close(s); }
        }
    }

    private static void close(java.io.Closeable c) { try { c.close(); } catch (IOException ignored) { } }

    private static void thread(Runnable r) { Thread t = new Thread(r, "gateway-standin"); t.setDaemon(true); t.start(); }

    /** The gateway of the web service stand-in's data: CheckPortNo, the lanes' place VoicePortNo, [lane] rows with their cars still to run. */
    public static GatewayStandIn fromData(Data d, long quietMillis) {
        List<Lane> lanes = new ArrayList<>();
        int voice = 0;
        for (Map<String, String> l : d.table("lane")) {
            Map<String, String> p = d.place(l.get("PlaceID"));
            voice = Math.max(voice, Integer.parseInt(p.get("VoicePortNo")));
            List<Car> cars = new ArrayList<>();
            for (Map<String, String> c : d.table("car"))
                if (c.get("PlaceID").equals(l.get("PlaceID")) && c.get("LaneNo").equals(l.get("LaneNo")) && c.get("Result").equals("0"))
                    cars.add(new Car(Integer.parseInt(c.get("ItemNo")), Integer.parseInt(c.get("StartPrice")),
                            Integer.parseInt(c.get("StartPrice")), !c.get("CorrectionDetail").isEmpty()));
            lanes.add(new Lane(Integer.parseInt(p.get("PlaceNo")), Integer.parseInt(l.get("LaneNo")), Integer.parseInt(l.get("PortNo")),
                    Integer.parseInt(l.get("PortNoSimple")), cars.toArray(new Car[0])));
        }
        return new GatewayStandIn(Integer.parseInt(d.system.get("CheckPortNo")), voice, lanes, quietMillis);
    }

    /** Starts the gateway of stubs/data/webservice.txt (run from the project dir); argument: quiet spell in ms, default 8000. */
    public static void main(String[] args) throws Exception {
        GatewayStandIn gw = fromData(Data.load(), args.length > 0 ? Long.parseLong(args[0]) : 8000);
        gw.start();
        System.out.println("gateway stand-in on 127.0.0.1: check " + gw.checkPort + ", voice " + gw.voicePort + ", " + gw.lanes.size() + " lanes");
        Thread.currentThread().join();
    }
}
