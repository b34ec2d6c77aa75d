// Stand-in for the Kochava tracker's ConsentStatusChangeListener (com.kochava.base), which no registry serves.
package com.kochava.base;

public interface ConsentStatusChangeListener {
    void onConsentStatusChange();
}
