// Replacement for hiflying smartlink's OnSmartLinkListener (not served by any registry): written from this app's callers.
package com.hiflying.smartlink;

/**
 * Told, on the main thread, of each module that answers a smart link, of the end of a link that
 * some module answered, and of a link that timed out.
 */
public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
