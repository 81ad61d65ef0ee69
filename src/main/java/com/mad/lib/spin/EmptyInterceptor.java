/*
 * Request interceptor that adds nothing; the spin client sends its key as a query parameter on
 * each call instead.
 */
package com.mad.lib.spin;

import retrofit.RequestInterceptor;

final class EmptyInterceptor implements RequestInterceptor {

	final MixtapeService service;

	EmptyInterceptor(MixtapeService service) {
		this.service = service;
	}

	@Override
	public final void intercept(RequestFacade facade) {

	}

}
