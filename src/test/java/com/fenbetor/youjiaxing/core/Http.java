/*
 * Makes plain HTTP GET calls to the app's server from outside the app, so that tests can change
 * server state or fetch expected values, and reads a whole stream into one string.
 */
package com.fenbetor.youjiaxing.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import cn.com.renvetra.net.config.UrlConstant;

/** Plain HTTP calls to the app's server, as made outside the app (the in-app pages, another device). */
final class Http {

    private Http() {
    }

    static JsonObject get(String path) {
        try {
            // The path is appended to the current ROOT_URL, so a test that has redirected ROOT_URL
            // redirects these calls too.
            HttpURLConnection http = (HttpURLConnection) new URL(UrlConstant.ROOT_URL + path).openConnection();
            try (InputStream in = http.getInputStream()) {
                // The body must be a JSON object; an array or a bare value makes getAsJsonObject
                // throw.
                return JsonParser.parseString(read(in)).getAsJsonObject();
            }
        } catch (IOException e) {
            // Any I/O failure, including an error status that makes getInputStream throw, fails
            // the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next returns the whole stream as
        // one token; an empty stream makes next throw NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
