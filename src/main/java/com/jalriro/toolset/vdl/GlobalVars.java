package com.jalriro.toolset.vdl;

public class GlobalVars {
    // The helpers URL-encode these, so each starts empty rather than null.
    public static String dev_uid = "";
    public static String app_version = "";
    public static String currentPhoneNumber = "";
    public static String device_ime = "";
    public static String device_imsi = "";
    public static String device_netmac = "";
    public static String device_name = "";
}
