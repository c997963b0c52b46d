// Stand-in for the app's XML web service (the RCA*.php scripts that HTTPService posts to), which
// can't be had here. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver): each form POST
// is checked for the SystemKey and answered, from the request and Data (stubs/data/webservice.txt),
// in the XML the parsers in HTTPInfo read: a <result> with Status first, no whitespace between
// tags unless indented is set, images as Base64 PNG. A wrong SystemKey gets
// Status -1, which the parsers turn into a server error. Start: WebServiceStandIn.start(port) or
// main(ports...); several servers may share one Data (the app fails over to service_url_backup).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToDoubleFunction;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WebServiceStandIn {
    static final Set<String> ENDPOINTS = Set.of("RCAGetSystemInfo", "RCALogin", "RCALoginCheck", "RCAGetPlaceList",
            "RCAGetMemberType", "RCAGetPoster", "RCAGetAnnounce", "RCARegistAgree", "RCARegistDevice", "RCAGetItemList",
            "RCAGetItemDetail", "RCAGetCornerList", "RCAGetMakerList", "RCAGetCarNameList", "RCARegistItemMark",
            "RCARegistAbsenceBid", "RCARegistOnePriceBid", "RCAGetRequestContents", "RCARegistRequestContents",
            "RCAGetRequestRuleURL", "RCAGetLaneList", "RCAGetItem", "RCAGetCarImage", "RCAGetCarListImage",
            "RCAGetAuctionStatusList");
    /** Same cipher and key as the app's miletix.realcarauction.crypt.Crypt. */
    static final byte[] CRYPT_KEY = "RealCarAuction16".getBytes(StandardCharsets.UTF_8);
    static final String[] PREVIEW_FLAGS = {"OutsideFlag", "InsideFlag", "SeatFlag", "CapacityFlag", "DriveFlag", "AudioFlag",
            "EngineFlag", "WheelFlag", "ElectricFlag", "TireFlag", "PowerSteeringFlag", "SizeFlag"};

    private static Data shared;
    /** Indents the answers, one element a line, as a pretty-printing server would; reset() clears it. */
    public static volatile boolean indented;
    private final Data fixed;
    private final HttpServer server;
    private final ExecutorService executor;

    /** The Data that servers started without their own share; loaded on first use. */
    public static synchronized Data data() {
        if (shared == null) shared = Data.load();
        return shared;
    }

    /** Reloads the shared Data from its file, dropping everything stored. */
    public static synchronized Data reset() {
        indented = false;
        shared = Data.load();
        return shared;
    }

    public static WebServiceStandIn start(int port) throws IOException { return start(port, null); }

    /** data null: use the shared data(). */
    public static WebServiceStandIn start(int port, Data data) throws IOException { return new WebServiceStandIn(port, data); }

    private WebServiceStandIn(int port, Data data) throws IOException {
        fixed = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "webservice-standin-" + port);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Starts servers on the given ports (default 18080), all sharing one Data. */
    public static void main(String[] args) throws Exception {
        for (String p : args.length == 0 ? new String[] {"18080"} : args) start(Integer.parseInt(p));
        System.out.println("web service stand-in on 127.0.0.1:" + String.join(",", args.length == 0 ? new String[] {"18080"} : args));
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Map<String, String> form = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        Data d = fixed != null ? fixed : data();
        String xml = null;
        if (ENDPOINTS.contains(name)) {
            synchronized (d) {
                try {
                    xml = answer(d, name, form);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    xml = error(1, "Bad request: " + e);
                }
            }
        }
        byte[] body = (xml == null ? "not found" : xml).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(xml == null ? 404 : 200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static void parseForm(String s, Map<String, String> form) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    String answer(Data d, String name, Map<String, String> f) {
        if (!d.system.get("SystemKey").equals(f.get("SystemKey"))) return error(-1, "Wrong system key");
        // [system] Failing=<endpoint>: that endpoint answers a server error (Status -1), as when the server is down.
        if (name.equals(d.system.get("Failing"))) return error(-1, "Server error");
        Map<String, String> m = d.member(f.get("LoginID"));
        switch (name) {
            case "RCAGetSystemInfo": {
                Xml x = new Xml(0);
                for (String t : new String[] {"Mode", "TestPlaceId", "GwStartTime", "GwEndTime", "AppVersion", "VoiceFlag",
                        "VoiceServerIP", "CheckPortNo", "InspectTime"}) x.tag(t, d.system.get(t));
                return x.end();
            }
            case "RCALogin":
            case "RCALoginCheck": {
                String result = loginResult(m, f.get("Password"));
                if (name.equals("RCALogin") && !result.equals("9")) d.macAddresses.put(f.get("LoginID"), f.get("MacAddress"));
                return new Xml(0).tag("Result", result).tag("MemberType", result.equals("9") ? "" : m.get("MemberType")).end();
            }
            case "RCAGetMemberType":
                return m == null ? new Xml(1).tag("MemberType", "0").end() : new Xml(0).tag("MemberType", m.get("MemberType")).end();
            case "RCARegistAgree":
                if (m == null) return error(1, "Unknown member");
                m.put("Agreed", "1");
                return new Xml(0).end();
            case "RCARegistDevice":
                if (m == null) return error(1, "Unknown member");
                d.deviceTokens.put(f.get("LoginID"), f.get("DeviceToken"));
                return new Xml(0).end();
            case "RCAGetPoster":
                for (Map<String, String> p : d.table("poster"))
                    if (forType(p, f.get("MemberType"))) return new Xml(0).tag("Image", b64(d.image(p.get("Image")))).tag("Url", p.get("Url")).end();
                return new Xml(0).end();
            case "RCAGetAnnounce": {
                List<String> parts = new ArrayList<>();
                for (Map<String, String> a : d.table("announce"))
                    if (forType(a, f.get("MemberType"))) parts.addAll(List.of(a.get("Date"), a.get("Info")));
                return new Xml(0).tag("Info", String.join(",", parts)).end();
            }
            case "RCAGetPlaceList":
                return placeList(d, m, toInt(f.get("Mode"), 0));
            case "RCAGetAuctionStatusList":
                return auctionStatus(d, m);
            case "RCAGetLaneList": {
                Xml x = new Xml(0).tag("GatewayIP", d.system.get("GatewayIP"));
                for (Map<String, String> l : d.table("lane"))
                    if (l.get("PlaceID").equals(f.get("PlaceID"))) lane(d, x, l, true);
                return x.end();
            }
            case "RCAGetItemList":
                return itemList(d, f);
            case "RCAGetCornerList":
                return cornerList(d, f);
            case "RCAGetMakerList":
            case "RCAGetCarNameList":
                return makerOrCarNames(d, f, name.equals("RCAGetMakerList"));
            default:
                return carAnswer(d, name, m, f);
        }
    }

    /** Endpoints that need the car named by PlaceID and ItemNo. */
    String carAnswer(Data d, String name, Map<String, String> m, Map<String, String> f) {
        String placeId = f.get("PlaceID");
        if (name.equals("RCAGetRequestRuleURL")) {
            Map<String, String> p = d.place(placeId);
            return p == null ? error(1, "Unknown place") : new Xml(0).tag("Url", p.get("RuleURL")).end();
        }
        Map<String, String> c = d.car(placeId, f.get("ItemNo"));
        if (c == null) return error(1, "No such item");
        Xml x = new Xml(0);
        switch (name) {
            case "RCAGetItem":
                x.cols(c, "ItemNo", "PlaceID", "CarName", "GradeName", "ModelYear", "Color", "Distance", "Score", "StartPrice");
                return x.tag("TimesNo", d.place(placeId).get("TimesNo")).end();
            case "RCAGetCarImage":
                return x.tag("ImageF", b64(d.image(img(c, 0)))).tag("ImageB", b64(d.image(img(c, 1)))).end();
            case "RCAGetCarListImage":
                return x.tag("ImageList", b64(d.image(c.get("ImageList")))).end();
            case "RCAGetItemDetail":
                return detail(d, x, c, f.get("LoginID"));
        }
        if (m == null) return error(1, "Unknown member");
        String loginId = m.get("LoginID");
        String key = Data.key(loginId, placeId, c.get("ItemNo"));
        boolean open = c.get("Result").equals("0");
        switch (name) {
            case "RCARegistItemMark":
                switch (f.getOrDefault("Mode", "")) {
                    case "1": d.myList.add(key); break;
                    case "2": d.myList.remove(key); break;
                    case "3":
                        if (!open) return error(1, "The auction of this item has ended");
                        d.notifications.add(key);
                        break;
                    case "4": d.notifications.remove(key); break;
                    default: return error(1, "Unknown mark mode");
                }
                return x.end();
            case "RCARegistAbsenceBid": {
                String price = f.getOrDefault("Price", "").trim();
                if (price.equals("0")) {
                    if (d.absenceBids.remove(key) == null) return error(1, "You have no absence bid on this item");
                    return x.end();
                }
                if (!open || !c.get("AbsenceFlag").equals("1")) return error(1, "Absence bids are closed for this item");
                if (m.get("AuthorityFlag").equals("0")) return error(1, "Your membership cannot bid");
                int p = toInt(price, -1);
                if (p <= 0) return error(1, "Enter the price as a whole number");
                if (p < toInt(c.get("StartPrice"), 0)) return error(1, "The price is below the start price");
                if (p > toInt(m.get("CreditLimit"), 0)) return error(1, "The price is over your credit limit");
                d.absenceBids.put(key, p);
                return x.end();
            }
            case "RCARegistOnePriceBid":
                if (c.get("OnePrice").isEmpty()) return error(1, "This item is not on one-price sale");
                if (!open) return error(1, "This item has already been sold");
                if (m.get("AuthorityFlag").equals("0")) return error(1, "Your membership cannot bid");
                if (!c.get("OnePrice").equals(f.getOrDefault("Price", "").trim())) return error(1, "The price does not match");
                c.put("Result", "1");
                c.put("Winner", loginId);
                c.put("LastPrice", c.get("OnePrice"));
                return x.end();
            case "RCAGetRequestContents": {
                Map<String, String> r = d.previewRequests.get(key);
                Map<String, String> p = d.place(placeId);
                x.open("Item").cols(p, "PlaceName", "HoldDate", "TimesNo").cols(c, "ItemNo", "CarName");
                x.tag("PersonName", encrypt(r != null ? r.get("PersonName") : m.get("Name")));
                if (r != null) for (String t : new String[] {"TEL", "TEL2", "FAX"}) x.tag(t, encrypt(r.get(t)));
                for (String flag : PREVIEW_FLAGS) x.tag(flag, r != null ? r.get(flag) : "0");
                if (r != null) x.tag("RequestMemo", r.get("RequestMemo"));
                return x.close("Item").end();
            }
            case "RCARegistRequestContents": {
                if (!open || !c.get("OnePrice").isEmpty()) return error(1, "Preview requests are closed for this item");
                Map<String, String> r = new LinkedHashMap<>();
                for (String t : new String[] {"PersonName", "TEL", "TEL2", "FAX"}) r.put(t, decrypt(f.get(t)));
                boolean anyFlag = false;
                for (String flag : PREVIEW_FLAGS) {
                    r.put(flag, f.getOrDefault(flag, "0"));
                    anyFlag |= r.get(flag).equals("1");
                }
                r.put("RequestMemo", f.getOrDefault("RequestMemo", ""));
                r.put("CarName", f.getOrDefault("CarName", ""));
                if (r.get("PersonName").isEmpty()) return error(1, "Enter the person's name");
                if (r.get("TEL").isEmpty() && r.get("TEL2").isEmpty()) return error(1, "Enter a telephone number");
                if (!anyFlag) return error(1, "Check at least one item to preview");
                d.previewRequests.put(key, r);
                return x.end();
            }
        }
        return error(1, "Unknown request");
    }

    static String loginResult(Map<String, String> m, String password) {
        if (m == null || !m.get("Password").equals(password)) return "9";
        if (m.get("Blocked").equals("1")) return "8";
        if (m.get("Places").isEmpty()) return "2";
        return m.get("Agreed").equals("1") ? "1" : "3";
    }

    static boolean forType(Map<String, String> row, String memberType) {
        return row.get("MemberType").equals("*") || row.get("MemberType").equals(memberType);
    }

    // ---- places and lanes ----

    static List<String> placeIds(Map<String, String> m) {
        return m == null || m.get("Places").isEmpty() ? List.of() : Arrays.asList(m.get("Places").split(","));
    }

    /**
     * Mode 0 (live places list): the member's places without one-price listings; 1 and 3 (product
     * number, corner): all the member's listings; 2, 4, 5 (free word, maker, top screen): those plus
     * "all places" (PlaceID 0) at the end; 6 and 7 (rate): places without one-price plus "all places".
     */
    String placeList(Data d, Map<String, String> m, int mode) {
        if (m == null) return error(1, "Unknown member");
        Xml x = new Xml(0);
        int total = 0;
        for (Map<String, String> p : d.table("place")) {
            if (!placeIds(m).contains(p.get("PlaceID"))) continue;
            boolean onePrice = p.get("OnePriceFlag").equals("1");
            int count = (int) d.table("car").stream().filter(c -> inListing(c, p.get("PlaceID"), p.get("OnePriceFlag"))).count();
            total += count;
            if (onePrice && (mode == 0 || mode >= 6)) continue;
            place(x, p, m, count);
        }
        if (mode == 2 || mode >= 4) {
            Map<String, String> all = new HashMap<>(Map.of("PlaceID", "0", "PlaceNo", "0", "PlaceName", d.system.get("AllPlacesName"),
                    "TimesNo", "0", "HoldDate", "", "StartTime", "", "Campaign", "", "RealFlag", "0", "VoicePortNo", "0", "OnePriceFlag", "0"));
            place(x, all, m, total);
        }
        return x.end();
    }

    static void place(Xml x, Map<String, String> p, Map<String, String> m, int sellCount) {
        x.open("Place").cols(p, "PlaceID", "PlaceNo", "PlaceName").cols(m, "MemberNo").cols(p, "TimesNo").cols(m, "AuthorityFlag");
        x.cols(p, "HoldDate", "StartTime").cols(m, "CreditLimit").cols(p, "Campaign", "RealFlag", "VoicePortNo");
        x.tag("SellCount", sellCount).cols(p, "OnePriceFlag").close("Place");
    }

    String auctionStatus(Data d, Map<String, String> m) {
        if (m == null) return new Xml(1).end();
        Xml x = new Xml(0);
        for (Map<String, String> p : d.table("place")) {
            if (!placeIds(m).contains(p.get("PlaceID")) || p.get("OnePriceFlag").equals("1")) continue;
            x.open("Place").cols(p, "PlaceID", "PlaceNo", "PlaceName").cols(m, "MemberNo").cols(p, "TimesNo").cols(m, "AuthorityFlag");
            x.cols(p, "HoldDate", "StartTime").cols(m, "CreditLimit").cols(p, "Campaign", "RealFlag", "VoicePortNo", "OnePriceFlag");
            for (Map<String, String> l : d.table("lane")) if (l.get("PlaceID").equals(p.get("PlaceID"))) lane(d, x, l, false);
            x.close("Place");
        }
        return x.end();
    }

    /** A lane with the first car still to run on it (ItemNo, CornerName). */
    static void lane(Data d, Xml x, Map<String, String> l, boolean ports) {
        x.open("Lane").cols(l, "LaneID", "LaneMark", "LaneNo");
        if (ports) x.cols(l, "PortNo", "PortNoSimple");
        for (Map<String, String> c : d.table("car")) {
            if (c.get("PlaceID").equals(l.get("PlaceID")) && c.get("LaneNo").equals(l.get("LaneNo")) && c.get("Result").equals("0")) {
                x.cols(c, "ItemNo").tag("CornerName", d.find("corner", "CornerID", c.get("CornerID")).get("CornerName"));
                break;
            }
        }
        x.close("Lane");
    }

    // ---- cars ----

    /** The car is in the listing of the place (PlaceID 0 or empty: every place; flag 1: one-price). */
    static boolean inListing(Map<String, String> c, String placeId, String onePriceFlag) {
        boolean placeOk = placeId == null || placeId.isEmpty() || placeId.equals("0") || c.get("PlaceID").equals(placeId);
        return placeOk && c.get("OnePrice").isEmpty() != "1".equals(onePriceFlag);
    }

    /**
     * Cars of a search mode: 1 the place's listing; 2 put up by the member; 3 won by the member; 4 with
     * the member's absence bid; 5 on the member's my list; 6 on the member's notification list; 7 (rate)
     * auctions already held at the place (any listing).
     */
    static List<Map<String, String>> searchBase(Data d, Map<String, String> f) {
        String mode = f.getOrDefault("SearchMode", "1"), login = f.get("LoginID"), placeId = f.get("PlaceID");
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : d.table("car")) {
            String key = Data.key(login, c.get("PlaceID"), c.get("ItemNo"));
            boolean ok;
            switch (mode) {
                case "2": ok = c.get("Seller").equals(login); break;
                case "3": ok = c.get("Winner").equals(login); break;
                case "4": ok = d.absenceBids.containsKey(key); break;
                case "5": ok = d.myList.contains(key); break;
                case "6": ok = d.notifications.contains(key); break;
                case "7": ok = !c.get("Result").equals("0") && (inListing(c, placeId, "0") || inListing(c, placeId, "1")); break;
                default: ok = inListing(c, placeId, f.get("OnePriceFlag"));
            }
            if (ok) out.add(c);
        }
        return out;
    }

    /** Sort ids (as the car list's sort arrays name them): 1 item number, 2 model year, 3 distance, 4 auction date, 5 price (last price when sold); order 2 = descending. */
    String itemList(Data d, Map<String, String> f) {
        List<Map<String, String>> cars = new ArrayList<>();
        String itemNo = f.getOrDefault("ItemNo", ""), word = f.getOrDefault("FreeWord", "").trim().toLowerCase();
        for (Map<String, String> c : searchBase(d, f)) {
            String maker = d.find("maker", "MakerID", c.get("MakerID")).get("MakerName");
            String text = String.join(" ", c.get("CarName"), c.get("GradeName"), c.get("Model"), c.get("Color"), maker).toLowerCase();
            if (!itemNo.isEmpty() && !itemNo.trim().equals(c.get("ItemNo"))) continue;
            if (!word.isEmpty() && !text.contains(word)) continue;
            if (!f.getOrDefault("CornerID", "").isEmpty() && !f.get("CornerID").equals(c.get("CornerID"))) continue;
            if (!f.getOrDefault("MakerID", "").isEmpty() && !f.get("MakerID").equals(c.get("MakerID"))) continue;
            if (!f.getOrDefault("CarName", "").isEmpty() && !f.get("CarName").equals(c.get("CarName"))) continue;
            cars.add(c);
        }
        ToDoubleFunction<Map<String, String>> key;
        switch (f.getOrDefault("SortID", "")) {
            case "1": key = c -> toDouble(c.get("ItemNo")); break;
            case "2": key = c -> toDouble(c.get("ModelYear")); break;
            case "3": key = c -> toDouble(c.get("Distance")); break;
            case "4": key = c -> toDouble(d.find("place", "PlaceID", c.get("PlaceID")).get("HoldDate").replaceAll("\\D", "")); break;
            case "5": key = c -> toDouble(c.get("LastPrice").isEmpty() ? c.get("StartPrice") : c.get("LastPrice")); break;
            default: key = c -> toDouble(c.get("PlaceID")) * 1e6 + toDouble(c.get("ItemNo"));
        }
        Comparator<Map<String, String>> cmp = Comparator.comparingDouble(key);
        cars.sort("2".equals(f.get("SortOrder")) ? cmp.reversed() : cmp);
        int rows = Math.max(1, toInt(f.get("MaxRowCount"), 20));
        int pages = Math.max(1, (cars.size() + rows - 1) / rows);
        int page = Math.min(Math.max(1, toInt(f.get("PageNo"), 1)), pages);
        Xml x = new Xml(0).tag("PageNo", page).tag("ResultCount", cars.size());
        for (Map<String, String> c : cars.subList((page - 1) * rows, Math.min(cars.size(), page * rows))) {
            x.open("Item");
            carFields(d, x, c);
            x.close("Item");
        }
        return x.end();
    }

    static void carFields(Data d, Xml x, Map<String, String> c) {
        Map<String, String> p = d.place(c.get("PlaceID"));
        x.cols(c, "ItemNo", "PlaceID").cols(p, "PlaceName", "TimesNo", "HoldDate");
        x.cols(c, "CarName", "GradeName", "ModelYear", "Model", "Color", "Distance", "Displacement", "Score", "StartPrice", "LastPrice", "Result");
        x.tag("ResultName", c.get("Result").equals("1") ? "Sold" : c.get("Result").equals("2") ? "Not sold" : "Before auction");
        x.tag("StartTime", d.find("corner", "CornerID", c.get("CornerID")).get("StartTime"));
        x.tag("CorrectionCount", c.get("CorrectionDetail").isEmpty() ? 0 : 1);
    }

    String detail(Data d, Xml x, Map<String, String> c, String loginId) {
        Map<String, String> m = d.member(loginId);
        String key = Data.key(loginId, c.get("PlaceID"), c.get("ItemNo"));
        carFields(d, x, c);
        x.cols(c, "CorrectionDetail", "AbsenceFlag").tag("ColorOutside", c.get("Color")).tag("Eval", c.get("Score"));
        for (String kv : c.get("Spec").split(";")) if (kv.contains("=")) x.tag(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        String[] tags = {"ImageF", "ImageB", "ImageOther1", "ImageOther2", "ImageOther3"};
        for (int i = 0; i < tags.length; i++) if (img(c, i) != null) x.tag(tags[i], b64(d.image(img(c, i))));
        if (!c.get("ImageList").isEmpty()) x.tag("ImageList", b64(d.image(c.get("ImageList"))));
        x.tag("MyListFlag", d.myList.contains(key) ? 1 : 0).tag("NotificationFlag", d.notifications.contains(key) ? 1 : 0);
        Integer bid = d.absenceBids.get(key);
        x.tag("AbsencePrice", bid == null ? "" : bid);
        x.tag("BidCount", d.absenceBids.keySet().stream().filter(k -> k.endsWith("|" + c.get("PlaceID") + "|" + c.get("ItemNo"))).count());
        x.tag("MemberType", m == null ? "0" : m.get("MemberType"));
        boolean onePrice = !c.get("OnePrice").isEmpty();
        x.tag("RequestStatus", onePrice ? 5 : d.previewRequests.containsKey(key) ? 1 : 0);
        if (onePrice) {
            boolean sold = !c.get("Result").equals("0");
            x.cols(c, "OnePrice").tag("OnePriceStatusKbn", sold ? 1 : 0).tag("OnePriceStatusKbnName", sold ? "Sold" : "On sale");
        }
        return x.end();
    }

    static String img(Map<String, String> c, int i) {
        String[] names = c.get("Images").split(",");
        return i < names.length && !names[i].isEmpty() ? names[i] : null;
    }

    String cornerList(Data d, Map<String, String> f) {
        Xml x = new Xml(0);
        for (Map<String, String> k : d.table("corner")) {
            if (!k.get("PlaceID").equals(f.get("PlaceID"))) continue;
            List<Integer> items = new ArrayList<>();
            for (Map<String, String> c : d.table("car"))
                if (c.get("CornerID").equals(k.get("CornerID")) && inListing(c, f.get("PlaceID"), f.get("OnePriceFlag"))) items.add(toInt(c.get("ItemNo"), 0));
            if (items.isEmpty()) continue;
            items.sort(null);
            x.open("Corner").cols(k, "CornerID", "CornerName").tag("StartItemNo", items.get(0)).tag("EndItemNo", items.get(items.size() - 1));
            x.cols(k, "StartTime").tag("Count", items.size()).close("Corner");
        }
        return x.end();
    }

    /** Makers (or one maker's car names) among the cars of the search mode, with their counts. */
    String makerOrCarNames(Data d, Map<String, String> f, boolean makers) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, String> c : searchBase(d, f))
            if (makers || c.get("MakerID").equals(f.get("MakerID"))) counts.merge(c.get(makers ? "MakerID" : "CarName"), 1, Integer::sum);
        Xml x = new Xml(0);
        if (makers) {
            for (Map<String, String> mk : d.table("maker"))
                if (counts.containsKey(mk.get("MakerID"))) x.open("Maker").cols(mk, "MakerID", "MakerName").tag("Count", counts.get(mk.get("MakerID"))).close("Maker");
        } else {
            for (Map.Entry<String, Integer> e : counts.entrySet())
                x.open("Car").tag("CarName", e.getKey()).tag("CarNameDisp", e.getKey()).tag("Count", e.getValue()).close("Car");
        }
        return x.end();
    }

    // ---- helpers ----

    static String error(int status, String message) {
        return new Xml(status).tag("ErrorMessage", message).tag("ErrorMessageEnglish", message).end();
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String b64(byte[] b) { return b == null ? "" : Base64.getEncoder().encodeToString(b); }

    /** As Crypt.encrypt plus Base64, the form the app's PreviewRequestInfo decrypts. */
    public static String encrypt(String text) {
        if (text == null) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CRYPT_KEY, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 (with or without line breaks, as android.util.Base64.DEFAULT writes it) of Crypt.encrypt; "" when absent or unreadable. */
    public static String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CRYPT_KEY, "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** A <result> document built tag by tag with no whitespace (unless indented); Status comes first. */
    static final class Xml {
        final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");

        Xml(int status) { tag("Status", status); }

        Xml tag(String name, Object value) {
            String v = value == null ? "" : value.toString();
            sb.append('<').append(name).append('>');
            for (char ch : v.toCharArray()) {
                switch (ch) {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    default: sb.append(ch);
                }
            }
            sb.append("</").append(name).append('>');
            return this;
        }

        Xml cols(Map<String, String> row, String... names) {
            for (String n : names) tag(n, row.get(n));
            return this;
        }

        Xml open(String name) { sb.append('<').append(name).append('>'); return this; }

        Xml close(String name) { sb.append("</").append(name).append('>'); return this; }

        String end() {
            String xml = sb.append("</result>").toString();
            // a line break before each start tag and each end tag that closes a parent; empty elements stay <A></A>
            return indented ? xml.replaceAll("><(?!/)", ">\n  <").replaceAll("(</\\w+>)(?=</)", "$1\n") : xml;
        }
    }
}
