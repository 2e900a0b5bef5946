package com.telraria.magicbox.library.parsers;

import com.telraria.magicbox.assessment.utils.AssessmentVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the assessments of an assessment answer (AssessmentHotspotDownloadResponse as JSON).
 */
public class AssessmentJsonParser {

    /**
     * One AssessmentVO per entry of innerObjects.assessments, in the answer's order; none when the
     * answer holds no entries.
     */
    public ArrayList<AssessmentVO> parseServerResponse(String jsonData) throws JSONException {
        ArrayList<AssessmentVO> assessmentVOs = new ArrayList<>();
        JSONArray assessments = new JSONObject(jsonData).getJSONObject("innerObjects").optJSONArray("assessments");
        for (int i = 0; assessments != null && i < assessments.length(); i++) {
            JSONObject assessment = assessments.getJSONObject(i);
            AssessmentVO assessmentVO = new AssessmentVO();
            assessmentVO.setContentId(assessment.getString("contentId"));
            assessmentVO.setAssessmentId(assessment.optInt("assessmentId"));
            assessmentVO.setQuestionId(assessment.optInt("questionId"));
            assessmentVO.setPageNumber(assessment.optInt("pageNumber"));
            assessmentVO.setData(assessment.optString("data"));
            assessmentVOs.add(assessmentVO);
        }
        return assessmentVOs;
    }
}
