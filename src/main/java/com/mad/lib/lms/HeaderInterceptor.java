/*
 * Adds the API key and User-Agent headers to every request the adapter sends, reading both static
 * fields of MixtapeService at each call.
 */
package com.mad.lib.lms;

import retrofit.RequestInterceptor;

final class HeaderInterceptor implements RequestInterceptor {

	final MixtapeService service;

	HeaderInterceptor(MixtapeService service) {
		this.service = service;
	}

	@Override
	public final void intercept(RequestFacade facade) {
		facade.addHeader("X-Api-Key", service.apiKey);
		facade.addHeader("User-Agent", service.userAgent);
	}

}
