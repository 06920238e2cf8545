/*
 * Asks whether a list of survey ids has been answered by POSTing the ids, server id and token to
 * the configured survey-state URL. One SurveyState per requested id comes back through
 * IWebPortalQuerySurveyStateCallback. Every outcome reports a result code with a list, which is
 * empty on failure, and every failure is also tracked as a survey_query_failed event through
 * WebPortalEventLogManager. A single static flag allows only one query at a time, whatever the
 * ids. Ids the server omits are added as unanswered, so a success list covers every non-empty
 * requested id.
 */
package com.quadavio.webportal.request;

import android.text.TextUtils;

import com.quadavio.webportal.WebPortalConfigManager;
import com.quadavio.webportal.WebPortalConstants.QuerySurveyStatusErrorCode;
import com.quadavio.webportal.WebPortalEventLogManager;
import com.quadavio.webportal.WebPortalSdk;
import com.quadavio.webportal.bean.SurveyState;
import com.quadavio.webportal.callback.IWebPortalQuerySurveyStateCallback;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyRequestManager {
    public static final String TAG = "SurveyRequestManager";
    /**
     * Cleared on OkHttp's callback thread once a response or failure arrives, or in the catch
     * block if sending throws.
     */
    private static boolean requestingSurveyStatus;

    /**
     * Three guard checks run in order: empty ids, then a query in flight, then a missing URL. Each
     * one reports its code with an empty list and returns before the flag is set. The callback may
     * be null.
     */
    public static void querySurveyStatus(List<String> surveyIds, IWebPortalQuerySurveyStateCallback callback) {
        if (surveyIds == null || surveyIds.isEmpty()) {
            ULog.e(TAG, "[querySurveyStatus] surveyIds is empty");
            trackSurveyQueryFailed(QuerySurveyStatusErrorCode.SURVEY_IDS_EMPTY, "surveyIds is empty");
            if (callback != null) {
                callback.onStateCallback(QuerySurveyStatusErrorCode.SURVEY_IDS_EMPTY, new ArrayList<>());
            }
            return;
        }
        if (requestingSurveyStatus) {
            ULog.e(TAG, "[querySurveyStatus] requesting");
            trackSurveyQueryFailed(QuerySurveyStatusErrorCode.REQUESTING, "requesting");
            if (callback != null) {
                callback.onStateCallback(QuerySurveyStatusErrorCode.REQUESTING, new ArrayList<>());
            }
            return;
        }
        String surveyStateHost = WebPortalConfigManager.getSurveyStateUrl();
        if (TextUtils.isEmpty(surveyStateHost)) {
            ULog.e(TAG, "[querySurveyStatus] survey state host is empty");
            trackSurveyQueryFailed(QuerySurveyStatusErrorCode.CONFIG_READ_ERROR, "survey state host is empty");
            if (callback != null) {
                callback.onStateCallback(QuerySurveyStatusErrorCode.CONFIG_READ_ERROR, new ArrayList<>());
            }
            return;
        }
        // Set only after every guard passes, so an early return never leaves the flag stuck.
        requestingSurveyStatus = true;
        try {
            HashMap<String, Object> jsonObject = new HashMap();
            // The ids are put in as a JSONArray so they serialize as a JSON array in the POST
            // body. A null server or token becomes an empty string in NetWorkService.post.
            jsonObject.put("hashIds", new JSONArray(surveyIds));
            jsonObject.put("serverId", WebPortalSdk.server);
            jsonObject.put("token", WebPortalSdk.token);

            // the token is left out of the logged params
            HashMap<String, Object> logParams = new HashMap<>(jsonObject);
            // The token is removed from a copy, so it is still sent in the request body.
            logParams.remove("token");
            ULog.d(TAG, "[querySurveyStatus] request start: " + surveyStateHost + ", params=" + logParams);
            NetWorkService.getInstance().post(surveyStateHost, jsonObject, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ULog.e(TAG, "[querySurveyStatus] onFailure: " + e.getMessage());
                    requestingSurveyStatus = false;
                    trackSurveyQueryFailed(QuerySurveyStatusErrorCode.NET_ERROR, e.getMessage());
                    if (callback != null) {
                        callback.onStateCallback(QuerySurveyStatusErrorCode.NET_ERROR, new ArrayList<>());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Cleared before parsing, so a new query can start whatever the outcome.
                    requestingSurveyStatus = false;
                    Set<String> names = response.headers().names();
                    for (String name : names) {
                        ULog.i(TAG, "[querySurveyStatus] response header: [" + name + ": " + response.headers().get(name) + "]");
                    }

                    ResponseBody responseBody = response.body();
                    // Non-2xx codes and a missing body both take the NET_ERROR branch without
                    // parsing.
                    if (response.isSuccessful() && responseBody != null) {
                        try {
                            String responseStr = responseBody.string();
                            ULog.d(TAG, "[querySurveyStatus] response: " + responseStr);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            List<SurveyState> surveyStates;
                            surveyStates = parseSurveyStates(jsonObject);
                            // Parsing must finish before missing ids are appended. Tracking
                            // records the raw response text, not the completed list.
                            fillMissingSurveyStates(surveyIds, surveyStates);
                            trackSurveyQuerySuccess(responseStr);
                            if (callback != null) {
                                callback.onStateCallback(QuerySurveyStatusErrorCode.SUCCESS, surveyStates);
                            }
                        } catch (Exception e) {
                            ULog.e(TAG, "[querySurveyStatus] parse data exception: " + ThrowableExt.stackTraceToString(e));
                            trackSurveyQueryFailed(QuerySurveyStatusErrorCode.NET_ERROR, ThrowableExt.stackTraceToString(e));
                            if (callback != null) {
                                callback.onStateCallback(QuerySurveyStatusErrorCode.NET_ERROR, new ArrayList<>());
                            }
                        }
                    } else {
                        ULog.e(TAG, "[querySurveyStatus] response invalid, code=" + response.code() + ", msg=" + response.message());
                        trackSurveyQueryFailed(QuerySurveyStatusErrorCode.NET_ERROR, "response invalid, code=" + response.code() + ", msg=" + response.message());
                        if (callback != null) {
                            callback.onStateCallback(QuerySurveyStatusErrorCode.NET_ERROR, new ArrayList<>());
                        }
                    }
                }
            });
        } catch (Exception e) {
            requestingSurveyStatus = false;
            ULog.e(TAG, "[querySurveyStatus] request exception: " + ThrowableExt.stackTraceToString(e));
            trackSurveyQueryFailed(QuerySurveyStatusErrorCode.NET_ERROR, ThrowableExt.stackTraceToString(e));
            if (callback != null) {
                callback.onStateCallback(QuerySurveyStatusErrorCode.NET_ERROR, new ArrayList<>());
            }
        }
    }

    /**
     * Expects data to be an array of objects, each with a string hash_id and a boolean accessable,
     * which becomes isAnswered. A missing key or wrong type throws JSONException, which fails the
     * whole query instead of skipping that entry.
     */
    private static List<SurveyState> parseSurveyStates(JSONObject object) throws JSONException {
        List<SurveyState> states = new ArrayList<>();
        JSONArray data = object.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject = data.getJSONObject(i);
            SurveyState state = new SurveyState();
            state.surveyId = jsonObject.getString("hash_id");
            state.isAnswered = jsonObject.getBoolean("accessable");
            states.add(state);
        }
        return states;
    }

    /**
     * Appends, in request order, an unanswered state for each non-empty requested id the server
     * did not return, and keeps server entries as they are. For example, request [a, b, c] with
     * response [b] gives [b, a, c]. A requested id listed twice and missing from the response is
     * appended twice, because responseIds is not updated while appending.
     */
    private static void fillMissingSurveyStates(List<String> request, List<SurveyState> states) {
        if (request == null || request.isEmpty() || states == null) {
            return;
        }
        Set<String> responseIds = new HashSet<>();
        for (SurveyState state : states) {
            if (state != null && !TextUtils.isEmpty(state.surveyId)) {
                responseIds.add(state.surveyId);
            }
        }
        for (String id : request) {
            if (TextUtils.isEmpty(id) || responseIds.contains(id)) {
                continue;
            }
            ULog.i(TAG, "find id: " + id + " not in server response");
            SurveyState state = new SurveyState();
            state.surveyId = id;
            state.isAnswered = false;
            states.add(state);
        }
    }

    /**
     * Records the ids as a JSON array under survey_ids for a survey_query_start event.
     */
    public static void trackSurveyQueryStart(List<String> surveyIds) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("survey_ids", new JSONArray(surveyIds));
        WebPortalEventLogManager.track("survey_query_start", properties);
    }

    private static void trackSurveyQuerySuccess(String response) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("result", response);
        WebPortalEventLogManager.track("survey_query_success", properties);
    }

    /**
     * Records error_code and error_message under survey_query_failed. The description may be null,
     * for example when an IOException has no message.
     */
    public static void trackSurveyQueryFailed(int code, String description) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("error_code", code);
        properties.put("error_message", description);
        WebPortalEventLogManager.track("survey_query_failed", properties);
    }
}
