/*
 * Client for the Audiomack web API built on Retrofit's RestAdapter. Every request gets a fixed
 * User-Agent header. Trending and search calls are signed as OAuth 1.0 requests with HMAC-SHA1.
 * Each builds the sorted parameter string, wraps it into a base string and signs it with sign. It
 * then sends the same nonce, timestamp and signature as query parameters. Each public method
 * catches any exception and returns an empty result object instead of throwing.
 */
package com.mad;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mad.lib.lms.results.LinkInfo;
import com.mad.lib.lms.results.SearchResults;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public final class AudiomackService {

    /**
     * Stays null if building the adapter throws in the constructor. Each public method's catch
     * then returns an empty result.
     */
    private AudiomackApiService api;

    public AudiomackService() {
        try {

            GsonBuilder gsonBuilder = new GsonBuilder();
            // JSON dates are parsed with a literal T separator and a trailing Z.
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Gson gson = gsonBuilder.create();

            // FULL logging writes request and response headers and bodies, including the signed
            // query parameters, to the log.
            api = new RestAdapter.Builder()
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            request.addHeader("User-Agent", "okhttp/3.5.0");
                        }
                    })
                    .setEndpoint("https://www.audiomack.com")
                    .setConverter(new GsonConverter(gson))
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build()
                    .create(AudiomackApiService.class);

        } catch (Exception ignored) {

        }

    }

    /**
     * Appends the hex form of random ints until there are at least 20 characters, then keeps the
     * first 19. Each int adds 1 to 8 hex digits. Example: three 8-digit chunks give 24 characters,
     * which are cut to 19.
     */
    private static String generateNonce() {
        Random rand = new Random();
        StringBuffer nonce = new StringBuffer();
        while (nonce.length() < 20) {
            nonce.append(Integer.toHexString(rand.nextInt()));
        }
        return nonce.toString().substring(0, 20 - 1);
    }

    /**
     * Signs a GET for the given page of the rap trending list. The parameter string must list
     * exactly the values that getTrendingHipHopSongs sends.
     */
    public SearchResults getTrendingHipHop(int page) {
        SearchResults results;

        try {
            // Timestamp in seconds. The same value and nonce must go into both the signed
            // string and the query, or the signature won't match.
            long currentTime = System.currentTimeMillis() / 1000;
            String nonce = generateNonce();

            String requestUrl = "https://www.audiomack.com/v1/music/rap/trending";
            String oauthConsumerKey = "CONSUMER_KEY_PLACEHOLDER";
            String oauthSignatureMethod = "HMAC-SHA1";
            String oauthVersion = "1.0";
            // Parameter names are in ascending order, as OAuth 1.0 signing requires. page is
            // included because it is also sent as a query parameter.
            String signatureAttributes = "oauth_consumer_key=" + oauthConsumerKey +
                    "&oauth_nonce=" + nonce +
                    "&oauth_signature_method=" + oauthSignatureMethod +
                    "&oauth_timestamp=" + currentTime +
                    "&oauth_version=" + oauthVersion +
                    "&page=" + page;

            // Joins the method, the encoded URL and the encoded parameters with &. For example,
            // the URL becomes https%3A%2F%2Fwww.audiomack.com%2Fv1%2Fmusic%2Frap%2Ftrending. The
            // single-argument URLEncoder.encode uses the platform default charset.
            String baseString = "GET" + "&" + URLEncoder.encode(requestUrl) + "&" + URLEncoder.encode(signatureAttributes);
            String signature = sign(baseString);

            // The argument order follows the interface method, not the signed order. Only names
            // and values need to match the signature.
            results = api.getTrendingHipHopSongs(oauthVersion, nonce, String.valueOf(currentTime), oauthConsumerKey, String.valueOf(page), oauthSignatureMethod, signature);

        } catch (Exception e) {
            // Any failure, including a null api or an error thrown by Retrofit, yields an empty
            // SearchResults rather than null.
            e.printStackTrace();
            results = new SearchResults();
        }

        return results;
    }

    /**
     * Uses the same signing steps as getTrendingHipHop against the dancehall path. requestUrl must
     * match the path on getTrendingReggaeSongs, because the URL is part of the signature.
     */
    public SearchResults getTrendingReggae(int page) {
        SearchResults results;

        try {
            long currentTime = System.currentTimeMillis() / 1000;
            String nonce = generateNonce();

            String requestUrl = "https://www.audiomack.com/v1/music/dancehall/trending";
            String oauthConsumerKey = "CONSUMER_KEY_PLACEHOLDER";
            String oauthSignatureMethod = "HMAC-SHA1";
            String oauthVersion = "1.0";
            String signatureAttributes = "oauth_consumer_key=" + oauthConsumerKey +
                    "&oauth_nonce=" + nonce +
                    "&oauth_signature_method=" + oauthSignatureMethod +
                    "&oauth_timestamp=" + currentTime +
                    "&oauth_version=" + oauthVersion +
                    "&page=" + page;

            String baseString = "GET" + "&" + URLEncoder.encode(requestUrl) + "&" + URLEncoder.encode(signatureAttributes);
            String signature = sign(baseString);

            results = api.getTrendingReggaeSongs(oauthVersion, nonce, String.valueOf(currentTime), oauthConsumerKey, String.valueOf(page), oauthSignatureMethod, signature);

        } catch (Exception e) {
            e.printStackTrace();
            results = new SearchResults();
        }

        return results;
    }

    /**
     * Signs nine parameters, with sort and show fixed to popular and songs. The replaces turn
     * URLEncoder's + (for spaces), its * and %7E into %20, %2A and ~. Example: q "a b" becomes
     * a%20b in the parameter string and a%2520b in the base string.
     */
    public SearchResults search(String q, int page) {
        SearchResults results;

        try {
            long currentTime = System.currentTimeMillis() / 1000;
            String nonce = generateNonce();

            String requestUrl = "https://www.audiomack.com/v1/search";
            String oauthConsumerKey = "CONSUMER_KEY_PLACEHOLDER";
            String oauthSignatureMethod = "HMAC-SHA1";
            String oauthVersion = "1.0";
            String sort = "popular";
            String show = "songs";

            // Adding a parameter means inserting it here in sorted order and passing it in the
            // query. q is percent-encoded first and then encoded again with the whole string.
            String signatureAttributes = "oauth_consumer_key=" + oauthConsumerKey +
                    "&oauth_nonce=" + nonce +
                    "&oauth_signature_method=" + oauthSignatureMethod +
                    "&oauth_timestamp=" + currentTime +
                    "&oauth_version=" + oauthVersion +
                    "&page=" + page +
                    "&q=" + URLEncoder.encode(q, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~") +
                    "&show=" + show +
                    "&sort=" + sort;

            String baseString = "GET" + "&" + URLEncoder.encode(requestUrl) + "&" + URLEncoder.encode(signatureAttributes);
            String signature = sign(baseString);

            // q is passed raw here, so its encoding in the URL is left to Retrofit.
            results = api.search(oauthVersion, nonce, String.valueOf(currentTime), oauthConsumerKey, q, sort, show, page, oauthSignatureMethod, signature);

        } catch (Exception e) {
            // Failures are logged and return an empty result.
            e.printStackTrace();
            results = new SearchResults();
        }

        return results;
    }

    /**
     * Fetches a song's streaming link without signing. extended is fixed to 0. Failures return an
     * empty LinkInfo and, unlike the other methods, nothing is printed.
     */
    public LinkInfo getStreamingUrl(String path) {
        LinkInfo linkInfo;

        try {
            // This timestamp is in milliseconds, unlike the OAuth timestamps, which are in
            // seconds.
            long currentTime = System.currentTimeMillis();

            linkInfo = api.refreshStreamingToken(path, 0, currentTime);

        } catch (Exception e) {
            linkInfo = new LinkInfo();
        }

        return linkInfo;
    }

    /**
     * Computes the HMAC-SHA1 of the base string with the key below and Base64-encodes the 20-byte
     * digest. Example: 20 bytes give 28 Base64 characters ending in one =, which URL-encoding
     * sends as %3D.
     */
    private static String sign(String baseString) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA1");
        // consumer secret followed by '&' and an empty token secret
        String key = "CONSUMER_SECRET_PLACEHOLDER&";
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        byte[] signature = mac.doFinal(baseString.getBytes("UTF-8"));
        // Base64 output without line breaks, URL-encoded here because the signature query disables
        // value encoding.
        return URLEncoder.encode(Base64.encodeToString(signature, Base64.NO_WRAP), "UTF-8");
    }

    public interface AudiomackApiService {

        /**
         * encode = false leaves path as given, so slashes in it stay path separators.
         */
        @GET("/api/music/url/song/{path}")
        LinkInfo refreshStreamingToken(@Path(value = "path", encode = false) String path, @Query("extended") int extended, @Query("_") long tmp);

        @GET("/v1/music/rap/trending")
        SearchResults getTrendingHipHopSongs(@Query("oauth_version") String oauthVersion, @Query("oauth_nonce") String oauthNonce, @Query("oauth_timestamp") String oauthTimestamp, @Query("oauth_consumer_key") String oauthConsumerKey, @Query("page") String page, @Query("oauth_signature_method") String oauthSignatureMethod, @Query(value = "oauth_signature", encodeValue = false) String oauthSignature);

        @GET("/v1/music/dancehall/trending")
        SearchResults getTrendingReggaeSongs(@Query("oauth_version") String oauthVersion, @Query("oauth_nonce") String oauthNonce, @Query("oauth_timestamp") String oauthTimestamp, @Query("oauth_consumer_key") String oauthConsumerKey, @Query("page") String page, @Query("oauth_signature_method") String oauthSignatureMethod, @Query(value = "oauth_signature", encodeValue = false) String oauthSignature);

        @GET("/v1/search")
        SearchResults search(@Query("oauth_version") String oauthVersion, @Query("oauth_nonce") String oauthNonce, @Query("oauth_timestamp") String oauthTimestamp, @Query("oauth_consumer_key") String oauthConsumerKey, @Query("q") String q, @Query("sort") String sort, @Query("show") String show, @Query("page") int page, @Query("oauth_signature_method") String oauthSignatureMethod, @Query(value = "oauth_signature", encodeValue = false) String oauthSignature);

    }

}
