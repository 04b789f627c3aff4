package com.belretia.sdk.classes;

import com.belretia.sdk.CitrusUser;
import com.google.gson.Gson;

/**
 * The gateway's profiles found for an email and for a mobile (null where none).
 */
public class MemberInfo {
    private CitrusUser profileByEmail;
    private CitrusUser profileByMobile;

    public static MemberInfo fromJSON(String json) {
        return new Gson().fromJson(json, MemberInfo.class);
    }

    public CitrusUser getProfileByEmail() {
        return profileByEmail;
    }

    public CitrusUser getProfileByMobile() {
        return profileByMobile;
    }
}
