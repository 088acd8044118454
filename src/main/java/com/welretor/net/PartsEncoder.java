/*
 * Contract for turning a variable list of string parts into one encoded string.
 */
package com.welretor.net;

public interface PartsEncoder {

    String encodeParts(String... parts);

}
