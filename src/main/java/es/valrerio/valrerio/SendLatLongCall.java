/*
 * Sends a latitude and longitude pair to the server as soon as the object is built, using Retrofit
 * with the cookie-carrying OkHttp client from UtilityManager. The call runs asynchronously. Its
 * outcome is only logged, and nothing is returned to the caller.
 */
package es.valrerio.valrerio;

import android.util.Log;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SendLatLongCall {

    public SendLatLongCall(double latitude, double longitude) {

        // Creating the Retrofit Builder
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://www.site.example/")
                .client(UtilityManager.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create());

        // Create the Retrofit Object
        Retrofit retrofit = builder.build();

        HttpCalls httpCalls = retrofit.create(HttpCalls.class);

        final Call<JsonElement> call = httpCalls.sendLatLong(latitude, longitude);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Retrofit calls onResponse for HTTP error codes too, and their body is null, so
                // that case is logged separately.
                if (response.body() != null) {
                    Log.d(MainActivity.TAG, response.body().toString());
                } else {
                    Log.d(MainActivity.TAG, "Response body is null.");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.d(MainActivity.TAG, "onFailure");
            }
        });
    }
}
