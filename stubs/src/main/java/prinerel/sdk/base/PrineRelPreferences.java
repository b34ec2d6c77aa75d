// Stand-in for the PrineRel ad SDK's PrineRelPreferences (prinerel.sdk.base), the adapters' host, which is not published.
package prinerel.sdk.base;

import java.util.UUID;

public final class PrineRelPreferences {
    private static final PrineRelPreferences instance = new PrineRelPreferences();

    /** Made once, then kept for the life of the process. */
    private final String guid = UUID.randomUUID().toString();

    private PrineRelPreferences() {
    }

    public static PrineRelPreferences getInstance() {
        return instance;
    }

    public String getGUID() {
        return guid;
    }
}
