package com.galdador.android.pip.common;

interface IFloatAppCallBack {
    void closeFloatApp();
}
