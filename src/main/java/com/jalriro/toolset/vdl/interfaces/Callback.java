/*
 * Single-method listener that receives a response string.
 */
package com.jalriro.toolset.vdl.interfaces;

public interface Callback {

    public void onResponce(String response);
}
