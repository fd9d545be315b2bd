/*
 * Holds a request that asks for tickets for a list of sub-devices, built through a fluent Builder
 * whose values the private constructor copies into public fields. The constructor also derives
 * deviceInfoCount from the list size and sets packetLen to the summed item lengths plus a fixed 8
 * bytes, so the builder's list must be final before build is called. The no-argument constructor
 * leaves every field at its default, with no length computed.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class GetSubDeviceTicketRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte ticketType;
    public byte deviceInfoCount;
    public List<CategoryDeviceInfo> deviceInfo;

    private GetSubDeviceTicketRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.ticketType = builder.ticketType;
        this.deviceInfo = builder.mDeviceInfo;
        // A null list gives a count of zero; the count is a single byte, so a list longer than 255
        // items wraps it.
        this.deviceInfoCount = (byte)(deviceInfo != null? deviceInfo.size() : 0);
        int len = 0;
        // Masking with 0xFF reads the count as unsigned, so a list of 200 items loops 200 times
        // rather than using a negative bound.
        for (int i = 0; deviceInfo != null && i < (deviceInfoCount & 0xFF); i++) {
            len += deviceInfo.get(i).getPacketLen();
        }
        // Example: two items of length 10 and 12 give 22, plus 8, so packetLen is 30.
        len += (4 + 4);
        this.packetLen = (short) len;
    }

    public GetSubDeviceTicketRequestPacket() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<GetSubDeviceTicketRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private byte ticketType;
        public List<CategoryDeviceInfo> mDeviceInfo;

        private Builder() {
        }

        public Builder setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setMsgId(short msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setTicketType(byte ticketType) {
            this.ticketType = ticketType;
            return this;
        }

        public Builder setDeviceInfo(List<CategoryDeviceInfo> mDeviceInfo) {
            this.mDeviceInfo = mDeviceInfo;
            return this;
        }

        @Override
        public GetSubDeviceTicketRequestPacket build() {
            return new GetSubDeviceTicketRequestPacket(this);
        }
    }
}
