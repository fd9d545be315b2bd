package cn.aldevia.sdk.v5.module.datapoint;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.task.Task;

/**
 * One call into the core run as a task, so that XLinkSendPolicyTask can start and cancel it:
 * execute makes the call, the core's callback gives the outcome.
 */
final class CoreCallTask<T> extends Task<T> {

    interface Call<T> {
        void run(XLinkCoreSDK.Callback<T> callback);
    }

    private final Call<T> mCall;

    private CoreCallTask(Builder<T> builder) {
        super(builder);
        mCall = builder.call;
    }

    @Override
    public void execute() throws Exception {
        mCall.run(new XLinkCoreSDK.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                setResult(data);
            }

            @Override
            public void onFail(XLinkCoreException exception) {
                setError(exception);
            }
        });
    }

    static <T> Builder<T> newBuilder(Call<T> call) {
        return new Builder<>(call);
    }

    static final class Builder<T> extends Task.Builder<CoreCallTask<T>, Builder<T>, T> {
        private final Call<T> call;

        private Builder(Call<T> call) {
            this.call = call;
        }

        @Override
        public CoreCallTask<T> build() {
            return new CoreCallTask<>(this);
        }
    }
}
