/*
 * Holds a user profile as public String fields that all start out empty. The no-argument
 * constructor leaves every field empty. The one-argument JSON constructor fills only autoCoding,
 * while the two-argument one copies each field from the JSON key of the same name. Being
 * Serializable, an instance can be written out as a whole object.
 */
package com.jalriro.toolset.vdl.models;

import java.io.Serializable;

import org.json.JSONObject;

public class Live_User implements Serializable {

    public String autoCoding        = "";
    public String name              = "";
    public String nickname          = "";
    public String email             = "";
    public String phone             = "";
    public String country           = "";
    public String gender            = "";
    public String currentstatus     = "";
    public String devuid            = "";
    public String registerdip       = "";
    public String creationdate      = "";
    public String avatarimg         = "";
    public String language          = "";
    public String autotranlatoroption = "";
    public String isApproved        = "";
    public String lastseen          = "";
    public String quickstatus       = "";
    public String address           = "";
    public String job               = "";
    public String fb_acc            = "";
    public String twt_acc           = "";
    public String wbst              = "";
    public String oth_mobl          = "";

    /**
     * Reassigns the same empty strings the field initializers already set, so the result is
     * identical either way.
     */
    public Live_User(){
        autoCoding        = "";
        name              = "";
        nickname          = "";
        email             = "";
        phone             = "";
        country           = "";
        gender            = "";
        currentstatus     = "";
        devuid            = "";
        registerdip       = "";
        creationdate      = "";
        avatarimg         = "";
        language          = "";
        autotranlatoroption    = "";
        isApproved        = "";
        lastseen          = "";
        quickstatus      = "";
        address          = "";
        job              = "";
        fb_acc           = "";
        twt_acc          = "";
        wbst             = "";
        oth_mobl         = "";


    }

    /**
     * Sets only autoCoding, and reads it from the key "uuid" rather than "autoCoding". Every other
     * field keeps its empty default.
     */
    public Live_User(JSONObject view ){
        this.autoCoding         = view.optString("uuid");
    }

    /**
     * uploadingUser is never read; it only selects this full-copy overload. optString returns an
     * empty string for a missing key, so a partial JSON object leaves those fields empty rather
     * than null.
     */
    public Live_User(JSONObject view, boolean uploadingUser  ){
    this.autoCoding         = view.optString("autoCoding");
    this.name               = view.optString("name");
    this.nickname           = view.optString("nickname");
    this.email              = view.optString("email");
    this.phone              = view.optString("phone");
    this.country            = view.optString("country");
    this.gender             = view.optString("gender");
    this.currentstatus      = view.optString("currentstatus");
    this.devuid             = view.optString("devuid");
    this.registerdip        = view.optString("registerdip");
    this.creationdate       = view.optString("creationdate");
    this.avatarimg          = view.optString("avatarimg");
    this.language           = view.optString("language");
    this.autotranlatoroption = view.optString("autotranlatoroption");
    this.isApproved         = view.optString("isApproved");

    this.lastseen           = view.optString("lastseen");
    this.quickstatus        =view.optString("quickstatus");
    this.address            = view.optString("address");
    this.job                =view.optString("job");
    this.fb_acc             =view.optString("fb_acc");
    this.twt_acc            =view.optString("twt_acc");
    this.wbst               =view.optString("wbst");
    this.oth_mobl           =view.optString("oth_mobl");

    }
}
