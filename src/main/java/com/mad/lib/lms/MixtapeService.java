/*
 * Wraps a Retrofit REST adapter for the mixtape API. The constructor builds a Gson-backed adapter
 * with HeaderInterceptor attached, and each fetch method makes one blocking call through
 * MixtapesApiService, turning page numbers into query strings. Every fetch catches any exception,
 * including a network or HTTP error or a call on an unset apiService, and returns a freshly built
 * empty model whose lists are null. Callers therefore always get a non-null object but must
 * null-check its lists.
 */
package com.mad.lib.lms;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mad.lib.lms.model.M3U8Stream;
import com.mad.lib.lms.model.Mixtapes;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

public final class MixtapeService {

	private static String prefix = "lm";
	/**
	 * Package-visible and static so HeaderInterceptor can read it; a change applies to every later
	 * request from any instance.
	 */
	static String userAgent = "LiveMixtapes Android/1.0.186 BETA";
	static String apiKey = "YOUR_LIVEMIXTAPES_API_KEY";

	private MixtapesApiService apiService;

	public MixtapeService() {
		try {
			GsonBuilder builder = new GsonBuilder();
			// Gson applies this pattern only to Date fields, and the models here keep every date
			// as a String, so it does not change how they are read.
			builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			Gson gson = builder.create();

			apiService = new RestAdapter.Builder()
					.setRequestInterceptor(new HeaderInterceptor(this))
					.setEndpoint("https://api.livemixtapes.com/v2.0/api")
					.setConverter(new GsonConverter(gson))
					.build()
					.create(MixtapesApiService.class);
		}
		catch (Exception e) {
			// apiService stays unset when the adapter cannot be built
		}
	}

	public final Mixtapes fetchAllMixtapes(int offset) {
		Mixtapes mixtapes;
		try {
			// For example, offset 2 becomes the query page=2 on the all-mixtapes path.
			mixtapes = apiService.getAllMixtapes(String.valueOf(offset));
		}
		catch (Exception e) {
			mixtapes = new Mixtapes();
		}
		return mixtapes;
	}

	public final Mixtapes fetchNewMixtapes() {
		Mixtapes mixtapes;
		try {
			// Always asks for page "0" of the this-week listing; callers cannot page through it.
			mixtapes = apiService.getNewMixtapes("0");
		}
		catch (Exception e) {
			mixtapes = new Mixtapes();
		}
		return mixtapes;
	}

	public final Mixtapes fetchUpcoming() {
		Mixtapes mixtapes;
		try {
			mixtapes = apiService.getUpcoming();
		}
		catch (Exception e) {
			mixtapes = new Mixtapes();
		}
		return mixtapes;
	}

	public final Mixtapes searchMixtapes(String query, int page) {
		Mixtapes mixtapes;
		try {
			mixtapes = apiService.search(query, String.valueOf(page));
		}
		catch (Exception e) {
			mixtapes = new Mixtapes();
		}
		return mixtapes;
	}

	public final M3U8Stream fetchM3u8Stream(String id) {
		M3U8Stream mixtapes;
		try {
			// Sends the id as the search query and reads only the track_results array of the
			// reply, so each entry keeps just its url and album.
			mixtapes = apiService.getM3u8Stream(id);
		}
		catch (Exception e) {
			mixtapes = new M3U8Stream();
		}
		return mixtapes;
	}

	public interface MixtapesApiService {

	    @GET("/mixtape/all")
	    com.mad.lib.lms.model.Mixtapes getAllMixtapes(@Query("page") String page);

	    @GET("/mixtape/today")
	    com.mad.lib.lms.model.Mixtapes getNewToday(@Query("page") String page);

	    @GET("/mixtape/thisweek")
	    com.mad.lib.lms.model.Mixtapes getNewMixtapes(@Query("page") String page);

	    @GET("/mixtape/unreleased")
	    com.mad.lib.lms.model.Mixtapes getUpcoming();

	    @GET("/search")
	    com.mad.lib.lms.model.Mixtapes search(@Query("query") String query, @Query("page") String page);

	    @GET("/search")
	    com.mad.lib.lms.model.M3U8Stream getM3u8Stream(@Query("query") String query);

	}
}
