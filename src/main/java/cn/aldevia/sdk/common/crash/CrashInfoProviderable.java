package cn.aldevia.sdk.common.crash;

/**
 * Source of the crash information that XLinkConfig requires once automatic crash dumping is
 * switched on. Nothing in this app reads from it, so it declares no members.
 */
public interface CrashInfoProviderable {
}
