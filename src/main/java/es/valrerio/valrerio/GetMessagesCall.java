/*
 * Fetches a list of messages over HTTP with Retrofit as soon as it is constructed. It may then
 * download each message's thumbnail on a background task, shows a notification, and reschedules
 * the next check. The response callback parses status, sound, vibration and messages into fields.
 * DownloadImages then reads those fields, attaches bitmaps to the messages and calls
 * onResult(true). Every other path calls onResult(false), which skips the notification but still
 * reschedules: in-app mode, network failure, bad status, missing or empty messages, no
 * connectivity, or a parse exception.
 */
package es.valrerio.valrerio;

import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The fields are written by the response callback and read later by DownloadImages and onResult,
 * so they are how the two stages hand off data.
 */
class GetMessagesCall {
    Context context;
    private ArrayList<Message> messages = new ArrayList<>();
    /**
     * Sound and vibration stay false unless the response carries the key with a non-null value of
     * 1.
     */
    private boolean sound;
    private boolean vibration;
    /**
     * Used only to finish the job when the context is a MessageCheckerJobService.
     */
    private JobParameters jobParameters;

    /**
     * Construction itself starts the request. isAppRunning chooses the endpoint and also makes the
     * callback ignore the response body.
     */
    GetMessagesCall (Context context, JobParameters jobParameters, final boolean isAppRunning) {
        this.context = context;
        this.jobParameters = jobParameters;
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.chat-service.example/")
                .client(UtilityManager.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        HttpCalls calls = retrofit.create(HttpCalls.class);
        Call<JsonElement> messagesCall = isAppRunning ? calls.getSuccessMessagesInApp() : calls.getSuccessMessages();
        messagesCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // In-app mode never inspects the response, so this path only reschedules and never
                // notifies.
                if (isAppRunning) {
                    onResult(false);
                    return;
                }

                if (response.body() != null) {
                    Log.d(MainActivity.TAG, response.body().toString());
                    try {
                        // The status must be the integer 1. If "status" is missing, Gson's get
                        // returns null, getAsInt throws, and the catch below turns that into
                        // onResult(false).
                        boolean status = response.body().getAsJsonObject().get("status").getAsInt() == 1;
                        if (status) {
                            // A missing or JSON-null "messages" is treated as nothing to show.
                            if (response.body().getAsJsonObject().has("messages") && !response.body().getAsJsonObject().get("messages").isJsonNull()) {
                                if (response.body().getAsJsonObject().has("sound") && !response.body().getAsJsonObject().get("sound").isJsonNull()) {
                                    sound = response.body().getAsJsonObject().get("sound").getAsInt() == 1;
                                }
                                if (response.body().getAsJsonObject().has("vibration") && !response.body().getAsJsonObject().get("vibration").isJsonNull()) {
                                    vibration = response.body().getAsJsonObject().get("vibration").getAsInt() == 1;
                                }
                                // Gson maps each array element to a Message. A value that is not
                                // an array throws, and the catch below handles it.
                                messages = new Gson().fromJson(response.body().getAsJsonObject().get("messages").getAsJsonArray(),
                                        new TypeToken<ArrayList<Message>>() {
                                        }.getType());
                                if (!messages.isEmpty()) {
                                    // Without connectivity, messages that parsed correctly are
                                    // still dropped; nothing is shown and only rescheduling
                                    // happens.
                                    if (DetectConnection.isInternetAvailable(context)) {
                                        new DownloadImages().execute();
                                    } else {
                                        onResult(false);
                                    }
                                } else {
                                    onResult(false);
                                }
                            } else {
                                onResult(false);
                            }
                        } else {
                            onResult(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onResult(false);
                    }
                } else {
                    Log.d(MainActivity.TAG, "Response body is null.");
                    onResult(false);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.d(MainActivity.TAG, "onFailure");
                onResult(false);
            }
        });
    }

    /**
     * Only DownloadImages passes true. On API levels below Lollipop the next check is set through
     * setAlarm. On newer levels the current job is finished without asking for a retry, then a new
     * job is scheduled.
     */
    private void onResult(boolean success) {
        if (success) {
            NotificationHelper.showNotification(this.context, sound, vibration, messages);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UtilityManager.setAlarm(context, false);
        } else {
            if (context instanceof MessageCheckerJobService) {
                ((MessageCheckerJobService) context).jobFinished(jobParameters, false);
            }
            UtilityManager.scheduleJob(context);
        }
    }

    /**
     * An inner class, so it can walk the outer messages list and call onResult when it is done.
     */
    class DownloadImages extends AsyncTask<Void, Void, Void> {

        HttpURLConnection connection;

        @Override
        protected Void doInBackground(Void... arg0) {
            // Downloads run one after another, only for messages whose thumb URL is non-null and
            // non-empty.
            for (int i = 0; i < messages.size(); i++) {
                Message currentMessage = messages.get(i);
                if (currentMessage.getThumb() != null && !currentMessage.getThumb().isEmpty()) {
                    try {
                        URL url = new URL(currentMessage.getThumb());
                        connection = (HttpURLConnection) url
                                .openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode, and that null is
                        // stored as the bitmap.
                        currentMessage.setThumbBitmap(BitmapFactory.decodeStream(input));
                    } catch (Exception e) {
                        // A failed download leaves that message without a bitmap, and the loop
                        // moves on to the next one.
                        e.printStackTrace();
                    } finally {
                        // Releases the socket and its stream, also when decoding failed.
                        if (connection != null) connection.disconnect();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the loop finishes, so the notification appears even
            // when some thumbnails failed.
            onResult(true);
        }
    }
}
