// Stand-in for the PrineRel ad SDK's PrineRelVirtualCurrencyListener (prinerel.sdk.listener), the adapters' host, which is not published.
package prinerel.sdk.listener;

public interface PrineRelVirtualCurrencyListener {
    void onSuccess(String network, String currency, int amount);

    void onError(String network, String error);
}
