package com.torvirel.bbs.jobs.constants;

@SuppressWarnings("ALL")
public interface WebRequestConstants {

  String METHOD_AUTHENTICATE_USER = "http://203.0.113.10/bbs/api/UserDetails/AuthenticateUser";

  String METHOD_GET_OBSERVATION = "http://203.0.113.10/bbs/api/Inspection/GetInspection";

  String METHOD_POST_OBSERVATION = "http://203.0.113.10/bbs/api/Inspection/AddInspection";

  String METHOD_UPDATE_RISK = "http://203.0.113.10/bbs/api//Inspection/UpdateRisk";
}
