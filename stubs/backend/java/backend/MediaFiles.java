// The backend stand-in's files: a GET whose path names a file under stubs/backend/files/ (or the folder in the
// property schooldiary.backend.files) answers that file's bytes, as the school's media and report hosts do (exam
// report PDFs, notice and message attachments), and the files the app uploaded (a notice's, a daycare photo: kept in
// memory by their path). A multipart form (a notice's video) is read as the notice it posts (form).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MediaFiles {

    /** Keeps a sent file's bytes (Base64; none where the stream is null) under its path, and answers its address on the media host. */
    static String keep(Map<String, byte[]> files, String path, JsonElement stream) {
        if (stream != null && !stream.isJsonNull()) files.put(path, Base64.getMimeDecoder().decode(stream.getAsString()));
        return "https://media.diary.example" + path;
    }

    /** Sends the file that the GET names (one uploaded, kept by its path, or one of the folder), if there is one; false where there is none. */
    static boolean serve(HttpExchange exchange, Map<String, byte[]> uploaded) throws IOException {
        File folder = new File(System.getProperty("schooldiary.backend.files", "stubs/backend/files"));
        File file = new File(folder, exchange.getRequestURI().getPath());
        byte[] bytes = uploaded.get(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("GET") || bytes == null && !file.isFile()) return false;
        if (bytes == null) bytes = Files.readAllBytes(file.toPath());
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    /**
     * A multipart form (the boundary given) as a posted notice: its JSON part (channelData) with each file part as an
     * attachment (fileName, mimeType, stream: the bytes in Base64), as the app posts a notice's files.
     */
    static JsonObject form(byte[] raw, String boundary) {
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        JsonObject notice = new JsonObject();
        JsonArray attachments = new JsonArray();
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type: *(\\S+)").matcher(headers);
            if (fileName.find()) {
                JsonObject attachment = new JsonObject();
                attachment.addProperty("fileName", fileName.group(1));
                attachment.addProperty("mimeType", type.find() ? type.group(1) : "application/octet-stream");
                attachment.addProperty("stream", Base64.getEncoder().encodeToString(content));
                attachments.add(attachment);
            } else {
                notice = new JsonParser().parse(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        notice.add("attachments", attachments);
        return notice;
    }
}
