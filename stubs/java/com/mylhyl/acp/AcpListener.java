// Replacement for Acp's AcpListener (not served by any registry): written from this app's callers.
package com.mylhyl.acp;

import java.util.List;

/**
 * The outcome of Acp.request: every permission granted, or the ones that were not.
 */
public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
