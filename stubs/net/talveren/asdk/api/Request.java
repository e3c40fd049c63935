/*
 * Stand-in for the platform SDK's Request (see GreePlatform). oauth sends a real HTTP request
 * (HttpURLConnection) on a background thread, signed with OAuth 1.0 HMAC-SHA1 by signpost: the
 * consumer key and secret, the signed-in user's token and secret, and the form body's parameters.
 * The answer comes on the main thread.
 */
package net.talveren.asdk.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.request.OnResponseCallback;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpParameters;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHeaderIterator;

public class Request {
    /** useIdToken is not used by this stand-in. */
    public void oauth(final String url, final String method, final HttpEntity body,
            final Map<String, String> headers, boolean useIdToken, final OnResponseCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    send(url, method, body, headers, callback);
                } catch (final IOException e) {
                    GreePlatform.answer(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(0, null, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private void send(String url, String method, HttpEntity body, Map<String, String> headers,
            final OnResponseCallback<String> callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // A GET carries no body; otherwise the form body's parameters are signed too.
        boolean withBody = body != null && !"GET".equalsIgnoreCase(method);
        HttpParameters formParameters = new HttpParameters();
        if (withBody && URLEncodedUtils.isEncoded(body)) {
            for (NameValuePair pair : URLEncodedUtils.parse(body)) {
                formParameters.put(pair.getName(), pair.getValue(), true);
            }
        }
        DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(GreePlatform.getConsumerKey(),
                GreePlatform.getConsumerSecret());
        consumer.setTokenWithSecret(Authorizer.getOAuthAccessToken(), Authorizer.getOAuthAccessTokenSecret());
        consumer.setAdditionalParameters(formParameters);
        try {
            consumer.sign(connection);
        } catch (OAuthException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (withBody) {
            // Set after signing: signpost would try to read a form body that a connection does not give.
            if (body.getContentType() != null) {
                connection.setRequestProperty("Content-Type", body.getContentType().getValue());
            }
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            body.writeTo(out);
            out.close();
        }

        final int code = connection.getResponseCode();
        final boolean success = code >= 200 && code < 300;
        InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
        final String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : null;
        if (in != null) {
            in.close();
        }
        List<Header> list = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // The status line comes under a null key.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    list.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        final Header[] responseHeaders = list.toArray(new Header[list.size()]);
        connection.disconnect();
        GreePlatform.answer(new Runnable() {
            @Override
            public void run() {
                HeaderIterator it = new BasicHeaderIterator(responseHeaders, null);
                if (success) {
                    callback.onSuccess(code, it, text);
                } else {
                    callback.onFailure(code, it, text);
                }
            }
        });
    }
}
