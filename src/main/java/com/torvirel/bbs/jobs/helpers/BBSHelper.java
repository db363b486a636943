/*
 * Text counting, plus a process-wide clock that hands out strictly increasing millisecond values.
 */
package com.torvirel.bbs.jobs.helpers;

import java.util.concurrent.atomic.AtomicLong;

public class BBSHelper {

  private static final AtomicLong LAST_TIME_MS = new AtomicLong();

  /**
   * Counts how many times part occurs in text, e.g. "AT RISK" in a stored observation's JSON.
   */
  public int stringOccurrence(String text, String part) {
    int count = 0;
    // The search resumes after the whole match, so matches never overlap: "aaaa" searched for "aa"
    // gives 2, not 3.
    for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
      count++;
    }
    return count;
  }

  /**
   * The current time in milliseconds, but never the same value twice, so it can key rows.
   */
  public long uniqueCurrentTimeMS() {
    long now = System.currentTimeMillis();
    while (true) {
      long last = LAST_TIME_MS.get();
      // When the clock has not moved past the last value, the value is last plus one: last 1000
      // and now 1000 give 1001. A lost swap to another thread retries with the fresh last value.
      long next = now > last ? now : last + 1;
      if (LAST_TIME_MS.compareAndSet(last, next)) {
        return next;
      }
    }
  }
}
