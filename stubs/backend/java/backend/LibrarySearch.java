// The backend stand-in's library search: GET /api/library/books?SearchString=&page= answers, on the first page, the books
// of the library's catalogue (the "itemses" at /api/library/books) whose title or author holds the search string; a later
// page has none.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Function;

class LibrarySearch {
    static final String BOOKS = "/api/library/books";

    static boolean answers(String method, String path, String query) {
        return method.equals("GET") && path.equals(BOOKS) && StoreBook.query(query).containsKey("searchstring");
    }

    static JsonElement answer(Function<String, JsonElement> store, String query) {
        Map<String, String> asked = StoreBook.query(query);
        String words = asked.get("searchstring").toLowerCase();
        JsonArray found = new JsonArray();
        JsonElement books = store.apply(BOOKS);
        if (books != null && books.isJsonObject() && asked.getOrDefault("page", "1").equals("1")) for (JsonElement book : books.getAsJsonObject().getAsJsonArray("itemses")) {
            JsonObject item = book.getAsJsonObject();
            if (item.get("title").getAsString().toLowerCase().contains(words) || item.get("author").getAsString().toLowerCase().contains(words)) found.add(book);
        }
        JsonObject answer = new JsonObject();
        answer.add("itemses", found);
        return answer;
    }
}
