package com.hc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * One shared OkHttp client for the REST calls: blocking GET and form POST for worker threads, and
 * an asynchronous multipart upload whose callbacks run on the main thread.
 */
public class OkHttpClientManager {

    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private static volatile OkHttpClientManager _instance;

    private final OkHttpClient _okHttpClient;
    private final Handler _mainHandler;

    private OkHttpClientManager() {
        _okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        _mainHandler = new Handler(Looper.getMainLooper());
    }

    public static OkHttpClientManager getHttpInstance(Context context) {
        if (_instance == null) {
            synchronized (OkHttpClientManager.class) {
                if (_instance == null) {
                    _instance = new OkHttpClientManager();
                }
            }
        }
        return _instance;
    }

    /**
     * Blocking GET. Returns the body as text; a status other than 2xx throws IOException.
     */
    public static String getSync(Context context, String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        return execute(context, request, String.class);
    }

    /**
     * Blocking form POST (application/x-www-form-urlencoded, UTF-8). A null value is sent as "".
     *
     * @param cls String.class for the body as text, byte[].class for the raw bytes
     * @return the body; a status other than 2xx throws IOException
     */
    public static <T> T postSync(Context context, String url, Class<T> cls, Param... params)
            throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Param param : params) {
                if (param != null && param.key != null) {
                    builder.add(param.key, param.value == null ? "" : param.value);
                }
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        return execute(context, request, cls);
    }

    @SuppressWarnings("unchecked")
    private static <T> T execute(Context context, Request request, Class<T> cls) throws IOException {
        Response response = getHttpInstance(context)._okHttpClient.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            ResponseBody body = response.body();
            if (cls == byte[].class) {
                return (T) (body == null ? new byte[0] : body.bytes());
            }
            return (T) (body == null ? "" : body.string());
        } finally {
            response.close();
        }
    }

    /**
     * Multipart POST, sent in the background. File values become file parts named after the file,
     * every other non-null value a text part. onProgress reports the bytes of the whole request
     * body; onSuccess gets the body text of a 2xx reply, and any other outcome calls onFailed.
     * All three run on the main thread.
     */
    public void upLoadFile(String url, HashMap<String, Object> args, final UploadFileCallBack callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (args != null) {
            for (Map.Entry<String, Object> entry : args.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    File file = (File) value;
                    builder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MEDIA_TYPE_STREAM, file));
                } else if (value != null) {
                    builder.addFormDataPart(entry.getKey(), value.toString());
                }
            }
        }
        RequestBody body = new ProgressRequestBody(builder.build(), callBack);
        Request request = new Request.Builder().url(url).post(body).build();
        _okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                postFailed(callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postFailed(callBack);
                        return;
                    }
                    ResponseBody responseBody = response.body();
                    final String result = responseBody == null ? "" : responseBody.string();
                    if (callBack != null) {
                        _mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(result);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    postFailed(callBack);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void postFailed(final UploadFileCallBack callBack) {
        if (callBack == null) {
            return;
        }
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailed();
            }
        });
    }

    /**
     * Counts the bytes written for a request body and reports them to the callback.
     */
    private class ProgressRequestBody extends RequestBody {
        private final RequestBody _delegate;
        private final UploadFileCallBack _callBack;

        ProgressRequestBody(RequestBody delegate, UploadFileCallBack callBack) {
            _delegate = delegate;
            _callBack = callBack;
        }

        @Override
        public MediaType contentType() {
            return _delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return _delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink countingSink = new ForwardingSink(sink) {
                private long _written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    _written += byteCount;
                    final long current = _written;
                    if (_callBack != null) {
                        _mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                _callBack.onProgress(total, current);
                            }
                        });
                    }
                }
            };
            BufferedSink bufferedSink = Okio.buffer(countingSink);
            _delegate.writeTo(bufferedSink);
            bufferedSink.flush();
        }
    }

    /**
     * One form field.
     */
    public static class Param {
        private final String key;
        private final String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Upload results, delivered on the main thread.
     */
    public interface UploadFileCallBack {
        /**
         * @param total   bytes of the whole request body (-1 if unknown)
         * @param current bytes written so far
         */
        void onProgress(long total, long current);

        /**
         * @param result the reply body
         */
        void onSuccess(String result);

        void onFailed();
    }
}
