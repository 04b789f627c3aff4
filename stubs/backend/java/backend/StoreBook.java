// The backend stand-in's store: the catalogue at /api/store/products (each product with its vendorId, categoryId and
// skus) answers GET /api/store/products and /api/store/products/search (?categoryId=&page=&vendorId=&query=: on the
// first page, the vendor's products of that category whose title holds the query), GET
// /api/store/categories/{id}/products?vendorId= the vendor's products of that category; POST /api/store/cart/modify
// (?vendorId=, a list of {childId, skuId, quantity}) sets each sku's quantity in the child's cart at the vendor (0
// takes it out), and GET /api/store/cart?childId=&vendorId= answers that cart as the catalogue's products with the
// carted skus and their quantities; GET /api/store/myorders?childId= answers the child's orders kept at
// /api/store/myorders. GET /api/store/kit?childId=&vendorId= answers the data's kit of that child and vendor, each sku with
// its quantity in that cart (which starts as the data's quantities). A checked cart's order holds its products (ordered).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StoreBook {
    static final String PRODUCTS = "/api/store/products";
    static final String CART = "/api/store/cart";
    static final String CART_MODIFY = "/api/store/cart/modify";
    static final String MY_ORDERS = "/api/store/myorders";
    static final String KIT = "/api/store/kit";
    private static final Pattern CATEGORY = Pattern.compile("/api/store/categories/(\\d+)/products");

    /** "childId|vendorId" -> skuId -> quantity. */
    private final Map<String, Map<Long, Integer>> carts = new HashMap<>();
    private final Function<String, JsonElement> store;

    StoreBook(Function<String, JsonElement> store) {
        this.store = store;
    }

    /** True for the calls it answers. */
    static boolean answers(String method, String path) {
        if (method.equals("POST")) return path.equals(CART_MODIFY);
        return method.equals("GET") && (path.equals(PRODUCTS) || path.equals(PRODUCTS + "/search") || path.equals(CART) || path.equals(MY_ORDERS) || path.equals(KIT)
                || CATEGORY.matcher(path).matches());
    }

    JsonElement answer(String method, String path, String query, JsonElement body) {
        Map<String, String> asked = query(query);
        if (path.equals(CART_MODIFY)) {
            for (JsonElement item : body.getAsJsonArray()) {
                JsonObject add = item.getAsJsonObject();
                Map<Long, Integer> cart = cart(add.get("childId").getAsString(), asked.get("vendorid"));
                if (add.get("quantity").getAsInt() > 0) cart.put(add.get("skuId").getAsLong(), add.get("quantity").getAsInt());
                else cart.remove(add.get("skuId").getAsLong());
            }
            return body;
        }
        if (path.equals(MY_ORDERS)) return matching(store.apply(MY_ORDERS), "childId", asked.get("childid"));
        if (path.equals(CART)) return cart(cart(asked.get("childid"), asked.get("vendorid")));
        if (path.equals(KIT)) return kit(asked.get("childid"), asked.get("vendorid"));
        Matcher category = CATEGORY.matcher(path);
        if (category.matches()) asked.put("categoryid", category.group(1));
        JsonArray products = new JsonArray();
        if (asked.containsKey("page") && !asked.get("page").equals("1")) return products;
        String words = asked.getOrDefault("query", "").toLowerCase();
        for (JsonElement product : matching(matching(store.apply(PRODUCTS), "vendorId", asked.get("vendorid")), "categoryId", asked.get("categoryid"))) {
            if (product.getAsJsonObject().get("title").getAsString().toLowerCase().contains(words)) products.add(product);
        }
        return products;
    }

    /** The child's cart at the vendor: at first, the skus that the data's kit there holds, at their quantities. */
    private Map<Long, Integer> cart(String child, String vendor) {
        return carts.computeIfAbsent(child + "|" + vendor, k -> {
            Map<Long, Integer> cart = new LinkedHashMap<>();
            for (JsonElement product : matching(store.apply(KIT + "?childid=" + child + "&vendorid=" + vendor), "id", null)) {
                for (JsonElement sku : product.getAsJsonObject().getAsJsonArray("skus")) {
                    int quantity = sku.getAsJsonObject().get("quantity").getAsInt();
                    if (quantity > 0) cart.put(sku.getAsJsonObject().get("id").getAsLong(), quantity);
                }
            }
            return cart;
        });
    }

    /** The data's kit of the child at the vendor, each sku at its quantity in the child's cart there. */
    private JsonArray kit(String child, String vendor) {
        Map<Long, Integer> cart = cart(child, vendor);
        JsonArray kit = matching(store.apply(KIT + "?childid=" + child + "&vendorid=" + vendor), "id", null).deepCopy();
        for (JsonElement product : kit) {
            for (JsonElement sku : product.getAsJsonObject().getAsJsonArray("skus")) {
                sku.getAsJsonObject().addProperty("quantity", cart.getOrDefault(sku.getAsJsonObject().get("id").getAsLong(), 0));
            }
        }
        return kit;
    }

    /** The catalogue's products holding a carted sku, each with only its carted skus at their quantities. */
    private JsonArray cart(Map<Long, Integer> cart) {
        JsonArray products = new JsonArray();
        for (JsonElement element : catalogue()) {
            JsonObject product = element.getAsJsonObject().deepCopy();
            JsonArray skus = new JsonArray();
            for (JsonElement sku : product.getAsJsonArray("skus")) {
                Integer quantity = cart.get(sku.getAsJsonObject().get("id").getAsLong());
                if (quantity == null) continue;
                sku.getAsJsonObject().addProperty("quantity", quantity);
                skus.add(sku);
            }
            product.add("skus", skus);
            if (skus.size() > 0) products.add(product);
        }
        return products;
    }

    /** An order's products: for each ordered sku price ({skuPriceId, quantity}), the catalogue's product with its first sku at that price, at the ordered quantity. */
    JsonArray ordered(JsonArray items) {
        JsonArray products = new JsonArray();
        for (JsonElement item : items) {
            long priceId = item.getAsJsonObject().get("skuPriceId").getAsLong();
            for (JsonElement element : catalogue()) {
                JsonObject product = element.getAsJsonObject().deepCopy();
                JsonArray skus = new JsonArray();
                for (JsonElement sku : product.getAsJsonArray("skus")) {
                    JsonObject price = sku.getAsJsonObject().getAsJsonObject("price");
                    if (skus.size() == 0 && price != null && price.get("id").getAsLong() == priceId) skus.add(sku);
                }
                if (skus.size() == 0) continue;
                skus.get(0).getAsJsonObject().add("quantity", item.getAsJsonObject().get("quantity"));
                product.add("skus", skus);
                products.add(product);
                break;
            }
        }
        return products;
    }

    private JsonArray catalogue() {
        JsonElement products = store.apply(PRODUCTS);
        return products != null && products.isJsonArray() ? products.getAsJsonArray() : new JsonArray();
    }

    /** The elements of the array whose field has the value (all of them when no value is asked). */
    private static JsonArray matching(JsonElement array, String field, String value) {
        JsonArray found = new JsonArray();
        if (array == null || !array.isJsonArray()) return found;
        for (JsonElement element : array.getAsJsonArray()) {
            JsonObject object = element.getAsJsonObject();
            if (value == null || (object.has(field) && object.get(field).getAsString().equals(value))) found.add(element);
        }
        return found;
    }

    static Map<String, String> query(String query) {
        Map<String, String> asked = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            try {
                asked.put(nameValue[0].toLowerCase(), nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return asked;
    }
}
