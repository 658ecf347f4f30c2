/*
 * Downloads a user's tasks from the FarmResources v2 Tasks API and uploads new ones. getAllTask
 * pages through the task list for the saved date range and hands the collected records to
 * downloadTasksInParallel. That method fetches each task's details on a thread pool through
 * getTaskDetails, persists the records and starts follow-up syncs chosen by the flags that persist
 * returns. The pool is kept in the shared executor field, which stopTaskDownload shuts down. Later
 * pages may be fetched on a background thread named TASK_BACKGROUND, and while it runs getAllTask
 * refuses to start. On a 401 whose body marks the ticket expired, each request renews the ticket
 * and retries when renewal succeeds.
 */
package com.welvavex.ag.nabu.task.sync;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.activity.DatePickerActivity;
import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.task.AlertResponseHandler;
import com.welvavex.ag.nabu.task.TaskJsonParser;
import com.welvavex.ag.nabu.task.TaskRecord;
import com.welvavex.ag.nabu.task.TaskRecordStore;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;
import com.welvavex.ag.nabu.sync.service.TaskDownloadSyncThread;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskSync {
	private static final String TAG = "ACDC";
	private static final String TASKS_URL_FORMAT = "%s://%s/FarmResources/v2/Tasks";
	private static final String FILTER_FORMAT = "startDateUTC ge %s and endDateUTC le %s";
	private static final String ORDER_BY = "StartDateUTC desc";
	private static final String PAGE_FORMAT = "skip=%s&take=%s&includeTotalCount=true";
	private static final String HEADER_TOTAL_COUNT = "X-Total-Count";
	private static final String TASK_URL_FORMAT = "%s://%s/FarmResources/v2/Tasks/%s";
	public static final String TASK_BACKGROUND = "task_background";
	private static final int INITIAL_SKIP = 0;
	/**
	 * Used both as the take value of each page request and as the size of the first batch that is
	 * downloaded in the foreground.
	 */
	private static final int PAGE_SIZE = 30;
	/**
	 * Pool size for the background batch; the foreground batch instead gets one thread per record.
	 */
	private static final int MAX_THREADS = 50;
	/**
	 * Replaced by a new pool on every downloadTasksInParallel call, so stopTaskDownload only acts
	 * on the most recently created pool.
	 */
	private transient ExecutorService executor = null;
	private Context context = null;
	/**
	 * Keeps stopTaskDownload from shutting the same pool down twice; it is reset just before each
	 * invokeAll.
	 */
	private boolean taskDownloadStopped = false;

	public TaskSync(Context context) {

		this.context = context;
	}

	/**
	 * Sends body to the Tasks collection URL and returns true on 201 Created, after the alert
	 * handler has processed the reply. A 401 with an expired ticket renews it and retries
	 * recursively; any other status returns false. Calls are synchronized, so sends on one
	 * instance run one at a time.
	 */
	public synchronized boolean sendTask(Session session, String userId, String body, long automaticOperationID)
			throws UnknownHostException, IOException {

		/*
		 * Ticket is Null, Return False
		 */
		if (session.getTicket() == null) {
			Log.i(TAG, "sendTask Task Return No ticket found");
			return false;
		}

		// send the task to the tasks API
		String url = String.format(TASKS_URL_FORMAT, session.getScheme(), session.getHost());

		
		HttpRequest httpRequest;
		HttpClient httpClient = new HttpClient(context);
		Log.i(TAG, "sendTask URL:" + url);
		Log.i(TAG, "Task Data:" + body);

		httpRequest = new HttpRequest(url, body, 0, 1, session.getTicket(),
				false);

		ServerResponse serverResponse = httpClient.execute(httpRequest);
		String responseString = httpClient.readBody(serverResponse.url);

		if (responseString != null) {
			Log.i(TAG, "sendTask  Response code:" + serverResponse.statusCode);
			Log.i(TAG, "sendTask  Response:" + responseString);
			AlertResponseHandler handler = new AlertResponseHandler();
			boolean sent = false;
			if (HttpURLConnection.HTTP_CREATED == serverResponse.statusCode) {
				handler.handleAlertResponse(responseString, context, userId, automaticOperationID);
				sent = true;

			} else {
				Log.i(TAG, "sendTask Exception-ErrorCode:" + serverResponse.statusCode);

				if (serverResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					if (handler.isTicketExpired(responseString)) {
						Ticket ticket = session.renewTicket(false);

						if (ticket != null && ticket.renewed) {
							// Go to tasks API
							sent = sendTask(session, userId, body, automaticOperationID);
						}
					}
				}
			}

			Log.i(TAG, "sendTask -Responsecode:" + serverResponse.statusCode + ";Response:" + handler.toString());
			return sent;

		} else {
			// A response with no readable body is reported as sent.
			return true;
		}
	}

	/**
	 * Returns false when there is no ticket or when a TASK_BACKGROUND thread is already running.
	 * Otherwise it requests pages of PAGE_SIZE tasks until skip reaches the server's total count.
	 * It returns false only when a page answers with a non-OK status that does not lead to a
	 * successful ticket renewal.
	 */
	public boolean getAllTask(Session session, String userId) throws UnknownHostException, IOException,
			InterruptedException, ExecutionException {
		/*
		 * Ticket is Null, Return False
		 */
		if (session.getTicket() == null) {
			Log.i(TAG, "Get All Task Return No ticket found");
			return false;
		}

		if (AndroidUtils.isThreadRunning(TASK_BACKGROUND)) {
			Log.i(TAG, "getAllTask already task background thread is running");
			return false;
		}

		ServerResponse serverResponse;
		int totalCount = 0;
		boolean result = true;
		HttpClient httpClient = new HttpClient(context);
		HttpRequest httpRequest;
		boolean isMoreTasks = false;
		int skip = INITIAL_SKIP;
		List<TaskRecord> tempTaskRecords = null;
		int skipTemp=INITIAL_SKIP;
		boolean isFirstDownload=false;
		// The filter range comes from the start and stop times saved by the date picker, formatted
		// with a literal Z suffix.
		long startTime = DatePickerActivity.loadSavedTime(true,
				"start_time", context);
		long stopTime = DatePickerActivity.loadSavedTime(false,
				"stop_time", context);
		do {
			isMoreTasks = false;
			// FilterEndDate(toDate) , StartDate(fromDate)
			String filter = String.format(FILTER_FORMAT,
					AndroidUtils.formatDate(new Date(startTime),
							"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), AndroidUtils.formatDate(new Date(
							stopTime), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));

			String completeURL = String.format(TASKS_URL_FORMAT, session.getScheme(), session.getHost());
			// filter and orderBy are URL-encoded, and includeTotalCount asks for the X-Total-Count
			// header, which readHeaders makes readable from the response.
			completeURL += "?" + "filter=" + URLEncoder.encode(filter, "UTF-8") + "&" + "orderBy=" + URLEncoder.encode(ORDER_BY, "UTF-8")
					+ "&" + String.format(PAGE_FORMAT, skip, PAGE_SIZE);
			Log.i(TAG, "Get Task URL:" + completeURL);
			httpRequest = new HttpRequest(completeURL, null, 1, 3,
					session.getTicket(), false);
			httpRequest.readHeaders = true;
			serverResponse = httpClient.execute(httpRequest);
			String responseString = httpClient.readBody(serverResponse.url);

			if (responseString != null) {
				Log.i(TAG, "Get All Task " + "  Response code:" + serverResponse.statusCode);
				Log.i(TAG, "Get All Task " + "  Response:" + responseString);
				TaskJsonParser taskJsonParser = new TaskJsonParser();
				if (HttpURLConnection.HTTP_OK == serverResponse.statusCode) {

					// The total is read only on the first successful page. A missing header leaves
					// it at 0, so skip (30) is already past it and the loop stops after one page.
					if (totalCount == 0) {
						if (serverResponse.entity != null) {
							String totalCountString = serverResponse.entity
									.getHeader(HEADER_TOTAL_COUNT);

							if (totalCountString != null) {
								totalCount = Integer.parseInt(totalCountString);
								tempTaskRecords = new ArrayList<TaskRecord>(
										totalCount);
								Log.i(TAG, "TotalTaskCount :" + totalCount);
							}
						}
						if (totalCount == 0) {
							tempTaskRecords = new ArrayList<TaskRecord>(PAGE_SIZE);
						}
					}
					// Receiving size of 0 is also valid.
					final List<TaskRecord> tasks = taskJsonParser.parseTasks(responseString, context, userId);

					if (tasks != null && tasks.size() < PAGE_SIZE) {
						Log.w(TAG, "Task Download size less then :" + tasks.size() + "/"+PAGE_SIZE);
					}
					// The offset advances by one page per successful response; with a total of 75,
					// pages start at 0, 30 and 60, and after the third skip is 90, which ends the
					// loop.
					skip = skipTemp + PAGE_SIZE;
					
					if (skip < totalCount) {
						Log.i(TAG, "Start next task :" + skip + "/"+totalCount);
						isMoreTasks = true;
					} else {
						Log.i(TAG, "Download finished DownloadedTaskCount : " + skip + " ,reached: " + totalCount);
						isMoreTasks = false;
					}
					if (tempTaskRecords == null) {
						return result;
					}
					if (tasks != null) {
						tempTaskRecords.addAll(tasks);
					}
					// A full first page is downloaded right away on a pool sized to the page.
					// Later pages accumulate until the last one and then go to startTaskDownload
					// with isFirstDownload true, which runs them in the background. With 75 tasks,
					// 30 are fetched here and 45 in the background.
					if (!isFirstDownload && tempTaskRecords.size()>=PAGE_SIZE) {
						Log.i(TAG, "start First time Download");
						downloadTasksInParallel(tempTaskRecords, session, userId,isFirstDownload);
						tempTaskRecords.clear();
						Log.i(TAG, " First time Download Completed");
						isFirstDownload=true;
					} else {
						// If the first page held fewer than PAGE_SIZE records and was also the
						// last, isFirstDownload is still false, so the download runs in the
						// foreground.
						if (!isMoreTasks) {
							if (tempTaskRecords != null) {
								Log.i(TAG, "start  all task download:" + tempTaskRecords.size());
							}
							startTaskDownload(tempTaskRecords, session, userId,isFirstDownload);
						}
					}
					skipTemp=skip;
				} else {
					Log.i(TAG, "Get All Task Exception-ErrorCode:" + serverResponse.statusCode);
					if (serverResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						if (taskJsonParser.isTicketExpired(responseString)) {
							Log.d("test", "entered loop");
							Ticket ticket = session.renewTicket(false);

							if (ticket != null && ticket.renewed) {
								// Go to tasks API
								Log.d("test", "get all task called");
								// Restarts paging from skip 0 with the renewed ticket; records
								// gathered so far in this call are dropped, though a first batch
								// already downloaded stays stored.
								return getAllTask(session, userId);
							}
						}

					}

					// isMoreTasks is still false here, so any other error ends the loop after this
					// page.
					result = false;
				}
				Log.i(TAG, "Get All Task " + "-Responsecode:" + serverResponse.statusCode
						+ ";Response:" + taskJsonParser.toString());

			}
		} while (isMoreTasks);
		return result;
	}

	/**
	 * With isFirstDownload true, the download runs on a new thread named TASK_BACKGROUND and this
	 * method returns at once; otherwise it blocks until the download is done.
	 */
	private void startTaskDownload(final List<TaskRecord> tempTaskRecords, final Session session, final String userId,final boolean isFirstDownload)
			throws UnknownHostException, InterruptedException, ExecutionException, IOException {

		if (isFirstDownload) {
			if (AndroidUtils.isThreadRunning(TASK_BACKGROUND)) {
				Log.i(TAG, "startBackGroundDownload already task background thread is running");
				return;
			}
			Thread backGroundDownload = new Thread() {
				public void run() {
					boolean downloaded = false;
					try {
						Log.i(TAG, "startBackGroundDownload running");
						downloadTasksInParallel(tempTaskRecords, session, userId,isFirstDownload);
						downloaded = true;

					} catch (UnknownHostException exception) {
						Log.e(TAG, exception.getMessage(), exception);
					} catch (InterruptedException exception) {
						Log.e(TAG, exception.getMessage(), exception);
					} catch (ExecutionException exception) {
						Log.e(TAG, exception.getMessage(), exception);
					} catch (IOException exception) {
						Log.e(TAG, exception.getMessage(), exception);
					} catch (NullPointerException exception) {
						Log.e(TAG, exception.getMessage(), exception);
					} finally {
						// Always reports completion, with downloaded true only when
						// downloadTasksInParallel returned without throwing.
						TaskDownloadSyncThread.finishTaskDownload(context, false, downloaded);
					}
				}
			};

			backGroundDownload.setName(TASK_BACKGROUND);
			backGroundDownload.start();
		} else {
			downloadTasksInParallel(tempTaskRecords, session, userId,isFirstDownload);
		}

	}

	/**
	 * Fetches every record's details concurrently, persists the records, ORs their persist flags
	 * to decide which related data to resync, and then rethrows the first failure from a detail
	 * fetch. An empty or null list does nothing.
	 */
	private void downloadTasksInParallel(final List<TaskRecord> tempTaskRecords, final Session session,
			final String userId, boolean isFirstDownload) throws InterruptedException, ExecutionException,
			UnknownHostException, IOException {
		if (tempTaskRecords == null || tempTaskRecords.size() == 0) {
			Log.i(TAG, "Task list is null/empty");
			return;
		}

		final AtomicInteger counter = new AtomicInteger(1);
		ThreadFactory namedThreadFactory = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "My task downloader" + counter.getAndIncrement());
			}
		};
		// The foreground batch gets one thread per record, for example 30 for a full first page;
		// the background batch is capped at 50.
		executor = Executors.newFixedThreadPool(isFirstDownload ? MAX_THREADS : tempTaskRecords.size(),namedThreadFactory);
		// Anonymous callables compare by identity, so the set keeps one entry per record.
		Set<Callable<Integer>> callableSet = new HashSet<Callable<Integer>>(isFirstDownload ?  MAX_THREADS : tempTaskRecords.size());
		Log.i(TAG, " Executor - Downloading task size = " + tempTaskRecords.size());
		for (final TaskRecord tempTaskRecord : tempTaskRecords) {

			/** The task which will be submitted to worker */
			Callable<Integer> downloader = new Callable<Integer>() {

				/** Executed by the worker, in his own thread */
				public Integer call() throws Exception {

					// A worker whose thread is already interrupted, as after shutdownNow, skips
					// the network call.
					if (Thread.currentThread().isInterrupted()) {
						return 0;
					}

					getTaskDetails(session, userId, tempTaskRecord);
					return tempTaskRecord.getStatus();
				}

			};
			//Add to callable set
			callableSet.add(downloader);
		}
		//Reset task download stop variable
		taskDownloadStopped=false;
		Log.i(TAG, "start assignServerIdToUID");
		// Run all downloads in parallel and wait for them to finish
		List<Future<Integer>> futures;
		try {
			// invokeAll blocks until every callable ends. Exceptions thrown inside a callable stay
			// in its Future and are rethrown at the end, after the other records are stored. If
			// stopTaskDownload has already shut this executor down, the call is rejected and
			// nothing is persisted.
			futures = executor.invokeAll(callableSet);
		} catch (RejectedExecutionException exception) {
			Log.i(TAG, "isTaskDownloadStopped = " + taskDownloadStopped);
			Log.e(TAG, exception.getMessage(), exception);
			return;
		}

		// Combine the result flags of all records.
		int retCode = 0;
		// persist returns bit flags naming related data that needs syncing; for example, records
		// returning 0x40 and 0x1 give 0x41, which triggers the CFFB and asset syncs below.
		for (TaskRecord tempTaskRecord : tempTaskRecords) {
			if (tempTaskRecord != null) {
				retCode |= tempTaskRecord.persist();
			}
		}
		Log.i(TAG, "finishing of assignServerIdToUID :" + retCode);
		callableSet.clear();
		// Every callable has ended by now, so shutting the pool down only releases its threads.
		stopTaskDownload();
		if ((retCode & 0x40) != 0){
			Log.i(TAG, "start sync of CFFB");
			session.syncCffb(userId, true);
		}
		if ((retCode & 0x80) != 0){
			Log.i(TAG, "start sync of Crop Season");
			session.syncCropSeasons(userId);
		}
		if ((retCode & 1) != 0){
			Log.i(TAG, "start sync of Asset");
			session.syncAssets(userId);
		}
		if ((retCode & 4) != 0){
			Log.i(TAG, "start sync of Operator");
			session.syncOperators(userId);
		}
		if ((retCode & 2) != 0){
			Log.i(TAG, "start sync of Implement");
			session.syncImplements(userId);
		}
		if ((retCode & 8) != 0){
			Log.i(TAG, "start sync of Material");
			session.syncMaterials(userId);
		}
		//Only one Sync call is required for Tank Mix too.
		if ((retCode & 0x100) != 0){
			Log.i(TAG, "start sync of TankMix");
			session.syncMaterials(userId);
		}
		
		Log.i(TAG, "start storeTaskToDb");
		for (TaskRecord tempTaskRecord : tempTaskRecords) {
			// Thread.interrupted clears the flag as it reads it, so a stop request ends this loop
			// only once.
			if (Thread.interrupted()){
				Log.i(TAG, "Task download Thread interrupted");
				break;
			}
			
			//Call to persist irrespective of ToSync
			tempTaskRecord.isPersisted();
		}
		Log.i(TAG, "end storeTaskToDb");
		// A detail download that threw fails the download (ExecutionException).
		for (Future<Integer> future : futures) {
			// Runs after storage, so one failed detail fetch still lets the other records be
			// stored before ExecutionException is thrown.
			future.get();
		}
	}

	/**
	 * Wraps isPersisted for each record in a callable and runs them on the current executor,
	 * blocking until all finish; the executor must already hold a pool that has not been shut
	 * down.
	 */
	private void storeTasks(final List<TaskRecord> tempTaskRecords, List<Future<Integer>> futureTaskRecords,
			Set<Callable<Integer>> callableSet) throws InterruptedException {

		for (final TaskRecord tempTaskRecord : tempTaskRecords) {

			/** The task which will be submitted to worker */
			Callable<Integer> downloader = new Callable<Integer>() {

				/** Executed by the worker, in his own thread */
				public Integer call() throws Exception {

					if (Thread.currentThread().isInterrupted()) {
						return 0;
					}
					Log.i(TAG, "start storing of:" + tempTaskRecord.getTaskId());
					tempTaskRecord.isPersisted();
					Log.i(TAG, "finished storing of:" + tempTaskRecord.getTaskId());
					return 1;
				}

			};
			//Add to callable set
			callableSet.add(downloader);
		}
		//Reset task download stop variable
		taskDownloadStopped=false;
			executor.invokeAll(callableSet);
	}

	//Set task download flag to true, if executor is running.
	public void stopTaskDownload() {
		// shutdownNow interrupts running detail fetches and drops queued ones.
		if(executor != null && !taskDownloadStopped){
			Log.i(TAG, "stopTaskDownload");
			executor.shutdownNow();
			taskDownloadStopped=true;
		}
	}

	/**
	 * Fetches one task by its id and, on 200, parses it into the record and attaches the parser as
	 * the record's store. A 401 with an expired ticket renews it and retries recursively. The
	 * downloader callables ignore the returned flag and report the record's status instead.
	 */
	private boolean getTaskDetails(Session session, String userId, TaskRecord tempTaskRecord)
			throws UnknownHostException, IOException {

		/*
		 * Ticket is Null, Return False
		 */
		if (session.getTicket() == null || tempTaskRecord == null) {
			Log.i(TAG, "Get Task Details Return No ticket found or ticket id is null");
			return false;
		}

		// get the task details from the tasks API

		String url = String.format(TASK_URL_FORMAT, session.getScheme(), session.getHost(), tempTaskRecord.getTaskId());

		HttpRequest httpRequest;
		HttpClient httpClient = new HttpClient(context);
		Log.i(TAG, "Get Task Details URL:" + url);

		httpRequest = new HttpRequest(url, null, 1, 3, session.getTicket(),
				false);

		ServerResponse serverResponse = httpClient.execute(httpRequest);
		String responseString = httpClient.readBody(serverResponse.url);
		if (responseString != null) {
			Log.i(TAG, "Get Task Details" + "   Response code:" + serverResponse.statusCode);
			Log.i(TAG, "Get Task Details" + "   Response:" + responseString);
			TaskRecordStore taskJsonParser = new TaskRecordStore(context);
			boolean parsed = false;
			if (HttpURLConnection.HTTP_OK == serverResponse.statusCode) {
				taskJsonParser.parseTaskResponse(responseString, userId, tempTaskRecord);
				tempTaskRecord.setStore(taskJsonParser);
				parsed = true;
			} else {
				Log.i(TAG, "Get Task Details" + " Exception-ErrorCode:" + serverResponse.statusCode);
				if (serverResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					if (taskJsonParser.isTicketExpired(responseString)) {
						Ticket ticket = session.renewTicket(false);
						if (ticket != null && ticket.renewed) {
							// Go to tasks API
							parsed = getTaskDetails(session, userId, tempTaskRecord);
						}
					}
				}
			}
			Log.i(TAG, "Get Task Details" + " -Responsecode:" + serverResponse.statusCode + ";Response:"
					+ taskJsonParser.toString());
			return parsed;

		} else {
			// A response with no readable body counts as success.
			return true;
		}
	}

	private void cleanup() {
	}
}
