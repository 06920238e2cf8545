package com.quadavio.webportal.bean;

/**
 * survey state 查询体
 */
public class SurveyState {
    /**
     * Identifies the survey; isAnswered holds whether it was answered.
     */
    public String surveyId;
    public boolean isAnswered;
}
