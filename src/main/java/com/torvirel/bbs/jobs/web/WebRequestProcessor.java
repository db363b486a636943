/*
 * Sends the app's web service calls. Each method builds a JSON body or query URL and passes it,
 * with a task ID from TaskConstants, to a new WebRequestManager on the shared Volley queue, with
 * this object as the listener. Replies arrive in the inherited WebResponseProcessor callbacks,
 * which switch on that task ID to post events, so each call's task ID decides which event its
 * caller receives.
 */
package com.torvirel.bbs.jobs.web;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.torvirel.bbs.BBSApp;
import com.torvirel.bbs.jobs.constants.WebRequestConstants;
import com.torvirel.bbs.models.AuthData;
import com.torvirel.bbs.models.BBS;
import com.torvirel.bbs.models.BaseResponse;
import com.torvirel.bbs.models.RiskDetails;

import org.json.JSONException;
import org.json.JSONObject;

import pax.bat.common.web.WebRequestManager;

import static com.torvirel.bbs.jobs.constants.PreferenceConstants.AUTH_DATA;
import static com.torvirel.bbs.jobs.constants.PreferenceConstants.DATE_MODIFIED;
import static com.torvirel.bbs.jobs.constants.TaskConstants.WS_AUTHENTICATE_USER;
import static com.torvirel.bbs.jobs.constants.TaskConstants.WS_GET_OBSERVATION;
import static com.torvirel.bbs.jobs.constants.TaskConstants.WS_POST_OBSERVATION;
import static com.torvirel.bbs.jobs.constants.TaskConstants.WS_POST_PENDING_OBSERVATION;
import static com.torvirel.bbs.jobs.constants.TaskConstants.WS_UPDATE_RISK;

public class WebRequestProcessor extends WebResponseProcessor {

  /**
   * If a put throws, the stack trace is printed and the request still goes out with the partly
   * filled body.
   */
  public void wsAuthenticateUser(String mobileNo, String password) {
    JSONObject jsonBody = null;

    try {
      jsonBody = new JSONObject();
      jsonBody.put("MobileNo", mobileNo);
      jsonBody.put("Password", password);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    WebRequestManager manager = new WebRequestManager(this);
    manager.makeRequest(BBSApp.getRequestQueue(), Request.Method.POST, WS_AUTHENTICATE_USER,
        WebRequestConstants.METHOD_AUTHENTICATE_USER, null, jsonBody, BaseResponse.class);
  }

  public void wsGetObservations() {

    // Needs the AuthData JSON saved by a successful authentication. With nothing stored, the
    // method returns without sending a request or posting any event.
    String strAuthData = BBSApp.getPrefHelperInstance().getString(AUTH_DATA, "");

    if (!strAuthData.equals("")) {
      Gson gson = new Gson();
      AuthData authData = gson.fromJson(strAuthData, AuthData.class);
      // DATE_MODIFIED holds the date from the last successful fetch, so only newer changes are
      // requested. Before any fetch it is 1990-01-01, giving ?ModifiedDate=1990-01-01&ObserverId=
      // followed by the user ID.
      String URL =
          WebRequestConstants.METHOD_GET_OBSERVATION + "?ModifiedDate=" + BBSApp.getPrefHelperInstance()
              .getString(DATE_MODIFIED, "1990-01-01") + "&ObserverId=" + authData.getUserID();

      WebRequestManager manager = new WebRequestManager(this);
      manager.makeRequest(BBSApp.getRequestQueue(), Request.Method.GET, WS_GET_OBSERVATION, URL, null, null,
          BaseResponse.class);
    }
  }

  public void wsAddObservation(BBS bbsObservation) {
    JSONObject jsonObject = null;

    try {
      Gson gson = new Gson();
      // Gson writes the model as a JSON string, which is then reparsed into a JSONObject. If
      // parsing fails, jsonObject stays null and null is passed as the body.
      jsonObject = new JSONObject(gson.toJson(bbsObservation, BBS.class));

    } catch (JSONException e) {
      e.getMessage();
    }

    WebRequestManager manager = new WebRequestManager(this);
    manager.makeRequest(BBSApp.getRequestQueue(), Request.Method.POST, WS_POST_OBSERVATION,
        WebRequestConstants.METHOD_POST_OBSERVATION, null, jsonObject, BaseResponse.class);
  }

  /**
   * Uses the same endpoint and body as wsAddObservation. Only the task ID differs, so the reply
   * becomes an AddPendingObservationEvent instead.
   */
  public void wsAddPendingObservation(BBS bbsObservation) {
    JSONObject jsonObject = null;

    try {
      Gson gson = new Gson();
      jsonObject = new JSONObject(gson.toJson(bbsObservation, BBS.class));

    } catch (JSONException e) {
      e.getMessage();
    }

    WebRequestManager manager = new WebRequestManager(this);
    manager.makeRequest(BBSApp.getRequestQueue(), Request.Method.POST, WS_POST_PENDING_OBSERVATION,
        WebRequestConstants.METHOD_POST_OBSERVATION, null, jsonObject, BaseResponse.class);
  }

  public void wsUpdateRisk(RiskDetails riskDetails) {
    JSONObject jsonObject = null;
    try {
      Gson gson = new Gson();
      jsonObject = new JSONObject(gson.toJson(riskDetails, RiskDetails.class));
    } catch (JSONException e) {
      e.getMessage();
    }

    WebRequestManager manager = new WebRequestManager(this);
    manager.makeRequest(BBSApp.getRequestQueue(), Request.Method.POST, WS_UPDATE_RISK,
        WebRequestConstants.METHOD_UPDATE_RISK, null, jsonObject, BaseResponse.class);
  }
}
