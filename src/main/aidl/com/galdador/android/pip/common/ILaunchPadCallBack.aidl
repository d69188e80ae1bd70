package com.galdador.android.pip.common;

interface ILaunchPadCallBack {
}
