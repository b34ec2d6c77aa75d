// Stand-in for the PrineRel ad SDK's PrineRelInitializationListener (prinerel.sdk.listener), the adapters' host, which is not published.
package prinerel.sdk.listener;

public interface PrineRelInitializationListener {
    void onInitialized();

    void onError(String errorData);
}
