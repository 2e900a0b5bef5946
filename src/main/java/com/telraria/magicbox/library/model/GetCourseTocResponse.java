package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * The server's answer to the course table-of-contents request: the user's course, or a numeric
 * error code with its description. The course has CourseTocModel's form, so it maps onto the
 * model field by field.
 */
public class GetCourseTocResponse extends MasterResponse {

    @SerializedName("error")
    public String error;
    @SerializedName("error_description")
    public String error_description;
    @SerializedName("userCourseRender")
    public CourseTocModel.UserCourseRender userCourseRender;

    public CourseTocModel.UserCourseRender getUserCourseRender() {
        return userCourseRender;
    }
}
