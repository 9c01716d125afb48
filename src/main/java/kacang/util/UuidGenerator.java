package kacang.util;

import java.util.UUID;

/**
 * Gives unique ids of 32 hex digits, which fit the 35-character id columns.
 */
public final class UuidGenerator {
    private static final UuidGenerator instance = new UuidGenerator();

    public static UuidGenerator getInstance() {
        return instance;
    }

    private UuidGenerator() {}

    public String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
