package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * The licence server's answer to an activation; licensingSrvRes.code tells whether it passed.
 */
public class ActivateProductResponse extends MasterResponse {

    @SerializedName("licensingSrvRes")
    public LicensingSrvRes licensingSrvRes;

    public static class LicensingSrvRes {
        @SerializedName("code")
        public int code;
    }
}
