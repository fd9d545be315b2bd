/*
 * Wraps an SDK error code together with the caller's raw code and an optional cause; codes that
 * XLinkErrorCodeHelper does not recognise are replaced by a catch-all code while the raw value
 * stays readable, and names and descriptions are looked up from the helper on demand. As a direct
 * Throwable subclass it is checked and must be caught or declared.
 */
package cn.aldevia.sdk.core;

import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.error.XLinkErrorDesc;

/**
 * 异常信息
 */
public class XLinkCoreException extends Throwable{

    // 异常码
    private final int mErrorCode;
    // 原异常码
    private int mSourceErrorCode = -1;
    // 原异常
    private final Throwable mSrcThrowable;

    public XLinkCoreException(int errorCode) {
        this(null, errorCode, null);
    }

    public XLinkCoreException(String msg, int errorCode, Throwable srcThrowable) {
        super(msg);
        // Always records the caller's code, even when it is replaced below, and every constructor
        // reaches this line, so the -1 field default is never seen.
        mSourceErrorCode = errorCode;
        mSrcThrowable = srcThrowable;
        if (XLinkErrorCodeHelper.containsErrorCode(errorCode)) {
            mErrorCode = errorCode;
        } else {
            // 未知异常码
            mErrorCode = 400101;
        }
    }

    public XLinkCoreException(String msg, int errorCode) {
        this(msg, errorCode, null);
    }

    /**
     * 设置原异常码
     * @param errorCode 异常码
     */
    public void setSourceErrorCode(int errorCode) {
        mSourceErrorCode = errorCode;
    }


    public Throwable getSrcThrowable() {
        return mSrcThrowable;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getRetCode() {
        // Keeps the last two decimal digits, e.g. the fallback 400101 gives 400101 % 100 = 1.
        return mErrorCode % 100;
    }

    public int getValue() {
        return getErrorCode();
    }

    public int getSourceErrorCode() {
        return mSourceErrorCode;
    }

    public XLinkErrorDesc getErrorDesc() {
        return XLinkErrorCodeHelper.getErrorCodeDesc(mErrorCode);
    }

    public String getErrorName() {
        return XLinkErrorCodeHelper.getErrorCodeName(mErrorCode);
    }

    public String getErrorDescStr() {
        return XLinkErrorCodeHelper.getErrorCodeDescStr(mErrorCode);
    }

    @Override
    public String toString() {
        XLinkErrorDesc desc = XLinkErrorCodeHelper.getErrorCodeDesc(mErrorCode);
        // Builds JSON-shaped text by concatenation; a null message is printed as the word null
        // inside the quotes.
        String sb = "{" +
                "\"errorCode\":" + mErrorCode +
                ",\"errorName\":\"" + desc.mErrorName +
                "\",\"errorDesc\":\"" + desc.mErrorDesc +
                "\",\"msg\":\"" + getMessage() +
                "\",\"sourceErrorCode\":" + mSourceErrorCode +
                ",\"srcThrowable:\":\"" + mSrcThrowable +
                "\"}";
        return sb;
    }
}
