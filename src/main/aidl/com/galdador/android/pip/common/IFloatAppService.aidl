package com.galdador.android.pip.common;

import com.galdador.android.pip.common.IFloatAppCallBack;

interface IFloatAppService {
    void openPipWindow();
    void changeFocus(boolean focus);
    void showPipWindow();
    void hidePipWindow();
    void registerCallback(IFloatAppCallBack cb);
    void unregisterCallback(IFloatAppCallBack cb);
}
