/*
 * Concatenates the parts in order and hashes the joined string with DigestUtils.md5HexOfBase64.
 */
package com.welretor.net;

import com.welretor.util.DigestUtils;

public class DefaultPartsEncoder implements PartsEncoder {
    @Override
    public String encodeParts(String... parts) {

        StringBuffer sb = new StringBuffer();

        // With no separator, ("ab","c") and ("a","bc") produce the same encoding.
        for (String part : parts)
            sb.append(part);

        return DigestUtils.md5HexOfBase64(sb.toString());
    }
}
