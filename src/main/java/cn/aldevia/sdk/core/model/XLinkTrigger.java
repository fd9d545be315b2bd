/*
 * Describes one linkage trigger: an id, a name, an enable flag, opaque extra bytes, and the lists
 * of conditions and actions it holds. The lists start empty, but the full constructor and the
 * setters may set them to null. For that reason addCondition, addAction and the checkIf methods
 * recreate them when needed. clone deep-copies the bytes and each list entry, while update adopts
 * another trigger's fields, optionally through clone. equals and hashCode use only the id.
 */
package cn.aldevia.sdk.core.model;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 联动模型节点描述
 */
public class XLinkTrigger implements XLinkTransmittable<XLinkTrigger> {
    public static final byte TRIGGER_TYPE_NO_LINKAGE = 0; // 非联动
    public static final byte TRIGGER_TYPE_AUTO_LINKAGE = 1; // 自动联动

    /**
     * 数据模型ID
     */
    private int mId = 0;
    /**
     * 触发器名称
     */
    private String mName = "";
    /**
     * 触发器条件集合和操作集合
     */
    private List<XLinkTriggerCondition> mConditions = new ArrayList<>();
    private List<XLinkTriggerAction> mActions = new ArrayList<>();
    /**
     * 使能开关
     */
    private boolean mEnable;
    /**
     * 触发器特殊标记数据
     */
    private byte[] mExtendData;

    public XLinkTrigger(){
    }

    public XLinkTrigger(int id, boolean enable, String name, byte[] extendData) {
        mId = id;
        mEnable = enable;
        mName = name;
        mExtendData = extendData;
    }

    /**
     * The lists are stored as given, not copied, so later edits the caller makes to them show in
     * this trigger.
     */
    public XLinkTrigger(int id, boolean enable, String name, byte[] extendData,
                        List<XLinkTriggerCondition> conditions, List<XLinkTriggerAction> actions) {
        mId = id;
        mEnable = enable;
        mName = name;
        mExtendData = extendData;
        mConditions = conditions;
        mActions = actions;
    }

    /**
     * 获取构造 Trigger 的 Builder
     * @deprecated
     */
    @Deprecated
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * This constructor never sets the id, so a built trigger keeps mId at 0. The builder's lists
     * are adopted by reference.
     */
    private XLinkTrigger(Builder builder) {
        setEnable(builder.mEnable);
        setName(builder.mName);
        setExtendData(builder.mExtendData);
        setConditions(builder.mConditions);
        setActions(builder.mActions);
    }

    /**
     * The list is created on demand because setActions or the constructors may have left it null.
     */
    public XLinkTrigger addAction(@NotNull XLinkTriggerAction action){
        if (mActions == null) {
            mActions = new ArrayList<>();
        }
        mActions.add(action);
        return this;
    }

    public XLinkTrigger addCondition(@NotNull XLinkTriggerCondition condition) {
        if (mConditions == null) {
            mConditions = new ArrayList<>();
        }
        mConditions.add(condition);
        return this;
    }

    public XLinkTrigger setConditions(List<XLinkTriggerCondition> conditions){
        mConditions = conditions;
        return this;
    }

    public XLinkTrigger setActions(List<XLinkTriggerAction> actions){
        mActions = actions;
        return this;
    }

    public XLinkTrigger setName(String name) {
        mName = name;
        return this;
    }

    public XLinkTrigger setExtendData(byte[] extendData) {
        mExtendData = extendData;
        return this;
    }

    public XLinkTrigger setId(int id){
        mId = id;
        return this;
    }

    public XLinkTrigger setEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    public List<XLinkTriggerCondition> getConditions() {
        return mConditions;
    }

    public List<XLinkTriggerAction> getActions() {
        return mActions;
    }

    public String getName() {
        return mName;
    }

    public byte[] getExtendData() {
        return mExtendData;
    }

    public int getId() {
        return mId;
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * Returns true whenever the list exists. If it is null and initIfNullMark is true, an empty
     * list is installed and true is returned, so false comes only for a null list with no init
     * requested.
     */
    public boolean checkIfActionsExist(boolean initIfNullMark){
        if (mActions != null) {
            return true;
        } else if (!initIfNullMark) {
            return false;
        }
        mActions = new ArrayList<>();
        return true;
    }

    public boolean checkIfConditionsExist(boolean initIfNullMark){
        if (mConditions != null) {
            return true;
        } else if (!initIfNullMark) {
            return false;
        }
        mConditions = new ArrayList<>();
        return true;
    }

    @Override
    public boolean update(XLinkTrigger update, boolean clone) {
        if (update == null) {
            return false;
        }

        // Cloning first gives this trigger its own lists, items and byte array. Without it, all of
        // these are shared with update.
        if (clone){
            update = update.clone();
        }

        mId = update.mId;
        mName = update.mName;
        mExtendData = update.mExtendData;
        mEnable = update.mEnable;
        mConditions = update.mConditions;
        mActions = update.mActions;
        return true;
    }

    @NotNull
    @Override
    public XLinkTrigger clone() {
        // Starting from the no-arg constructor means the lists begin as new empty ArrayLists. A
        // null or empty source list therefore becomes an empty list in the copy, not null.
        XLinkTrigger trigger = new XLinkTrigger();
        trigger.mId = mId;
        trigger.mEnable = mEnable;
        trigger.mName = mName;
        if (mExtendData != null) {
            // copyOf gives the copy an independent array of the same length.
            trigger.mExtendData = Arrays.copyOf(mExtendData, mExtendData.length);
        }
        if (mActions != null && mActions.size() > 0) {
            List<XLinkTriggerAction> result = new ArrayList<>(mActions.size());
            // Null items are dropped, so an action list of [a, null, b] clones to copies of a and
            // b only.
            for (XLinkTriggerAction item : mActions) {
                if (item != null) {
                    result.add((XLinkTriggerAction) item.clone());
                }
            }
            trigger.mActions = result;
        }
        if (mConditions != null && mConditions.size() > 0) {
            List<XLinkTriggerCondition> result = new ArrayList<>(mConditions.size());
            for (XLinkTriggerCondition item : mConditions) {
                if (item != null) {
                    result.add((XLinkTriggerCondition) item.clone());
                }
            }
            trigger.mConditions = result;
        }
        return trigger;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // instanceof also accepts subclasses and rejects null; the id is the only field compared.
        if (!(o instanceof XLinkTrigger)){
            return false;
        }

        XLinkTrigger that = (XLinkTrigger) o;
        return mId == that.mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when mExtendData is null; the lists are guarded by hand in
        // the same way.
        return "XLinkTrigger{" +
                "mId=" + mId +
                ", mEnable=" + mEnable +
                ", mName=" + mName +
                ", mExtendData=" + Arrays.toString(mExtendData) +
                ", mConditions=" + (mConditions != null ? Arrays.toString(mConditions.toArray()) : null) +
                ", mActions=" + (mActions != null ? Arrays.toString(mActions.toArray()) : null) +
                '}';
    }

    /**
     * 用于比较方便的构造 Trigger 对象
     * @deprecated
     */
    @Deprecated
    public static final class Builder {
        /**
         * The builder's enable flag defaults to false and its lists start empty, so build gives
         * non-null lists unless the setters passed null.
         */
        private boolean mEnable;
        private String mName;
        private byte[] mExtendData;
        private List<XLinkTriggerCondition> mConditions = new ArrayList<>();
        private List<XLinkTriggerAction> mActions = new ArrayList<>();

        private Builder() {
        }

        public Builder setEnable(boolean enable) {
            this.mEnable = enable;
            return this;
        }
        public Builder setName(String name) {
            this.mName = name;
            return this;
        }
        public Builder setExtendData(byte[] extendData) {
            this.mExtendData = extendData;
            return this;
        }
        public Builder setConditions(List<XLinkTriggerCondition> conditions) {
            this.mConditions = conditions;
            return this;
        }
        public Builder setActions(List<XLinkTriggerAction> actions) {
            this.mActions = actions;
            return this;
        }
        public XLinkTrigger build() {
            return new XLinkTrigger(this);
        }
    }
}
