/*
 * Service contract that returns every stored news item and is registered under the name
 * NewsService.
 */
package com.norvidor.client.services.news;

import com.norvidor.client.arch.services.interfaces.Service;

import java.util.List;

public interface NewsService extends Service {

	public List<News> getAllNews();

	public static final String SERVICE_NAME = "NewsService";
}
