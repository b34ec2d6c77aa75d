// Stand-in for the Kochava tracker's AttributionListener (com.kochava.base), which no registry serves.
package com.kochava.base;

public interface AttributionListener {
    void onAttributionReceived(String attribution);
}
