package com.telraria.magicbox.assessment.utils;

/**
 * One assessment question of a product (contentId, its bookID): a hotspot on a page of it, or the
 * question itself; data holds its JSON.
 */
public class AssessmentVO {

    private String contentId;
    private int assessmentId;
    private int questionId;
    private int pageNumber;
    private String data;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getAssessmentId() {
        return assessmentId;
    }

    public void setAssessmentId(int assessmentId) {
        this.assessmentId = assessmentId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
