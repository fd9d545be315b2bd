/*
 * Single shared instance that forwards each ProtocolInterceptor call to an interceptor set by init
 * and cleared by deinit. Each method copies the field into a local before checking it, so a deinit
 * between the null check and the call cannot turn the call into a NullPointerException. With no
 * interceptor it returns fixed fallbacks: zero topics, version 0, unsupported, null topic
 * collections and a placeholder version name.
 */
package cn.aldevia.sdk.core.protocol;

import java.util.Collection;
import java.util.Map;

public class ProtocolManager implements ProtocolInterceptor {
    /**
     * Holder idiom: the JVM creates the instance when Holder is first initialized, on the first
     * getInstance call, and class initialization locking makes sure only one is built.
     */
    private static final class Holder {
        private static final ProtocolManager instance = new ProtocolManager();
    }

    public static ProtocolManager getInstance() {
        return Holder.instance;
    }

    private ProtocolInterceptor interceptor;

    private ProtocolManager() {
    }

    /**
     * Replaces any earlier interceptor; until this is called every method returns its fallback
     * value.
     */
    public void init(ProtocolInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void deinit() {
        this.interceptor = null;
    }

    @Override
    public int getTopicCountForSessionSubscribed(String sessionId) {
        ProtocolInterceptor interceptor = this.interceptor;
        if (interceptor != null) {
            return interceptor.getTopicCountForSessionSubscribed(sessionId);
        } else {
            return 0;
        }
    }

    @Override
    public byte getProtocolVersion() {
        ProtocolInterceptor interceptor = this.interceptor;
        if (interceptor != null) {
            return interceptor.getProtocolVersion();
        } else {
            // Version 0 is returned when no interceptor is set.
            return 0;
        }
    }

    @Override
    public boolean isSupportedProtocolVersion(byte protocolVersion) {
        ProtocolInterceptor interceptor = this.interceptor;
        if (interceptor != null) {
            return interceptor.isSupportedProtocolVersion(protocolVersion);
        } else {
            return false;
        }
    }

    @Override
    public Collection<String> getPresubscribedSessionTopics(String pid, String mac) {
        ProtocolInterceptor interceptor = this.interceptor;
        if (interceptor != null) {
            return interceptor.getPresubscribedSessionTopics(pid, mac);
        } else {
            // Callers get null rather than an empty collection when no interceptor is set, so they
            // must check before iterating; the map variant below does the same.
            return null;
        }
    }

    @Override
    public Map<Integer, String> getPresubscribedSessionTopicsWithTopicId(String pid, String mac) {
        ProtocolInterceptor interceptor = this.interceptor;
        if (interceptor != null) {
            return interceptor.getPresubscribedSessionTopicsWithTopicId(pid, mac);
        } else {
            return null;
        }
    }

    @Override
    public String getSDKVersion() {
        ProtocolInterceptor interceptor = this.interceptor;
        if (interceptor != null) {
            return interceptor.getSDKVersion();
        } else {
            return "UNCHECKED_VERSION_NAME";
        }
    }
}
