/*
 * POSTs a text body to the given URI and returns the response body as a String. On any exception
 * it returns the exception's text instead, so callers get a String either way and must tell the
 * two apart by content.
 */
package com.example.vdlo.smbrow;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class workWith1c {
    //POST в HTTP-сервис 1С, ответ - тело ответа; при ошибке связи - текст ошибки
    public static String post(String uri, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The header declares UTF-8, matching how the body bytes are encoded on the next
            // lines.
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // Closing the output stream completes the request body before the response is read.
            out.close();
            // HttpURLConnection throws an IOException here for an HTTP error status such as 404,
            // so those replies end up in the catch block rather than being returned.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // Decoding the whole buffer at once keeps multibyte UTF-8 characters intact even when
            // they are split across chunks.
            return answer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Exception.toString gives the class name followed by the message, for example
            // "java.net.ConnectException: ...".
            return e.toString();
        }
    }
}
