package com.galdador.android.pip.common;

import com.galdador.android.pip.common.ILaunchPadCallBack;

interface ILaunchPadService {
    void registerCallback(ILaunchPadCallBack cb);
    void unregisterCallback(ILaunchPadCallBack cb);
    boolean getLaunchPadVisibility();
    void openPipApplication(String packageName, String serviceName);
    void closePipApplication(String packageName, String serviceName);
}
