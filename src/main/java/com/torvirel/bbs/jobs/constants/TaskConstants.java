/*
 * Task IDs sent with each web request and switched on when its reply returns.
 */
package com.torvirel.bbs.jobs.constants;

public interface TaskConstants {

  // Tasks for web service
  int WS_AUTHENTICATE_USER = 1;
  int WS_GET_OBSERVATION = 2;
  int WS_POST_OBSERVATION = 3;
  int WS_POST_PENDING_OBSERVATION = 4;
  int WS_UPDATE_RISK = 5;

}
