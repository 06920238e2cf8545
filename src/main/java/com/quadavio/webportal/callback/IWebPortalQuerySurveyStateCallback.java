package com.quadavio.webportal.callback;

import com.quadavio.webportal.bean.SurveyState;

import java.util.List;

/**
 * WebPortal的问卷状态请求回调
 */
public interface IWebPortalQuerySurveyStateCallback {

    /**
     * @param result 结果code
     * @param results 问卷状态列表
     */
    void onStateCallback(int result, List<SurveyState> results);
}
