// The backend stand-in's files: a GET whose path names a file under stubs/backend/files/ (or the folder in the
// property schooldiary.backend.files) answers that file's bytes, as the school's media and report hosts do (exam
// report PDFs, notice and message attachments); so does one of the files the app uploaded, kept by their path.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;

class MediaFiles {

    /** Sends the file that the GET names, if there is one (an uploaded one, else in the folder); false where there is none. */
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
}
