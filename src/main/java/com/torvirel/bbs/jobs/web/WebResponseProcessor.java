/*
 * Turns web service replies into events on the shared Otto bus. onWebProcessSuccess casts the
 * reply to BaseResponse, switches on the task ID given when the request was made, saves auth data
 * and the sync date to preferences when a reply brings them, and posts one event.
 * onWebProcessFailed posts a NetworkErrorEvent for any known task. Task IDs outside TaskConstants
 * post nothing, so a listener waiting on the bus gets no reply.
 */
package com.torvirel.bbs.jobs.web;

import com.google.gson.Gson;
import com.torvirel.bbs.BBSApp;
import com.torvirel.bbs.jobs.web.events.AddObservationEvent;
import com.torvirel.bbs.jobs.web.events.AddPendingObservationEvent;
import com.torvirel.bbs.jobs.web.events.AuthenticateUserEvent;
import com.torvirel.bbs.jobs.web.events.GetObservationsEvent;
import com.torvirel.bbs.jobs.web.events.NetworkErrorEvent;
import com.torvirel.bbs.jobs.web.events.UpdateRiskEvent;
import com.torvirel.bbs.models.AuthData;
import com.torvirel.bbs.models.BaseResponse;
import com.torvirel.bbs.models.GetResult;
import com.squareup.otto.Bus;

import org.json.JSONObject;

import pax.bat.common.web.WebRequestManager;

import static com.torvirel.bbs.jobs.constants.PreferenceConstants.AUTH_DATA;
import static com.torvirel.bbs.jobs.constants.PreferenceConstants.DATE_MODIFIED;
import static com.torvirel.bbs.jobs.constants.PreferenceConstants.STATUS;
import static com.torvirel.bbs.jobs.constants.TaskConstants.WS_AUTHENTICATE_USER;
import static com.torvirel.bbs.jobs.constants.TaskConstants.WS_GET_OBSERVATION;
import static com.torvirel.bbs.jobs.constants.TaskConstants.WS_POST_OBSERVATION;
import static com.torvirel.bbs.jobs.constants.TaskConstants.WS_POST_PENDING_OBSERVATION;
import static com.torvirel.bbs.jobs.constants.TaskConstants.WS_UPDATE_RISK;

class WebResponseProcessor implements WebRequestManager.WebProcessListener {

  private Bus mEventBus;

  /**
   * The bus is the single instance from BBSApp, so subscribers registered there receive every
   * event posted here.
   */
  WebResponseProcessor() {
    mEventBus = BBSApp.getEventBus();
  }

  @Override public void onWebProcessSuccess(int taskID, Object object) {
    // Requests are made with BaseResponse.class, so the reply object is expected to be that type;
    // anything else makes this cast throw.
    BaseResponse baseResponse = (BaseResponse) object;

    switch (taskID) {
      case WS_AUTHENTICATE_USER:
        AuthenticateUserEvent authenticateUserEvent = new AuthenticateUserEvent();

        // On status 200 the data is kept twice: typed for the event, and as raw JSON under
        // AUTH_DATA, which wsGetObservations later parses for the user ID. STATUS is also set to
        // true. Any other status carries only the message and leaves preferences untouched.
        if (baseResponse.getStatus() == 200) {
          authenticateUserEvent.setAuthData(parseData(baseResponse, AuthData.class));
          BBSApp.getPrefHelperInstance().putString(AUTH_DATA, new Gson().toJson(baseResponse.getData()));
          BBSApp.getPrefHelperInstance().putBoolean(STATUS, true);
        } else {
          authenticateUserEvent.setStatusMessage(baseResponse.getMessage());
        }

        mEventBus.post(authenticateUserEvent);
        break;

      case WS_GET_OBSERVATION:
        Gson gson = new Gson();
        // This is parsed before the status check. If data is null, toJson gives the text null and
        // fromJson returns null, which is why getResult is only read when the status is 200.
        GetResult getResult =
            gson.fromJson(new Gson().toJson(baseResponse.getData()), GetResult.class);

        GetObservationsEvent getObservationsEvent = new GetObservationsEvent();
        getObservationsEvent.setStatusCode(baseResponse.getStatus());
        getObservationsEvent.setStatusMsg(baseResponse.getMessage());
        // An error status may come without data.
        if (baseResponse.getStatus() == 200) {
          getObservationsEvent.setObservations(getResult.getListObservation());

          // Storing the server's date makes the next wsGetObservations ask only for changes after
          // it.
          BBSApp.getPrefHelperInstance().putString(DATE_MODIFIED, getResult.getModifiedDate());
        }

        mEventBus.post(getObservationsEvent);

        break;

      case WS_POST_OBSERVATION:
        // Posted whatever the reply holds; an error status may come without data or ID.
        AddObservationEvent addObservationEvent = new AddObservationEvent();
        addObservationEvent.setStatusCode(baseResponse.getStatus());
        addObservationEvent.setStatusMsg(baseResponse.getMessage());
        try {
          // Null data or a missing InspectionID throws here, and the catch leaves the ID unset.
          JSONObject jsonObject = new JSONObject(baseResponse.getData().toString());
          addObservationEvent.setBbsId(jsonObject.getString("InspectionID"));
        } catch (Exception e) {
          e.getMessage();
        }
        mEventBus.post(addObservationEvent);

        break;

      case WS_POST_PENDING_OBSERVATION:
        AddPendingObservationEvent addPendingObservationEvent = new AddPendingObservationEvent();
        addPendingObservationEvent.setStatusCode(baseResponse.getStatus());
        addPendingObservationEvent.setStatusMsg(baseResponse.getMessage());
        try {
          JSONObject jsonObject = new JSONObject(baseResponse.getData().toString());
          addPendingObservationEvent.setBbsId(jsonObject.getString("InspectionID"));
        } catch (Exception e) {
          e.getMessage();
        }
        mEventBus.post(addPendingObservationEvent);

        break;

      case WS_UPDATE_RISK:
        UpdateRiskEvent updateRiskEvent = new UpdateRiskEvent();
        // Only the message is forwarded; the status code is not.
        updateRiskEvent.setResponse(baseResponse.getMessage());
        mEventBus.post(updateRiskEvent);
        break;
    }
  }

  @Override public void onWebProcessFailed(String error, int taskID) {

    switch (taskID) {
      case WS_AUTHENTICATE_USER:
      case WS_GET_OBSERVATION:
      case WS_POST_OBSERVATION:
      case WS_POST_PENDING_OBSERVATION:
      case WS_UPDATE_RISK:
        // Every task gets the same event, so the event alone does not tell which request failed.
        NetworkErrorEvent networkErrorEvent = new NetworkErrorEvent();
        networkErrorEvent.setError(error);
        mEventBus.post(networkErrorEvent);
        break;
    }
  }

  /**
   * Re-encodes data to JSON and decodes it into the requested class, turning whatever object data
   * holds into a model. Null data yields null.
   */
  private <T> T parseData(BaseResponse baseResponse, Class<T> classOfT) {
    Gson gson = new Gson();
    return gson.fromJson(new Gson().toJson(baseResponse.getData()), classOfT);
  }
}
