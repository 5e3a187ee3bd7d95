/*
 * Declares Retrofit endpoints relative to the base URL the caller supplies. Each call returns a
 * raw JsonElement that the caller parses by hand.
 */
package es.valrerio.valrerio;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HttpCalls {
    @GET("xmsg1.php")
    Call<JsonElement> getSuccessMessages();

    @GET("xmsg1.php?onl=1")
    Call<JsonElement> getSuccessMessagesInApp();

    @GET("xmsg3.php")
    Call<JsonElement> sendLatLong(@Query("lat") double latitude, @Query("long") double longitude);
}
