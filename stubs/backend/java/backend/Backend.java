// Stand-in for the app's REST backend (the school system behind BuildConfig.BASE_URL and the hosts in the
// async tasks' URLs), for tests and runs on loopback only. It keeps JSON in memory, loaded from the data
// files in stubs/backend/data/: each file is one object of "/api/path" -> JSON value, and an entry
// "METHOD /api/path" is the fixed answer to that call. GET answers the stored value (the query is ignored
// when no entry names it; "/api/x/7" finds the element with id 7 of the array at "/api/x"; an entry whose name
// ends in " @<user-id>" is for the calls sent with that user-id header only); POST adds the
// body to the array at its path (or stores it there), PUT replaces the element with the body's id (or the
// value; a POST with an element's id writes its members into it; a PUT to a path with an entry for the calling user writes the
// body's members into that entry), DELETE removes; each answers what it stored. POST /api/account/login accepts only the users of the
// "signin" entries (username = email or phone, password) and answers their "authorization"; POST
// /api/account/changepassword sets the password of the signin user named by the user-id header, POST
// /api/account/resetpassword (with the "otp" it gave that user) that of the user named by the body's username. GET /api/summary/<day> is worked out by
// SummaryBook, from the notices that POST /api/channelMessages/views says the user read, as are GET /api/channels' unread counts. POST
// /api/store/cart/checkout makes the checked cart an order in /api/store/myorders (see checkOut); GET
// /api/paymentgateway/razorpayappconfig answers the amount due of the asked fees or order (see razorpayConfig).
// A grade's attendance is kept by AttendanceBook, the school's events by EventBook; wall posts and notices are approved,
// rejected and deleted by Approvals.
// The children's EYFS observations are kept by ObservationBook, staff's new and edited questionnaires and a child's answers by QuestionnaireBook.
// The store's catalogue, carts and orders are kept by StoreBook; the library's search is answered by LibrarySearch.
// POST /api/daycare/fieldentries keeps a day's entries as groups and GET /api/daycare/children/<day>?ids= answers
// them (see daycareEntries, daycareDay); DaycareBook answers a child's day report from them.
// A week's time table comes from WeeklyPlanner. GET /api/growth and /api/immunization ?childId= answer that child's entries.
// POST /api/child/routealert sets the child's alert radii in the school's children (RouteAlerts).
// POST /api/child, the child form, writes an existing child's (and its parent's) saved fields where they are read, or admits a
// new child and parent (ChildForms).
// A posted incident's type is named from the types (IncidentTypes). The next enrolment number is the one after those held (EnrollmentNumbers).
// Messages (new threads, replies, each user's wall, a message by id) are kept and answered by MessageBook; POST /api/tag's broadcast list joins the tags of
// the contacts' sync, GET /api/contact (see keepTag).
// A GET of a file under stubs/backend/files, or of one the app uploaded (a notice's, a daycare photo), answers it (MediaFiles).
// A TrackerHub started beside it takes the tracking hub's negotiations and hears the trips' subscriptions.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class Backend {

    public static final String SIGN_IN = "/api/account/login";
    public static final String CHANGE_PASSWORD = "/api/account/changepassword";
    public static final String RESET_PASSWORD = "/api/account/resetpassword";
    public static final String CART_CHECKOUT = "/api/store/cart/checkout";
    public static final String DAYCARE_ENTRIES = "/api/daycare/fieldentries";
    public static final String DAYCARE_CHILDREN = "/api/daycare/children/";
    public static final String MY_ORDERS = "/api/store/myorders";
    public static final String RAZORPAY_CONFIG = "/api/paymentgateway/razorpayappconfig";
    public static final String TAG = "/api/tag";
    public static final String CONTACTS = "GET /api/contact";

    private final Map<String, JsonElement> store = new LinkedHashMap<>();
    private final AtomicLong nextId = new AtomicLong(900000);
    private final AttendanceBook attendance = new AttendanceBook(store::get);
    /** The files the app uploaded (with notices, daycare photos), by the path of their address (MediaFiles serves them). */
    private final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    private final Approvals approvals = new Approvals(store, files, nextId::incrementAndGet);
    private final EventBook events = new EventBook(store, nextId);
    private final DaycareBook daycare = new DaycareBook(store);
    private final ObservationBook observations = new ObservationBook(store, nextId::incrementAndGet, files);
    private final QuestionnaireBook questionnaires = new QuestionnaireBook(store, nextId::incrementAndGet);
    private final StoreBook storeBook = new StoreBook(store::get);
    private final MessageBook messages = new MessageBook(store, nextId::incrementAndGet, this::person, files);
    private HttpServer server;
    /** The bus tracking hub stand-in, where one was started beside this backend. */
    TrackerHub hub;

    /** Loads every *.json of the folder (default stubs/backend/data, or the property schooldiary.backend.data). */
    public Backend() throws IOException {
        this(new File(System.getProperty("schooldiary.backend.data", "stubs/backend/data")));
    }

    public Backend(File dataDir) throws IOException {
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) throw new IOException("no data folder " + dataDir.getAbsolutePath());
        Arrays.sort(files);
        for (File file : files) {
            JsonObject entries = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                String name = entry.getKey();
                String user = name.contains(" @") ? name.substring(name.indexOf(" @")) : "";
                name = name.substring(0, name.length() - user.length());
                int space = name.indexOf(' ');
                store.put((space < 0 ? key(name) : name.substring(0, space) + " " + key(name.substring(space + 1))) + user, entry.getValue());
            }
        }
    }

    /** Starts on a free loopback port; returns the address to give the app as schooldiary.server. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The stored value at a path (null if none), for a test to see what the app sent. */
    public synchronized JsonElement get(String path) {
        return store.get(key(path));
    }

    static String key(String path) {
        String key = path.toLowerCase().replaceAll("/{2,}", "/");
        while (key.length() > 1 && key.endsWith("/")) key = key.substring(0, key.length() - 1);
        return key;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (MediaFiles.serve(exchange, files)) return;
            String method = exchange.getRequestMethod();
            String path = key(exchange.getRequestURI().getRawPath());
            String query = exchange.getRequestURI().getRawQuery();
            String user = exchange.getRequestHeaders().getFirst("user-id");
            JsonElement body = readBody(exchange.getRequestBody(), exchange.getRequestHeaders().getFirst("Content-Type"));
            int[] code = {200};
            JsonElement answer;
            synchronized (this) {
                answer = answer(method, path, query, user == null ? "" : " @" + user, body, code);
                if (hub != null) hub.heard(method, path, body, answer);
            }
            byte[] bytes = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code[0], bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonElement answer(String method, String path, String query, String user, JsonElement body, int[] code) {
        if (method.equals("POST") && path.equals(SIGN_IN)) return signIn(body, code);
        if (method.equals("POST") && path.equals(CHANGE_PASSWORD)) return changePassword(user, body, code);
        if (method.equals("POST") && path.equals(RESET_PASSWORD)) return resetPassword(body, code);
        if (method.equals("GET") && path.startsWith(SummaryBook.PATH)) return SummaryBook.answer(store, user);
        if (method.equals("GET") && path.equals(SummaryBook.CHANNELS)) return SummaryBook.channels(store, user);
        if (method.equals("POST") && path.equals(SummaryBook.VIEWS)) SummaryBook.viewed(store, user, body);
        if (method.equals("POST") && path.equals(CART_CHECKOUT)) return checkOut(query, body);
        if (method.equals("POST") && path.equals(TrackerHub.NEGOTIATE) && hub != null) return hub.negotiation();
        if (method.equals("POST") && path.equals(RouteAlerts.ROUTE_ALERT)) RouteAlerts.keep(store::get, body);
        if (method.equals("POST") && path.equals(ChildForms.PATH)) {
            JsonElement refused = ChildForms.keep(store, body, nextId::incrementAndGet);
            if (refused != null) return refused;
        }
        if (method.equals("POST") && path.equals(IncidentTypes.INCIDENTS)) IncidentTypes.name(store::get, body);
        if (method.equals("GET") && path.equals(EnrollmentNumbers.PATH)) return EnrollmentNumbers.next(store::get);
        if (method.equals("GET") && path.equals(RAZORPAY_CONFIG)) return razorpayConfig(query);
        if (MessageBook.answers(method, path)) return messages.answer(method, path, query, user, body, code);
        if (method.equals("POST") && path.equals(TAG)) return keepTag(post(path, body).getAsJsonObject());
        if (AttendanceBook.answers(method, path)) return attendance.answer(method, path, query, body);
        if (Approvals.answers(method, path)) return approvals.answer(method, path, body, code);
        if (EventBook.answers(method, path)) return events.answer(method, path, query, user.replace(" @", ""), body, code);
        if (method.equals("POST") && path.equals(DAYCARE_ENTRIES)) return daycare.kept(query, body, this::daycareEntries);
        if (DaycareBook.answers(method, path)) return daycare.answer(method, path, query, body, code);
        if (StoreBook.answers(method, path)) return storeBook.answer(method, path, query, body);
        if (LibrarySearch.answers(method, path, query)) return LibrarySearch.answer(store::get, query);
        if (method.equals("GET") && path.startsWith(DAYCARE_CHILDREN)) return daycareDay(path.substring(DAYCARE_CHILDREN.length()), query);
        if (ObservationBook.answers(method, path)) observations.take(path, body);
        if (method.equals("POST") && path.equals(QuestionnaireBook.ENTRIES)) questionnaires.answered(body.getAsJsonObject());
        if (QuestionnaireBook.answers(method, path, body)) return questionnaires.take(body.getAsJsonObject());
        JsonElement mine = method.equals("PUT") && !user.isEmpty() ? store.get(path + user) : null;
        if (mine != null && mine.isJsonObject() && body.isJsonObject()) return writeInto(mine.getAsJsonObject(), body.getAsJsonObject());
        if (method.equals("GET") && path.equals(WeeklyPlanner.DATE_RANGE)) return WeeklyPlanner.answer(store::get, query);
        if (method.equals("GET") && (path.equals("/api/growth") || path.equals("/api/immunization"))) return ofChild(path, query);
        JsonElement fixed = query == null ? null : store.get(method + " " + path + "?" + query.toLowerCase());
        if (fixed == null) fixed = store.get(method + " " + path + user);
        if (fixed == null) fixed = store.get(method + " " + path);
        if (fixed == null && method.equals("GET") && !user.isEmpty()) fixed = store.get(path + user);
        switch (method) {
            case "GET":
                JsonElement value = fixed != null ? fixed : find(path, query);
                if (value == null) code[0] = 404;
                return value;
            case "POST":
                JsonElement posted = post(path, body);
                if ((path.equals(Approvals.POSTED) || path.equals(Approvals.VIDEO)) && body.isJsonObject()) approvals.publish(body, nextId.incrementAndGet(), user);
                return fixed != null ? fixed : posted;
            case "PUT":
                JsonElement stored = put(path, body);
                return fixed != null ? fixed : stored;
            case "DELETE":
                JsonElement removed = delete(path);
                if (removed == null && fixed == null) code[0] = 404;
                return fixed != null ? fixed : removed;
            default:
                code[0] = 405;
                return null;
        }
    }

    /** A new broadcast list, kept at its path, joins the tags that the contacts' sync answers, its members named as users. */
    private JsonObject keepTag(JsonObject posted) {
        JsonObject tag = posted.deepCopy();
        JsonArray members = new JsonArray();
        for (JsonElement id : posted.getAsJsonArray("members")) members.add(person(id.getAsString()));
        tag.add("members", members);
        store.get(CONTACTS).getAsJsonObject().getAsJsonArray("tags").add(tag);
        return posted;
    }

    /** The user of that id: the id, names and role of their profile (/api/user with their user-id), where there is one. */
    private JsonObject person(String id) {
        JsonObject person = new JsonObject();
        person.addProperty("id", Long.parseLong(id));
        JsonElement profile = store.get("/api/user @" + id);
        if (profile != null) for (String field : new String[]{"firstName", "lastName", "role"}) person.add(field, profile.getAsJsonObject().get(field));
        return person;
    }

    /** A child's health records: the entries of the list at the path whose childId the query's childId names. */
    private JsonArray ofChild(String path, String query) {
        String childId = query == null ? "" : query.replaceAll("(?i).*childId=(\\d+).*", "$1");
        JsonArray own = new JsonArray();
        JsonElement all = store.get(path);
        if (all != null && all.isJsonArray()) for (JsonElement entry : all.getAsJsonArray()) {
            if (entry.getAsJsonObject().get("childId").getAsString().equals(childId)) own.add(entry);
        }
        return own;
    }

    private JsonElement find(String path, String query) {
        if (query != null && store.containsKey(path + "?" + query.toLowerCase())) return store.get(path + "?" + query.toLowerCase());
        if (store.containsKey(path)) return store.get(path);
        int slash = path.lastIndexOf('/');
        JsonElement parent = store.get(path.substring(0, slash));
        return parent != null && parent.isJsonArray() ? byId(parent.getAsJsonArray(), path.substring(slash + 1)) : null;
    }

    static JsonElement byId(JsonArray array, String id) {
        for (JsonElement element : array) {
            if (element.isJsonObject() && element.getAsJsonObject().has("id")
                    && element.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(id)) return element;
        }
        return null;
    }

    private JsonElement post(String path, JsonElement body) {
        JsonElement stored = store.get(path);
        if (stored != null && stored.isJsonArray()) {
            if (body.isJsonArray()) {
                for (JsonElement item : body.getAsJsonArray()) stored.getAsJsonArray().add(withId(item));
                return body;
            }
            JsonElement old = body.isJsonObject() && body.getAsJsonObject().has("id")
                    ? byId(stored.getAsJsonArray(), body.getAsJsonObject().get("id").getAsString()) : null;
            if (old != null) return writeInto(old.getAsJsonObject(), body.getAsJsonObject());
            else stored.getAsJsonArray().add(withId(body));
            return body;
        }
        store.put(path, withId(body));
        return body;
    }

    /** A stored element or a user's own entry takes the body's members (matched without case), so that its next read answers them. */
    private static JsonElement writeInto(JsonObject entry, JsonObject body) {
        for (Map.Entry<String, JsonElement> member : body.entrySet()) {
            String name = member.getKey();
            for (String stored : new java.util.ArrayList<>(entry.keySet())) {
                if (stored.equalsIgnoreCase(name)) entry.remove(name = stored);
            }
            entry.add(name, member.getValue());
        }
        return entry;
    }

    private JsonElement put(String path, JsonElement body) {
        JsonElement stored = store.get(path);
        if (stored != null && stored.isJsonArray() && body.isJsonObject() && body.getAsJsonObject().has("id")) {
            JsonArray array = stored.getAsJsonArray();
            JsonElement old = byId(array, body.getAsJsonObject().get("id").getAsString());
            if (old != null) array.set(indexOf(array, old), body);
            else array.add(body);
            return body;
        }
        int slash = path.lastIndexOf('/');
        JsonElement parent = store.get(path.substring(0, slash));
        if (stored == null && parent != null && parent.isJsonArray()) {
            JsonArray array = parent.getAsJsonArray();
            JsonElement old = byId(array, path.substring(slash + 1));
            if (old != null) {
                array.set(indexOf(array, old), body);
                return body;
            }
        }
        store.put(path, body);
        return body;
    }

    private JsonElement delete(String path) {
        if (store.containsKey(path)) return store.remove(path);
        int slash = path.lastIndexOf('/');
        JsonElement parent = store.get(path.substring(0, slash));
        if (parent == null || !parent.isJsonArray()) return null;
        JsonElement old = byId(parent.getAsJsonArray(), path.substring(slash + 1));
        if (old != null) parent.getAsJsonArray().remove(old);
        return old;
    }

    private static int indexOf(JsonArray array, JsonElement element) {
        for (int i = 0; i < array.size(); i++) if (array.get(i) == element) return i;
        return -1;
    }

    /** An object without an id (or with the id 0, a new element's) gets a new one, as the server would give it. */
    private JsonElement withId(JsonElement item) {
        if (item.isJsonObject() && (!item.getAsJsonObject().has("id") || item.getAsJsonObject().get("id").getAsString().equals("0"))) item.getAsJsonObject().addProperty("id", nextId.incrementAndGet());
        return item;
    }

    private JsonElement signIn(JsonElement body, int[] code) {
        JsonObject user = signinUser(body);
        String password = user == null ? "" : body.getAsJsonObject().has("password") ? body.getAsJsonObject().get("password").getAsString() : "";
        if (user != null && password.equals(user.get("password").getAsString())) return user.get("authorization");
        code[0] = 401;
        JsonObject failure = new JsonObject();
        failure.addProperty("status", "failure");
        return failure;
    }

    /** The signin user named by the body's username (email or phone), or null. */
    private JsonObject signinUser(JsonElement body) {
        JsonElement users = store.get("signin");
        if (!body.isJsonObject() || users == null) return null;
        String username = body.getAsJsonObject().has("username") ? body.getAsJsonObject().get("username").getAsString() : "";
        for (JsonElement element : users.getAsJsonArray()) {
            JsonObject user = element.getAsJsonObject();
            if (username.equalsIgnoreCase(user.get("email").getAsString()) || username.equals(user.get("phone").getAsString())) return user;
        }
        return null;
    }

    /** After the one time password that it gave (the signin user's "otp"): sets the body's "password" for the signin user it names and answers their authorization. */
    private JsonElement resetPassword(JsonElement body, int[] code) {
        JsonObject user = signinUser(body);
        if (user == null || !body.getAsJsonObject().has("password") || !user.has("otp") || !user.get("otp").equals(body.getAsJsonObject().get("otp"))) {
            code[0] = 401;
            return null;
        }
        user.add("password", body.getAsJsonObject().get("password"));
        return user.get("authorization");
    }

    /** Sets the "newPassword" of the signin user named by the user-id header and answers their authorization. */
    private JsonElement changePassword(String user, JsonElement body, int[] code) {
        JsonElement users = store.get("signin");
        if (body.isJsonObject() && body.getAsJsonObject().has("newPassword") && users != null) {
            for (JsonElement element : users.getAsJsonArray()) {
                JsonObject signin = element.getAsJsonObject();
                if (user.equals(" @" + signin.getAsJsonObject("authorization").get("userId").getAsString())) {
                    signin.add("password", body.getAsJsonObject().get("newPassword"));
                    return signin.get("authorization");
                }
            }
        }
        code[0] = 401;
        return null;
    }

    /**
     * A checked cart becomes the child's order (the next id) in /api/store/myorders (checked out again from the address
     * step, postCheckout, or with the deliver-to form's fields, it stays that order: the child's latest pending one),
     * priced from the skus' priceId in the stored products; the answer is the CheckOut: the vendor's terms stored at the cart check's path
     * with its ?vendorId= (else without; deliverTo, charges, tax, message) with the order's id and amounts.
     */
    private JsonElement checkOut(String query, JsonElement body) {
        JsonObject cart = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        double amount = 0;
        if (cart.has("skus")) for (JsonElement sku : cart.getAsJsonArray("skus")) {
            JsonObject item = sku.getAsJsonObject();
            amount += price(item.get("skuPriceId").getAsLong()) * item.get("quantity").getAsInt();
        }
        JsonElement terms = find(CART_CHECKOUT, query);
        JsonObject answer = terms != null && terms.isJsonObject() ? terms.getAsJsonObject().deepCopy() : new JsonObject();
        JsonElement orders = store.get(MY_ORDERS);
        if (orders == null || !orders.isJsonArray()) store.put(MY_ORDERS, orders = new JsonArray());
        JsonArray list = orders.getAsJsonArray();
        JsonObject checked = list.size() == 0 ? null : list.get(list.size() - 1).getAsJsonObject();
        long orderId;
        boolean addressStep = cart.has("postCheckout") && cart.get("postCheckout").getAsBoolean() || cart.has("deliverToFields");
        if (addressStep && checked != null && "pending".equals(checked.get("status").getAsString())
                && checked.get("childId").getAsLong() == (cart.has("childId") ? cart.get("childId").getAsLong() : 0)) {
            orderId = checked.get("orderId").getAsLong(); // the address or deliver-to step's checkout of the checked cart: the same order
            list.remove(list.size() - 1);
        } else {
            orderId = nextId.incrementAndGet();
        }
        double total = amount + number(answer, "deliveryCharges") + number(answer, "convenienceFee") + number(answer, "tax");
        answer.addProperty("orderId", orderId);
        answer.addProperty("cartAmount", amount);
        answer.addProperty("totalAmount", total);
        JsonObject order = new JsonObject();
        order.addProperty("id", orderId);
        order.addProperty("orderId", orderId);
        order.addProperty("orderNumber", orderId);
        order.addProperty("childId", cart.has("childId") ? cart.get("childId").getAsLong() : 0);
        order.addProperty("status", "pending");
        order.addProperty("totalPrice", total);
        for (String field : new String[]{"skus", "deliveryAddress", "alternateDeliveryAddress", "isDeliverToAddress", "deliverToFields"}) {
            if (cart.has(field)) order.add(field, cart.get(field));
        }
        order.add("products", storeBook.ordered(cart.has("skus") ? cart.getAsJsonArray("skus") : new JsonArray()));
        list.add(order);
        return answer;
    }

    /**
     * A Razorpay payment of fees (feeDetailIds: the ids of stored fee payments) or of an order (orderId, in
     * /api/store/myorders): the merchant's terms stored at the path, with a new payment id and the amount due.
     */
    /**
     * A day's daycare entries: the fields of each posted header and entry (groupReferenceId) become a group (a new id)
     * of the posted children, kept in /api/daycare/fieldentries (a photo's bytes kept, the photo as their address,
     * https://media.diary.example/media/daycare/<file name>); the answer names the inserted groups and photos as the app
     * matches them to its fields.
     */
    private JsonElement daycareEntries(JsonElement body) {
        JsonArray inserted = new JsonArray();
        JsonArray media = new JsonArray();
        for (JsonElement header : body.getAsJsonObject().getAsJsonArray("headers")) {
            Map<Long, Long> groups = new LinkedHashMap<>();
            for (JsonElement field : header.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject entry = field.getAsJsonObject();
                long reference = entry.has("groupReferenceId") ? entry.get("groupReferenceId").getAsLong() : 0;
                if (!groups.containsKey(reference)) {
                    groups.put(reference, nextId.incrementAndGet());
                    JsonObject group = new JsonObject();
                    group.addProperty("headerKey", header.getAsJsonObject().get("key").getAsString());
                    group.addProperty("groupReferenceId", reference);
                    group.addProperty("groupId", groups.get(reference));
                    inserted.add(group);
                }
                entry.addProperty("groupId", groups.get(reference));
                if (entry.has("media") && entry.get("media").isJsonObject()) {
                    JsonObject file = entry.getAsJsonObject("media");
                    file.addProperty("url", MediaFiles.keep(files, "/media/daycare/" + file.get("fileName").getAsString(), file.remove("stream")));
                    file.add("thumbUrl", file.get("url"));
                    media.add(file);
                }
            }
        }
        post(DAYCARE_ENTRIES, body);
        JsonObject answer = new JsonObject();
        answer.add("insertedGroups", inserted);
        answer.add("media", media);
        return answer;
    }

    /** The day ("yyyy/M/d") of the asked children ("ids=..."): their groups and each header's fields, as posted. */
    private JsonElement daycareDay(String day, String query) {
        String[] date = day.split("/");
        String timeStamp = String.format("%s-%02d-%02d", date[0], Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        JsonArray groups = new JsonArray();
        Set<String> seen = new HashSet<>();
        JsonObject headers = new JsonObject();
        List<String> ids = Arrays.asList(query == null ? new String[0] : query.replace("ids=", "").split(","));
        JsonElement posted = store.get(DAYCARE_ENTRIES);
        if (posted != null && posted.isJsonArray()) for (JsonElement element : posted.getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            if (!entry.has("timeStamp") || !entry.get("timeStamp").getAsString().startsWith(timeStamp) || !entry.has("childIds")) continue;
            boolean asked = false;
            for (JsonElement id : entry.getAsJsonArray("childIds")) asked |= ids.contains(id.getAsString());
            if (!asked) continue;
            for (JsonElement header : entry.getAsJsonArray("headers")) {
                String key = header.getAsJsonObject().get("key").getAsString();
                JsonArray fields = header.getAsJsonObject().getAsJsonArray("fields");
                for (JsonElement field : fields) {
                    if (!field.getAsJsonObject().has("groupId") || !seen.add(field.getAsJsonObject().get("groupId").getAsString())) continue;
                    JsonObject group = new JsonObject();
                    group.add("id", field.getAsJsonObject().get("groupId"));
                    group.add("childIds", entry.get("childIds"));
                    groups.add(group);
                }
                if (!headers.has(key)) {
                    JsonObject stored = new JsonObject();
                    stored.addProperty("key", key);
                    stored.add("fields", new JsonArray());
                    headers.add(key, stored);
                }
                headers.getAsJsonObject(key).getAsJsonArray("fields").addAll(fields);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("groups", groups);
        JsonArray responses = new JsonArray();
        responses.add(headers);
        answer.add("dayCareResponses", responses);
        return answer;
    }

    private JsonElement razorpayConfig(String query) {
        JsonElement terms = store.get(RAZORPAY_CONFIG);
        JsonObject answer = terms != null && terms.isJsonObject() ? terms.getAsJsonObject().deepCopy() : new JsonObject();
        double amount = 0;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length < 2 || nameValue[1].isEmpty()) continue;
            String value = nameValue[1].replace("%2C", ",").replace("%2c", ",");
            if (nameValue[0].equalsIgnoreCase("feeDetailIds")) {
                for (String id : value.split(",")) {
                    if (!id.isEmpty() && !id.equals("0")) amount += feeAmount(Long.parseLong(id.trim()));
                }
            } else if (nameValue[0].equalsIgnoreCase("orderId") && !value.equals("0")) {
                JsonElement order = store.get(MY_ORDERS) != null && store.get(MY_ORDERS).isJsonArray() ? byId(store.get(MY_ORDERS).getAsJsonArray(), value) : null;
                if (order != null) amount += number(order.getAsJsonObject(), "totalPrice");
            }
        }
        answer.addProperty("paymentId", String.valueOf(nextId.incrementAndGet()));
        answer.addProperty("transactionAmount", String.valueOf(amount));
        return answer;
    }

    /** The amount of the stored fee payment of that id (any child's fees, /api/fees/child/...; 0 if none). */
    private double feeAmount(long paymentId) {
        for (Map.Entry<String, JsonElement> entry : store.entrySet()) {
            if (!entry.getKey().startsWith("/api/fees/child/") || !entry.getValue().isJsonArray()) continue;
            for (JsonElement year : entry.getValue().getAsJsonArray()) {
                JsonElement payments = year.getAsJsonObject().get("payments");
                JsonElement payment = payments != null && payments.isJsonArray() ? byId(payments.getAsJsonArray(), String.valueOf(paymentId)) : null;
                if (payment != null) return number(payment.getAsJsonObject(), "amount");
            }
        }
        return 0;
    }

    /** The price of a sku price id: a sku's "price" object of that id, or the "price" beside that "priceId", in any stored value (0 if none). */
    private double price(long priceId) {
        for (JsonElement value : store.values()) {
            Double price = price(value, priceId);
            if (price != null) return price;
        }
        return 0;
    }

    private static Double price(JsonElement value, long priceId) {
        if (value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                Double price = price(item, priceId);
                if (price != null) return price;
            }
        } else if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            if (object.has("priceId") && object.has("price") && object.get("price").isJsonPrimitive()
                    && object.get("priceId").getAsLong() == priceId) return object.get("price").getAsDouble();
            JsonElement skuPrice = object.get("price");
            if (skuPrice != null && skuPrice.isJsonObject() && skuPrice.getAsJsonObject().has("id")
                    && skuPrice.getAsJsonObject().get("id").getAsLong() == priceId) return skuPrice.getAsJsonObject().get("price").getAsDouble();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                Double price = price(entry.getValue(), priceId);
                if (price != null) return price;
            }
        }
        return null;
    }

    private static double number(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonPrimitive() ? object.get(name).getAsDouble() : 0;
    }

    private static JsonElement readBody(InputStream in, String type) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        if (type != null && type.startsWith("multipart/form-data")) return MediaFiles.form(bytes.toByteArray(), type.substring(type.indexOf("boundary=") + 9));
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return JsonNull.INSTANCE;
        try {
            return new JsonParser().parse(text);
        } catch (RuntimeException notJson) {
            return new com.google.gson.JsonPrimitive(text);
        }
    }

    /** Runs the stand-in alone: prints its address and serves until stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println(new Backend().start());
    }
}
