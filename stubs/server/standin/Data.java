// Data of the web service stand-in (WebServiceStandIn), which stands in for the app's XML web
// service that can't be had here. It loads stubs/data/webservice.txt (members, places, lanes,
// corners, makers, cars, announcements, posters; see the file's head for its format) and holds
// what the app sends to be stored: agreements, device tokens, marks, absence bids, preview
// requests. Tests read those through the getters at the bottom.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Data {
    /** Read relative to the working directory (the project dir); -Dstandin.data=... points elsewhere. */
    public static final String DEFAULT_PATH = "stubs/data/webservice.txt";

    public final File dir;
    public final Map<String, String> system = new LinkedHashMap<>();
    public final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    // Stored by the server; keys of marks, bids and requests are "loginId|placeId|itemNo".
    public final Map<String, String> deviceTokens = new HashMap<>();
    public final Map<String, String> macAddresses = new HashMap<>();
    public final Set<String> myList = new HashSet<>();
    public final Set<String> notifications = new HashSet<>();
    public final Map<String, Integer> absenceBids = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> previewRequests = new LinkedHashMap<>();

    public Data(File file) throws IOException {
        dir = file.getAbsoluteFile().getParentFile();
        String section = null;
        String[] header = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                section = line.substring(1, line.indexOf(']'));
                header = null;
            } else if (section.equals("system")) {
                int eq = line.indexOf('=');
                system.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            } else if (header == null) {
                header = line.split("\\|", -1);
                tables.put(section, new ArrayList<>());
            } else {
                String[] v = line.split("\\|", -1);
                if (v.length != header.length) throw new IOException("[" + section + "] wrong column count: " + line);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < v.length; i++) row.put(header[i], v[i].trim());
                tables.get(section).add(row);
            }
        }
    }

    public static Data load() {
        try {
            return new Data(new File(System.getProperty("standin.data", DEFAULT_PATH)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<Map<String, String>> table(String name) {
        return tables.getOrDefault(name, List.of());
    }

    /** First row of the table whose columns equal the given name/value pairs. */
    public Map<String, String> find(String table, String... colValue) {
        for (Map<String, String> row : table(table)) {
            boolean ok = true;
            for (int i = 0; i < colValue.length; i += 2) ok &= row.get(colValue[i]).equals(colValue[i + 1]);
            if (ok) return row;
        }
        return null;
    }

    public Map<String, String> member(String loginId) { return find("member", "LoginID", String.valueOf(loginId)); }

    public Map<String, String> place(String placeId) { return find("place", "PlaceID", String.valueOf(placeId)); }

    public Map<String, String> car(String placeId, String itemNo) {
        return find("car", "PlaceID", String.valueOf(placeId), "ItemNo", String.valueOf(itemNo).trim());
    }

    public byte[] image(String name) {
        try {
            return name == null || name.isEmpty() ? null : Files.readAllBytes(new File(dir, name + ".png").toPath());
        } catch (IOException e) {
            return null;
        }
    }

    static String key(String loginId, String placeId, Object itemNo) { return loginId + "|" + placeId + "|" + itemNo; }

    // ---- what the server stored, for tests ----

    public synchronized boolean agreed(String loginId) { return "1".equals(member(loginId).get("Agreed")); }

    public synchronized String deviceToken(String loginId) { return deviceTokens.get(loginId); }

    public synchronized boolean onMyList(String loginId, String placeId, int itemNo) { return myList.contains(key(loginId, placeId, itemNo)); }

    public synchronized boolean onNotificationList(String loginId, String placeId, int itemNo) {
        return notifications.contains(key(loginId, placeId, itemNo));
    }

    /** The member's absence bid on the car, or null. */
    public synchronized Integer absenceBid(String loginId, String placeId, int itemNo) { return absenceBids.get(key(loginId, placeId, itemNo)); }

    /** The member's preview request (decrypted fields by their form names), or null. */
    public synchronized Map<String, String> previewRequest(String loginId, String placeId, int itemNo) {
        return previewRequests.get(key(loginId, placeId, itemNo));
    }
}
