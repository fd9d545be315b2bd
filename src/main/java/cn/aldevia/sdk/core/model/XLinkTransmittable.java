/*
 * Contract for models that can be copied in place from another instance and can produce their own
 * copy.
 */
package cn.aldevia.sdk.core.model;

import java.io.Serializable;

public interface XLinkTransmittable<T> extends Cloneable, Serializable {
    boolean update(T updated, boolean clone);
    T clone();
}
