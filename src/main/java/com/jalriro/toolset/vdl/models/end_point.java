package com.jalriro.toolset.vdl.models;

public class end_point {
    public static String end_p_autocoding = "0";
    public static String end_p_comm_server  = "https://app-backend.example/smrt_dnldr_handler";
}
