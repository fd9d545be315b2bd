package com.draletro.mesh.smart.bean;

import java.io.Serializable;

/**
 * Result of a version check. MainActivity keeps a field of this type but no code fills or reads
 * it; the update check itself works on {@link UpgradeBean}.
 */
public class CheckVer implements Serializable {
}
