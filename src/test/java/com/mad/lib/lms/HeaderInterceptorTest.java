/*
 * Checks that the request interceptor, built around a MixtapeService, adds exactly the API key and
 * user agent headers. The facade records only addHeader calls in a map. Its path and query
 * parameter methods do nothing, so parameters the interceptor adds would not show up here.
 */
package com.mad.lib.lms;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit.RequestInterceptor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeaderInterceptorTest {

    @Test
    public void everyRequestCarriesTheApiKeyAndUserAgent() {
        final Map<String, String> headers = new HashMap<>();
        new HeaderInterceptor(new MixtapeService()).intercept(new RequestInterceptor.RequestFacade() {
            @Override public void addHeader(String name, String value) { headers.put(name, value); }
            @Override public void addPathParam(String name, String value) {}
            @Override public void addEncodedPathParam(String name, String value) {}
            @Override public void addQueryParam(String name, String value) {}
            @Override public void addEncodedQueryParam(String name, String value) {}
        });

        assertEquals("YOUR_LIVEMIXTAPES_API_KEY", headers.get("X-Api-Key"));
        assertEquals("LiveMixtapes Android/1.0.186 BETA", headers.get("User-Agent"));
        // The size check fails if the interceptor adds any header beyond these two.
        assertEquals(2, headers.size());
    }
}
