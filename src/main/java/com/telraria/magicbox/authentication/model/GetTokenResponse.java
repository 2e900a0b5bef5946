package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * The server's answer to a token request: a new access token, or a numeric error code with its
 * description.
 */
public class GetTokenResponse extends MasterResponse {

    @SerializedName("access_token")
    public String access_token;
    @SerializedName("error")
    public String error;
    @SerializedName("error_description")
    public String error_description;
}
