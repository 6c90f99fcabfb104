package com.crashlytics.android;

/**
 * Stand-in for the crash-report kit, which no registry here serves. The app only creates it and
 * hands it to Fabric.with; nothing is collected or sent.
 */
public class Crashlytics {
}
