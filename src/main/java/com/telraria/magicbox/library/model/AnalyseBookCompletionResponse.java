package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * The server's analysis of the user's reading of a book: how much of it is completed (percent)
 * and the time spent on it (seconds).
 */
public class AnalyseBookCompletionResponse extends MasterResponse {

    @SerializedName("completedPercentage")
    public double completedPercentage;

    @SerializedName("timeSpentSeconds")
    public int timeSpentSeconds;
}
