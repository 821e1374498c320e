/*
 * Receives API outcomes: a result string, a failure message, or an untyped list.
 */
package com.jalriro.toolset.vdl.interfaces;

import java.util.ArrayList;

public interface APICallBack {
    public void onSuccess(String result);
    public void onFail(String msg);
    public void arrayData(ArrayList dd);


}
