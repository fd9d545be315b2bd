/*
 * Extends XDevice with the SDK's internal connection bookkeeping: a bitmask of requested
 * connection policies, separate cloud and local states, and callback slots. The cloud state is
 * derived rather than set directly. setIsOnline and setCloudSessionState both recompute it,
 * copying the cloud session state while the device is online and forcing DISCONNECTED otherwise.
 * isConnected is true when either the cloud or the local state is CONNECTED.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.v5.model.XDevice;

/**
 * 对device 额外的控制信息
 */
 class XLinkInnerDevice extends XDevice{

   /**
    * Bitmask of XLinkConnectPolicy masks; 0 means no policy has been requested.
    */
   protected int mConnectPolicyState = 0;
    protected byte[] mTicketForPairing;

    GetTicketCloudCallback mTicketCallback;
    PairDeviceCallback mPairingCallback;
    LocalOpenSessionCallback mOpenCallback;
    LocalCloseSessionCallback mCloseCallback;
    CloudOpenSessionCallback mCloudOpenCallback;
    CloudCloseSessionCallback mCloudCloseCallback;
    // 单单表示云端链接状态
    private XDevice.State mCloudState = XDevice.State.DISCONNECTED;
    // 单单表示局域网链接状态
    private XDevice.State mLocalState = XDevice.State.DISCONNECTED;
    /**
     * Last known cloud session state; it becomes the cloud state only while the device is online.
     */
    private XDevice.State mCloudSessionState = XDevice.State.DISCONNECTED;

    public static final int SESSION_STATE_PENDING_OPEN  = 1;
    public static final int SESSOIN_STATE_PENDING_CLOSE = 2;

    private boolean mIsDeviceOnline = false;


     public XLinkInnerDevice(XDevice device){
         // Merges the given device in two steps through inherited methods, core data first and
         // then XDevice data.
         mergeWithCoreDevice(device);
         mergeXDevice(device);
     }

     protected void innerMergeXDevice(XDevice device){
         mergeXDevice(device);
     }

     protected XLinkConnectPolicy getConnectedPolicy(int connectedPolicyState){
         // Matches exact mask values only, so a state holding any other bit combination maps to
         // NONE.
         if(connectedPolicyState == XLinkConnectPolicy.ALL.getMask()){
             return XLinkConnectPolicy.ALL;
         }else if(connectedPolicyState == XLinkConnectPolicy.CLOUD_ONLY.getMask()){
             return XLinkConnectPolicy.CLOUD_ONLY;
         }else if(connectedPolicyState == XLinkConnectPolicy.LOCAL_ONLY.getMask()){
             return XLinkConnectPolicy.LOCAL_ONLY;
         }else{
             return XLinkConnectPolicy.NONE;
         }
     }

    protected int getConnectedPolicyState(){
        return mConnectPolicyState;
    }

     protected void addConnectedPolicy(XLinkConnectPolicy needsChangePolicy){
         // NONE is ignored, so adding it never changes the mask.
         if(needsChangePolicy == XLinkConnectPolicy.NONE){
             return;
         }
         // OR keeps the existing bits, e.g. adding CLOUD_ONLY to a mask that holds LOCAL_ONLY
         // leaves both requested.
         mConnectPolicyState   = mConnectPolicyState | needsChangePolicy.getMask();
     }

    protected void removeConnectedPolicy(XLinkConnectPolicy needsChangePolicy) {
        // Clears only the given policy's bits and leaves the rest as they are.
        mConnectPolicyState = mConnectPolicyState & (~needsChangePolicy.getMask());
    }

    protected void changedConnectedPolicy(XLinkConnectPolicy needsChangePolicy){
        // Replaces the whole mask, unlike add and remove.
        mConnectPolicyState = needsChangePolicy.getMask();
    }

      protected boolean isRequestCloudConnection(){
        // True when any bit of CLOUD_ONLY's mask is set, whatever other bits are also present.
        return  (mConnectPolicyState & (XLinkConnectPolicy.CLOUD_ONLY.getMask())) > 0;
    }

    protected boolean isRequestLocalConnection(){
        return (mConnectPolicyState & XLinkConnectPolicy.LOCAL_ONLY.getMask()) > 0;
    }

    protected void setIsOnline(boolean isOnline){
         mIsDeviceOnline = isOnline;
         // Recomputes the cloud state, so going offline drops it to DISCONNECTED at once.
         updateCloudState();
    }

    protected boolean isOnline(){
         return  mIsDeviceOnline;
    }

    protected void setCloudSessionState(XDevice.State state){
        mCloudSessionState = state;
        updateCloudState();
    }

     protected void setLocalState(XDevice.State state){
         // The local state is stored directly, with no online check.
         mLocalState = state;
    }


    protected XDevice.State getCloudState() {
        return mCloudState;
    }

    protected XDevice.State getLocalState() {
        return mLocalState;
    }

    protected XDevice.State getCloudSessionState(){
        return mCloudSessionState;
    }

    protected boolean isCloudSessionOpened(){

        return  mCloudSessionState == XDevice.State.CONNECTED;
    }

    protected boolean isCloudConnected(){

        return mCloudState == XDevice.State.CONNECTED;
    }

 protected boolean isLocalConnected() {
        return mLocalState == XDevice.State.CONNECTED;
    }

    protected boolean isConnected(){

         return isCloudConnected() || isLocalConnected();
    }

    protected String getStateDesc(){
        StringBuilder sb = new StringBuilder();
        sb.append(" --> [LOCAL]=").append(mLocalState);
        sb.append("|[CLOUD]=").append(mCloudState);
        // The FINAL value comes from the inherited getConnectionState.
        sb.append("|[FINAL]=").append(getConnectionState());
        return  sb.toString();
    }

    @Override
    protected XDevice getDeviceHolder() {
        return  this;
    }

    // 云端状态只有在设备在线时才跟随云端会话状态
    private synchronized void updateCloudState() {
        // For example, a cloud session that is CONNECTED while the device is offline keeps the
        // cloud state DISCONNECTED; a later setIsOnline(true) copies CONNECTED in.
        if (mIsDeviceOnline) {
            mCloudState = mCloudSessionState;
        } else {
            mCloudState = XDevice.State.DISCONNECTED;
        }
    }

}
