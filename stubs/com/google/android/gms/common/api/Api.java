// Stand-in for Google sign-in (a sign-in service is not rebuilt here): names an API.
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api(String name) {
    }
}
