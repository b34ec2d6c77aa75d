// Stand-in for the PrineRel ad SDK's PrineRelBannerResponseItem (prinerel.sdk.base), the adapters' host, which is not published.
package prinerel.sdk.base;

/** One ad zone as the SDK's server gives it: the network, the zone type and the network's id for it. */
public class PrineRelBannerResponseItem {
    public final String AdNetwork;
    public final String ZoneType;
    public final String AdSpaceId;

    public PrineRelBannerResponseItem(String adNetwork, String zoneType, String adSpaceId) {
        AdNetwork = adNetwork;
        ZoneType = zoneType;
        AdSpaceId = adSpaceId;
    }
}
