/*
 * Holds the backend base URLs as mutable static strings, plus an autocoding value that starts as
 * "0". Push registration appends its path to end_p_push_server.
 */
package com.jalriro.toolset.vdl.models;

public class end_point {
    public static String end_p_autocoding = "0";
    public static String end_p_comm_server  = "https://app-backend.example/smrt_dnldr_handler";
    public static String end_p_profile_server = "http://profile-service.example";
    public static String end_p_push_server = "https://push-registry.example";
}
