/*
 * Supplies a converter that hands back the raw response text unchanged, typed as Object, and
 * ignores the runnable and response metadata.
 */
package cn.aldevia.sdk.common.http.def;

import cn.aldevia.sdk.common.http.HttpConvertable;
import cn.aldevia.sdk.common.http.HttpResponse;
import cn.aldevia.sdk.common.http.HttpRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * 默认的转换器, 直接返回响应的字符串
 */
@SuppressWarnings("unused")
public class ObjectConverter implements HttpConvertable<Object> {

    @Override
    public Object onResponseConvert(@NotNull HttpRunnable httpRun, @NotNull HttpResponse response, @NotNull String result) {
        return result;
    }
}
