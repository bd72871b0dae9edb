/*
 * Retrofit call that GETs any given URL and yields a RemoteResponse.
 */
package com.calviria.rockmusicsongs.virgiapper.utils;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import model.RemoteResponse;

public interface APIService {
    @GET
    Call<RemoteResponse> fetchUrl(@Url String url);
}
