package cn.aldevia.sdk.task;

/**
 * Task settings of the SDK: the executor that runs the tasks.
 */
public class TaskConfig {

    private static final TaskConfig DEFAULT = new TaskConfig(new TaskExecutor());

    private final TaskExecutor mTaskExecutor;

    private TaskConfig(TaskExecutor executor) {
        mTaskExecutor = executor;
    }

    /** The shared default: every call returns the same config and executor. */
    public static TaskConfig defaultConfig() {
        return DEFAULT;
    }

    public TaskExecutor getTaskExecutor() {
        return mTaskExecutor;
    }
}
