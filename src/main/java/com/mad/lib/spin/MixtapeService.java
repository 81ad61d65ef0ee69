/*
 * Builds a Retrofit client for a singles and mixtapes API and exposes one paged call.
 * Authentication travels as the t query parameter on each request, so the attached interceptor
 * adds no headers. The call blocks the calling thread, and any failure, including a call on an
 * unset apiService, yields an empty list instead of an exception.
 */
package com.mad.lib.spin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mad.lib.spin.model.SpinSingle;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

public final class MixtapeService {

	/**
	 * Public and mutable; its current value is sent as limit on every fetch, so changing it
	 * changes the size of later pages.
	 */
	public static String pageSize = "20";

	private static String apiKey = "YOUR_SPINRILLA_API_KEY";

	private MixtapesApiService apiService;

	public MixtapeService() {
		try {
			GsonBuilder builder = new GsonBuilder();
			builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			Gson gson = builder.create();

			apiService = new RestAdapter.Builder()
					.setRequestInterceptor(new EmptyInterceptor(this))
					.setEndpoint("https://spinrilla.com/api/v5")
					.setConverter(new GsonConverter(gson))
					.build()
					.create(MixtapesApiService.class);
		}
		catch (Exception e) {
			// apiService stays unset when the adapter cannot be built
		}
	}

	public final List<SpinSingle> fetchFeaturedSingles(int offset) {
		List<SpinSingle> mixtapes;
		try {
			// With offset 40 the request carries t, filter=new_releases, limit=20 and offset=40,
			// and the JSON array reply maps straight to the list.
			mixtapes = apiService.getFeaturedSingles(apiKey, "new_releases", pageSize, String.valueOf(offset));
		}
		catch (Exception e) {
			// A new empty list, so callers can iterate the result without a null check.
			mixtapes = new ArrayList<SpinSingle>();
		}
		return mixtapes;
	}

	public interface MixtapesApiService {

	    @GET("/singles")
	    List<SpinSingle> getFeaturedSingles(@Query("t") String apiKey,
	                                        @Query("filter") String filter,
	                                        @Query("limit") String limit,
	                                        @Query("offset") String offset);

	    @GET("/singles")
	    List<SpinSingle> getAllSingles(@Query("t") String apiKey,
	                                   @Query("filter") String filter,
	                                   @Query("limit") String limit,
	                                   @Query("offset") String offset);

	    @GET("/mixtapes")
	    List<SpinSingle> getMixtapes(@Query("t") String apiKey,
	                                   @Query("filter") String filter,
	                                   @Query("limit") String limit,
	                                   @Query("offset") String offset);

	    /**
	     * Takes accesskey rather than t and returns a single SpinSingle, not a list.
	     */
	    @GET("/GetTracks")
	    SpinSingle getTracks(@Query("accesskey") String accesskey, @Query("albumId") String albumId);

	    /**
	     * Pages by per_page and page instead of the limit and offset used by the listing calls.
	     */
	    @GET("/mixtapes/search")
	    List<SpinSingle> search(@Query("t") String apiKey, @Query("per_page") String limit, @Query("page") String offset, @Query("q") String query);
	}

}
