// Stand-in for Firebase Analytics, written from this app's calls. The app only declares a field
// of this type, so the class is empty.
package com.google.firebase.analytics;

/**
 * The Firebase Analytics type, with no members.
 */
public class FirebaseAnalytics {
}
