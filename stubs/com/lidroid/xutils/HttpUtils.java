// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils): a real HTTP request on a worker thread,
// its outcome delivered to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

    private static final int TIMEOUT = 15000;

    /**
     * xUtils 2's send is generic over the callback's type and returns an HttpHandler through which
     * the request can be cancelled; this stub takes only String callbacks, returns nothing and
     * offers no way to cancel.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callBack.onStart();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = request(method, url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(text));
                        }
                    });
                } catch (final Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        });
        worker.setDaemon(true);
        worker.start();
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            byte[] body = encode(params).getBytes("UTF-8");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code + " " + connection.getResponseMessage());
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(RequestParams params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (String[] parameter : params.getBodyParameters()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(parameter[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameter[1], "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
