// Stand-in for the SmartLink SDK's OnSmartLinkListener: hears how a Wi-Fi module pairing goes.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
