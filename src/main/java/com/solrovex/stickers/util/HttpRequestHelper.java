/*
 * Sends form-encoded GET or POST requests to the API server on an AsyncTask and reports the
 * outcome as an event instead of a return value. doRequest adds app_version and platform to the
 * parameters and builds the URL from API_SERVER_ADDRESS plus the api path. It then either appends
 * the encoded parameters as a query string or writes them as the request body. A 200 response is
 * parsed as JSON and checked with parseError, while any other status or a caught exception becomes
 * an Error with a local error code. onPostExecute then broadcasts either ON_HTTP_REQUEST_ERROR
 * carrying the Error or ON_HTTP_REQUEST_COMPLETED carrying the whole Result.
 */
package com.solrovex.stickers.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.StickerEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.solrovex.stickers.utils.Constants.API_SERVER_ADDRESS;
import static com.solrovex.stickers.utils.Constants.APP_VERSION;
import static com.solrovex.stickers.utils.Constants.DEBUG_TAG;
import static com.solrovex.stickers.utils.Constants.ERROR_MALFORMED_URL;
import static com.solrovex.stickers.utils.Constants.ERROR_NETWORK;
import static com.solrovex.stickers.utils.Constants.ERROR_SERVER;
import static com.solrovex.stickers.utils.Constants.HTTP_METHOD_GET;
import static com.solrovex.stickers.utils.Constants.HTTP_METHOD_POST;

public class HttpRequestHelper {
    /**
     * Code and message of a failed request, either read from the server's "error" object or built
     * locally with a negative ERROR_* code; it is the payload of ON_HTTP_REQUEST_ERROR.
     */
    public static class Error implements Serializable {
        private int mErrorCode;
        private String mErrorMessage;

        public Error() {
        }

        public Error(int errorCode, String errorMessage) {
            this.mErrorCode = errorCode;
            this.mErrorMessage = errorMessage;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public void setErrorCode(int errorCode) {
            mErrorCode = errorCode;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
        }
    }

    /**
     * Returns null unless "status" is 0, so any other status counts as success. Throws
     * JSONException when "status" is missing or not an int, or when a zero status lacks an error
     * object with code and message; doInBackground turns that into ERROR_SERVER.
     */
    private static Error parseError(JSONObject jsonObject) throws JSONException {
        Error error = null;
        // A status of 0 marks a failed request; the details are in "error"
        if (jsonObject.getInt("status") == 0) {
            JSONObject errorObject = jsonObject.getJSONObject("error");
            error = new Error(errorObject.getInt("code"), errorObject.getString("message"));
        }
        return error;
    }

    public static class Result {
        private Object mData;
        private Error mError;
        private String api;

        /**
         * The error starts as an empty Error, not null, so a Result reports hasError() until a
         * successful parse replaces it with null.
         */
        public Result(String api) {
            this.mError = new Error();
            this.api = api;
        }

        public boolean hasError() {
            return mError != null;
        }

        public Error getError() {
            return mError;
        }

        public void setError(Error error) {
            this.mError = error;
        }

        public Object getData() {
            return mData;
        }

        public void setData(Object data) {
            this.mData = data;
        }

        public String getApi() {
            return api;
        }
    }

    /**
     * Percent-encodes each name and value with Uri.encode and joins them as name=value& in the
     * map's iteration order, leaving a trailing ampersand. For example {q: "cat hat"} gives
     * "q=cat%20hat&", and an empty map gives an empty string.
     */
    private static String buildQueryParams(Map<String, String> names) {
        StringBuilder result = new StringBuilder();
        for (String name : names.keySet()) {
            String value = names.get(name);
            result.append(Uri.encode(name)).append("=").append(Uri.encode(value)).append("&");
        }
        return result.toString();
    }

    /**
     * Returns at once, and the result arrives only through EventBroadcaster. method must be
     * non-null; a value other than GET or POST sends neither query nor body.
     */
    public static void doRequest(String api, Map<String, String> params, String method) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // Writes into the caller's map, so a reused map keeps these two entries afterwards.
        params.put("app_version", String.valueOf(APP_VERSION));
        params.put("platform", "android");

        // Effectively final reference so the anonymous AsyncTask can capture the parameters.
        Map<String, String> finalParams = params;

        new AsyncTask<String, Void, Result>() {
            @Override
            protected Result doInBackground(String... params) {
                // Here params is the AsyncTask varargs, and params[0] is the api path passed to
                // execute, not the request parameters.
                Result result = new Result(params[0]);

                HttpURLConnection urlConnection = null;
                URL url = null;
                try {
                    StringBuilder sb = new StringBuilder(API_SERVER_ADDRESS);
                    sb.append(params[0]);
                    // No separator is added between address and path, so api must start with a
                    // slash.
                    if (method.equals(HTTP_METHOD_GET)) {
                        sb.append("?");
                        sb.append(buildQueryParams(finalParams));
                    }
                    url = new URL(sb.toString());
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod(method);
                    // POST sends the same encoded string as a UTF-8 body, written before the
                    // response code is read.
                    if (method.equals(HTTP_METHOD_POST)) {
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(buildQueryParams(finalParams));
                        writer.flush();
                        writer.close();
                        os.close();
                    }

                    // Only 200 is read; any other status, including other 2xx codes, becomes a
                    // network error.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(urlConnection.getInputStream()));
                        String inputLine;
                        StringBuffer response = new StringBuffer();
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();
                        String responseResult = response.toString();
                        // Logs the raw body at error level straight through android.util.Log, so
                        // the DEBUG switch in the Log wrapper does not apply.
                        android.util.Log.e(DEBUG_TAG, responseResult);
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(responseResult);
                        // parseError returns null for a success status, which clears the default
                        // error and lets the JSON object be stored as data.
                        result.setError(parseError(jsonObject));
                        if (result.getError() == null) {
                            result.setData(jsonObject);
                        }
                    } else {
                        result.setError(new Error(ERROR_NETWORK, "Network error"));
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    result.setError(new Error(ERROR_MALFORMED_URL, "Malformed url: " + url));
                } catch (IOException e) {
                    e.printStackTrace();
                    result.setError(new Error(ERROR_NETWORK, "Network error."));
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setError(new Error(ERROR_SERVER, "Server error."));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                if (result.hasError()) {
                    EventBroadcaster.getInstance().broadcast(
                            new StickerEvent(Command.ON_HTTP_REQUEST_ERROR, result.getError())
                    );
                } else {
                    EventBroadcaster.getInstance().broadcast(
                            new StickerEvent(Command.ON_HTTP_REQUEST_COMPLETED, result)
                    );
                }
            }
        }.execute(api);
    }
}
