/*
 * Reads the title and metadata string of given Steam Workshop items through the Steamworks API.
 * getMetadata makes sure a steam_appid.txt holding the fixed app ID is in the working directory,
 * loads the native libraries, starts the API and hands off to queryMetadata. queryMetadata sends a
 * UGC details request and polls callbacks until QueryCallback marks it completed or ten seconds
 * pass. The callback fills the result set it shares with queryMetadata and records any error code.
 * Cleanup runs in finally blocks in reverse order: query, UGC interface, API, then the file if
 * this call wrote it.
 */
package industries.doublehelix.picrosstouch;

import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamException;
import com.codedisaster.steamworks.SteamLibraryLoader;
import com.codedisaster.steamworks.SteamNativeHandle;
import com.codedisaster.steamworks.SteamPublishedFileID;
import com.codedisaster.steamworks.SteamResult;
import com.codedisaster.steamworks.SteamUGC;
import com.codedisaster.steamworks.SteamUGCCallback;
import com.codedisaster.steamworks.SteamUGCDetails;
import com.codedisaster.steamworks.SteamUGCQuery;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * All-in-one function that initializes Steamworks, creates a query *within*
 * using the workshop item IDs and returns the set of used String-metadata.
 */
public final class SteamWorkshop {
	/**
	 * App ID written to steam_appid.txt and compared against any file already there.
	 */
	private static final int APP_ID = 480;
	/**
	 * Upper bound, in milliseconds, on the callback polling loop in queryMetadata.
	 */
	private static final long TIMEOUT_MS = 10_000;

    /**
     * One query result; record equality covers all three fields, so the result set only merges
     * items that match in every field.
     */
    public record WorkshopItem(long workshopID, String title, String metadata) {}

	private SteamWorkshop() {
	}

	/** Returns the metadata used when the workshop user created this item */
	public static Set<WorkshopItem> getMetadata(Set<Long> workshopIds) throws SteamException {

		// An empty request returns an immutable empty set without loading or starting Steam.
		if (workshopIds.isEmpty()) {
			return Set.of();
		}

		// Relative path, so it resolves against the process's working directory.
		Path appIdFile = Path.of("steam_appid.txt");
		// Recorded before createAppIdFile runs so the outer finally knows whether this call
		// created the file.
		boolean existed = Files.exists(appIdFile);

		try {
			// A file holding another ID raises IllegalStateException rather than IOException, so
			// it bypasses the catch below, and the finally keeps the file because it already
			// existed.
			createAppIdFile(appIdFile);
			SteamLibraryLoader loader = new MinimalistSteamLibraryLoader();
			if (!SteamAPI.loadLibraries(loader)) {
				throw new IllegalStateException("Failed to load Steam native libraries");
			}
			// Libraries must be loaded before init; if init fails, shutdown is never reached
			// because the inner try has not begun.
			if (!SteamAPI.init()) {
				throw new IllegalStateException("SteamAPI.init() failed");
			}
			try {
				return queryMetadata(workshopIds);
			} finally {
				// Runs whether the query returns or throws, and always before the file removal in
				// the outer finally.
				SteamAPI.shutdown();
			}
		} catch (IOException e) {
			// Only createAppIdFile can raise this IOException; it surfaces as
			// IllegalStateException.
			throw new IllegalStateException("Failed to create steam_appid.txt", e);
		} finally {
			// The file is deleted only when this call created it; one that already existed is kept.
			try {
				if (!existed) {
					Files.deleteIfExists(appIdFile);
				}
			} catch (IOException ignored) {
				// A failed removal is only reported, so it never replaces the method's result or
				// exception.
				System.err.println("Could not remove " + appIdFile);
			}
		}
	}

	private static void createAppIdFile(Path path) throws IOException {
		if (Files.exists(path)) {
			// Surrounding whitespace, such as a trailing newline, is trimmed before comparing.
			String existing = Files.readString(path).trim();
			if (!existing.equals(Integer.toString(APP_ID))) {
				throw new IllegalStateException("steam_appid.txt already exists with a different App ID");
			}
			return;
		}
		Files.writeString(path, Integer.toString(APP_ID));
	}

	
	private static Set<WorkshopItem> queryMetadata(Set<Long> workshopIds) throws SteamException {
		Set<WorkshopItem> result = new HashSet<>();
		SteamUGC ugc = null;
		SteamUGCQuery query = null;

		try {
			QueryCallback callback = new QueryCallback(result);
			ugc = new SteamUGC(callback);
			// The callback needs the UGC handle to read results, but the handle is built from the
			// callback, so it is assigned right after construction and before the request is sent.
			callback.ugc = ugc;
			// Wrap the raw IDs as Steam published file handles.
			Set<SteamPublishedFileID> fileIds = workshopIds.stream().map(SteamPublishedFileID::new)
					.collect(Collectors.toSet());
			
			query = ugc.createQueryUGCDetailsRequest(fileIds);
			
			// Validity is checked here and again in finally, so an invalid handle is never
			// released.
			if (!query.isValid()) {
				throw new IllegalStateException("Failed to create UGC query");
			}
			if (!ugc.setReturnMetadata(query, true)) {
				throw new IllegalStateException("Failed to enable metadata");
			}
			
			//This line is asking for the item and then the callback gets 'completed=true' and the info should be converted into a set and returned:
			ugc.sendQueryUGCRequest(query);

			// With a 10000 ms limit and 10 ms sleeps, the loop runs roughly a thousand passes
			// before timing out, dispatching pending Steam callbacks on each pass.
			long deadline = System.currentTimeMillis() + TIMEOUT_MS;
			while (!callback.completed) {
				SteamAPI.runCallbacks();
				if (System.currentTimeMillis() >= deadline) {
					throw new IllegalStateException("Timed out waiting for Steam UGC query");
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// Restores the interrupt flag before turning the interruption into an
					// exception.
					Thread.currentThread().interrupt();
					throw new IllegalStateException("Interrupted waiting for Steam UGC query", e);
				}
			}
			// Checked after the loop because the callback marks completion even when the query
			// fails.
			if (callback.error != null) {
				throw new IllegalStateException("Steam UGC query failed: " + callback.error);
			}
			// The set can hold fewer items than IDs requested, since the callback skips entries
			// whose details can't be read.
			return result;
		} finally {
			// Release goes through the UGC interface, so it must come before dispose.
			if (query != null && query.isValid() && ugc != null) {
				ugc.releaseQueryUserUGCRequest(query);
			}
			if (ugc != null) {
				ugc.dispose();
			}
		}
	}

	/**
	 * Collects query results into the set supplied by queryMetadata and signals completion to its
	 * polling loop.
	 */
	private static final class QueryCallback implements SteamUGCCallback {
		private final Set<WorkshopItem> result;
		private SteamUGC ugc;
		/**
		 * volatile so the polling loop reads the latest write made by the callback.
		 */
		private volatile boolean completed;
		/**
		 * Stays null on success; queryMetadata reads it only after completed is true.
		 */
		private SteamResult error;

		QueryCallback(Set<WorkshopItem> result) {
			this.result = result;
		}

		@Override
		public void onUGCQueryCompleted(SteamUGCQuery query, int numResultsReturned, int totalMatchingResults,
				boolean isCachedData, SteamResult resultCode) {
			try {
				// On a failed query nothing is added; the code is kept for the exception message.
				if (resultCode != SteamResult.OK) {
					error = resultCode;
					return;
				}
				for (int i = 0; i < numResultsReturned; i++) {
					SteamUGCDetails details = new SteamUGCDetails();
					// Items whose details can't be read are skipped silently.
					if (ugc.getQueryUGCResult(query, i, details)) {
						// Converts the published file handle back to the raw ID that was
						// requested.
						long id = SteamNativeHandle.getNativeHandle(details.getPublishedFileID());
						String metadata = ugc.getQueryUGCMetadata(query, i);
						String title = details.getTitle();
						result.add(new WorkshopItem(id, title, metadata));
					}
				}
			} finally {
				// Set in finally so the polling loop stops even when the result code is not OK or
				// reading a result throws.
				completed = true;
			}
		}


		/**
		 * Only query completion is used; the remaining interface callbacks do nothing.
		 */
		@Override
		public void onSubscribeItem(SteamPublishedFileID publishedFileID, SteamResult result) {
		}

		@Override
		public void onUnsubscribeItem(SteamPublishedFileID publishedFileID, SteamResult result) {
		}

		@Override
		public void onRequestUGCDetails(SteamUGCDetails details, SteamResult result) {
		}

		@Override
		public void onCreateItem(SteamPublishedFileID publishedFileID, boolean needsToAcceptWLA, SteamResult result) {
		}

		@Override
		public void onSubmitItemUpdate(SteamPublishedFileID publishedFileID, boolean needsToAcceptWLA,
				SteamResult result) {
		}

		@Override
		public void onDownloadItemResult(int appID, SteamPublishedFileID publishedFileID, SteamResult result) {
		}

		@Override
		public void onUserFavoriteItemsListChanged(SteamPublishedFileID publishedFileID, boolean wasAddRequest,
				SteamResult result) {
		}

		@Override
		public void onSetUserItemVote(SteamPublishedFileID publishedFileID, boolean voteUp, SteamResult result) {
		}

		@Override
		public void onGetUserItemVote(SteamPublishedFileID publishedFileID, boolean votedUp, boolean votedDown,
				boolean voteSkipped, SteamResult result) {
		}

		@Override
		public void onStartPlaytimeTracking(SteamResult result) {
		}

		@Override
		public void onStopPlaytimeTracking(SteamResult result) {
		}

		@Override
		public void onStopPlaytimeTrackingForAllItems(SteamResult result) {
		}

		@Override
		public void onDeleteItem(SteamPublishedFileID publishedFileID, SteamResult result) {
		}
	}
}
