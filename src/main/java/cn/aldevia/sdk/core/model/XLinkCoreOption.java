package cn.aldevia.sdk.core.model;

/**
 * Options the core is initialised with.
 */
public class XLinkCoreOption {
    public boolean debug;
}
