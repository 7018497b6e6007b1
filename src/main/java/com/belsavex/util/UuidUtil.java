/*
 * A new random identifier for stored rows.
 */
package com.belsavex.util;

import java.util.UUID;

public class UuidUtil {

    public static String randomId() {
        return UUID.randomUUID().toString();
    }
}
