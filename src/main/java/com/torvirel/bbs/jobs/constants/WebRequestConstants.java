/*
 * Web service endpoint URLs, each built by concatenating a path onto BuildConfig.SERVER_URL. Plain
 * concatenation adds no separator, so the base and each path together must supply exactly one
 * slash.
 */
package com.torvirel.bbs.jobs.constants;

import com.torvirel.bbs.BuildConfig;

@SuppressWarnings("ALL")
public interface WebRequestConstants {

  String METHOD_AUTHENTICATE_USER = BuildConfig.SERVER_URL + "UserDetails/AuthenticateUser";

  String METHOD_GET_OBSERVATION = BuildConfig.SERVER_URL + "Inspection/GetInspection";

  String METHOD_POST_OBSERVATION = BuildConfig.SERVER_URL + "Inspection/AddInspection";

  String METHOD_UPDATE_RISK = BuildConfig.SERVER_URL + "/Inspection/UpdateRisk";
}
