package cn.aldevia.sdk.v5.manager;

/**
 * Value type of XLinkDeviceManager's ticket map (device id to ticket). Nothing fills the map yet,
 * so the type carries no fields.
 */
public class TicketInfo {
}
