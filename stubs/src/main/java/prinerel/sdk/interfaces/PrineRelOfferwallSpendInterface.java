// Stand-in for the PrineRel ad SDK's PrineRelOfferwallSpendInterface (prinerel.sdk.interfaces), the adapters' host, which is not published.
package prinerel.sdk.interfaces;

import prinerel.sdk.listener.PrineRelVirtualCurrencyListener;

public interface PrineRelOfferwallSpendInterface {
    void spendVirtualCurrency(PrineRelVirtualCurrencyListener listener);
}
