/*
 * String tags naming the app's fragment screens. As lookup keys, each value should stay distinct
 * from the others.
 */
package com.torvirel.bbs.jobs.constants;

public interface FragmentTags {

  String FRAGMENT_OBSERVATIONS = "Observations";

  String FRAGMENT_DASHBOARD = "Dashboard";

  String FRAGMENT_ADD_OBSERVATION = "AddObservation";

  String FRAGMENT_RISKS = "Risks";

  String FRAGMENT_RISK = "RiskDetails";

  String FRAGMENT_UPDATE_RISK = "UpdateRisk";
}
