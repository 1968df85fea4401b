/*
 * Callback pair reporting success or error, each with an untyped Object.
 */
package com.calrimex.studyapp.util;

public interface Calback {
        void onSuccess(Object object);
        void onError(Object object);
}
