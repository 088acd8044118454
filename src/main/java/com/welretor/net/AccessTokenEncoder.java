package com.welretor.net;

import com.welretor.util.StringUtils;

/**
 * Encodes the stored access token for the request header as DefaultPartsEncoder does. With no
 * token stored it gives an empty value, so HttpClient refuses the call itself (401) instead of
 * sending the digest of nothing.
 */
public class AccessTokenEncoder extends DefaultPartsEncoder {
    @Override
    public String encodeParts(String... parts) {
        for (String part : parts) {
            // A single empty part, such as a missing token, makes the whole value empty. With no
            // parts at all, encoding is left to DefaultPartsEncoder.
            if (StringUtils.isEmpty(part)) {
                return "";
            }
        }
        return super.encodeParts(parts);
    }
}
