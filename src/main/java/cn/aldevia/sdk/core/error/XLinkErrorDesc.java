/*
 * Immutable pair of an error name and its readable description, created only inside this package.
 */
package cn.aldevia.sdk.core.error;

/**
 * 错误名称与错误描述
 */
public final class XLinkErrorDesc {

    public final String mErrorName;

    public final String mErrorDesc;

    XLinkErrorDesc(String name, String desc) {
        mErrorName = name;
        mErrorDesc = desc;
    }
}
