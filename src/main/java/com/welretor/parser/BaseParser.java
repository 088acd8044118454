package com.welretor.parser;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Base of the parsers that turn a server JSON document into entities and store them. A subclass
 * says how to parse and how to save; the document may come as a string or as a downloaded file.
 */
public abstract class BaseParser<T> {

    /**
     * The result of parse goes straight to save.
     */
    public abstract List<T> parse(String json) throws JSONException;

    public abstract void save(List<T> list) throws JSONException;

    public void parseAndSave(String json) throws JSONException {
        save(parse(json));
    }

    /**
     * Reads the whole file as UTF-8 and parses and saves its content. A file that cannot be read
     * saves nothing.
     */
    public void load(String filePath) throws JSONException {
        // Read errors are printed and swallowed, but parse and save errors still propagate as
        // JSONException.
        String json;
        try {
            json = readFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        parseAndSave(json);
    }

    private static String readFile(String filePath) throws IOException {
        InputStream in = new FileInputStream(filePath);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is buffered before decoding, so a multi-byte UTF-8 character split
            // across two reads is still decoded intact.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
