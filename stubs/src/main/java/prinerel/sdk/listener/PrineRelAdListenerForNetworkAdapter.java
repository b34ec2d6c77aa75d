// Stand-in for the PrineRel ad SDK's PrineRelAdListenerForNetworkAdapter (prinerel.sdk.listener), the adapters' host, which is not published.
package prinerel.sdk.listener;

/** An ad's outcomes, from a network to its full-screen adapter and from that adapter to the host. */
public interface PrineRelAdListenerForNetworkAdapter {
    void onReady(String network, int eCPM);

    void onFail(int code);

    void onFailToShow(int code);

    void onDismiss(String network);

    void onComplete(String network);

    void onClicked(String network);
}
