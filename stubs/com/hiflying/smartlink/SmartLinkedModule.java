// Stand-in for the SmartLink SDK's SmartLinkedModule: a Wi-Fi module that joined the network.
package com.hiflying.smartlink;

public final class SmartLinkedModule {

    private final String mMac;
    private final String mIp;

    public SmartLinkedModule(String mac, String ip) {
        mMac = mac;
        mIp = ip;
    }

    public String getMac() {
        return mMac;
    }

    public String getIp() {
        return mIp;
    }
}
