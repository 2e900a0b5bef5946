package com.telraria.magicbox.authentication.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * The server's answer to an assessment request (hotspots or questions) of a product:
 * innerObjects.code 200 and one entry per assessment question.
 */
public class AssessmentHotspotDownloadResponse extends MasterResponse {

    @SerializedName("innerObjects")
    public InnerObjects innerObjects;

    public static class InnerObjects {
        @SerializedName("code")
        public int code;
        @SerializedName("assessments")
        public ArrayList<Assessment> assessments = new ArrayList<>();
    }

    /**
     * data is what the entry carries: where the hotspot sits on its page, or the question itself.
     */
    public static class Assessment {
        @SerializedName("contentId")
        public String contentId;
        @SerializedName("assessmentId")
        public int assessmentId;
        @SerializedName("questionId")
        public int questionId;
        @SerializedName("pageNumber")
        public int pageNumber;
        @SerializedName("data")
        public JsonElement data;
    }
}
