// Stand-in for Google sign-in (a sign-in service is not rebuilt here): see Auth.
package com.google.android.gms.common.api;

public abstract class OptionalPendingResult<R extends Result> extends PendingResult<R> {
    public abstract boolean isDone();

    public abstract R get();
}
