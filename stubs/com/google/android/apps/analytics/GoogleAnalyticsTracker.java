package com.google.android.apps.analytics;

/**
 * Stand-in for the analytics SDK's tracker type (an ad/analytics service, not rebuilt here).
 * The app only declares a field of this type and calls none of its members.
 */
public class GoogleAnalyticsTracker {
}
