/*
 * Stand-in for the Steam client's workshop service, in the stubs build only. It shadows
 * steamworks4j's SteamUGC and answers queries from a workshop store: the .properties file named by
 * the system property stub.workshop, with <id>.title= and <id>.metadata= for each item.
 */
package com.codedisaster.steamworks;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SteamUGC {
	private static long nextQueryHandle = 1;
	private final SteamUGCCallback callback;
	private final Map<SteamUGCQuery, Query> queries = new HashMap<>();

	private static final class Query {
		private final List<SteamPublishedFileID> requestedIds;
		private final List<Long> foundIds = new ArrayList<>();
		private final Properties store = new Properties();
		private boolean returnMetadata = false;

		Query(Collection<SteamPublishedFileID> requestedIds) {
			this.requestedIds = new ArrayList<>(requestedIds);
		}
	}

	public SteamUGC(SteamUGCCallback callback) {
		this.callback = callback;
	}

	public SteamUGCQuery createQueryUGCDetailsRequest(Collection<SteamPublishedFileID> publishedFileIDs) {
		SteamUGCQuery query = new SteamUGCQuery(nextQueryHandle++);
		queries.put(query, new Query(publishedFileIDs));
		return query;
	}

	public boolean setReturnMetadata(SteamUGCQuery query, boolean returnMetadata) {
		queries.get(query).returnMetadata = returnMetadata;
		return true;
	}

	/**
	 * Items the store lacks are left out, as Steam does for a deleted item. A store that can't be
	 * read (an unset stub.workshop names the working directory) fails the query with IOFailure.
	 */
	public SteamAPICall sendQueryUGCRequest(SteamUGCQuery query) {
		Query q = queries.get(query);
		SteamResult result = SteamResult.OK;
		try(Reader reader = Files.newBufferedReader(Path.of(System.getProperty("stub.workshop", "")), StandardCharsets.UTF_8)) {
			q.store.load(reader);
			for(SteamPublishedFileID id : q.requestedIds) {
				long handle = SteamNativeHandle.getNativeHandle(id);
				if(q.store.containsKey(handle + ".title") || q.store.containsKey(handle + ".metadata")) {
					q.foundIds.add(handle);
				}
			}
		} catch(IOException | IllegalArgumentException e) {
			result = SteamResult.IOFailure;
		}
		int found = q.foundIds.size();
		SteamResult resultCode = result;
		SteamAPI.postCallback(() -> callback.onUGCQueryCompleted(query, found, found, false, resultCode));
		return new SteamAPICall(SteamNativeHandle.getNativeHandle(query));
	}

	public boolean getQueryUGCResult(SteamUGCQuery query, int index, SteamUGCDetails details) {
		Query q = queries.get(query);
		if(index < 0 || index >= q.foundIds.size()) {
			return false;
		}
		details.publishedFileID = q.foundIds.get(index);
		details.title = q.store.getProperty(details.publishedFileID + ".title", "");
		return true;
	}

	public String getQueryUGCMetadata(SteamUGCQuery query, int index) {
		Query q = queries.get(query);
		if(!q.returnMetadata || index < 0 || index >= q.foundIds.size()) {
			return "";
		}
		return q.store.getProperty(q.foundIds.get(index) + ".metadata", "");
	}

	public boolean releaseQueryUserUGCRequest(SteamUGCQuery query) {
		queries.remove(query);
		return true;
	}

	public void dispose() {
		queries.clear();
	}
}
