package cn.aldevia.sdk.v5.manager;

/**
 * Which connections of a device were requested. Each policy is a bit mask; ALL is LOCAL_ONLY |
 * CLOUD_ONLY.
 */
enum XLinkConnectPolicy {
    NONE(0),
    LOCAL_ONLY(1),
    CLOUD_ONLY(2),
    ALL(3);

    private final int mMask;

    XLinkConnectPolicy(int mask) {
        mMask = mask;
    }

    public int getMask() {
        return mMask;
    }
}
