// Stand-in for Google sign-in (a sign-in service is not rebuilt here): see Auth.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
