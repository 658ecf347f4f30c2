/*
 * Builds and sends calls to a REST web service over Apache HttpClient and turns each reply into a
 * success or error callback on the listener. Subclasses supply the method name, the parameters, an
 * optional body or stream, and whether auth and encryption apply. performRequest builds the
 * service URL itself, while sendRequest uses a url the caller gives. Either one chooses GET or
 * POST and executes the call, then handleResponse reads the headers, spots service errors and
 * retries, fails, or passes the body to the subclass. The fields response, httpClient and url hold
 * the current exchange and each request replaces them, while userAgent and settingsContext are
 * static and shared.
 */
package com.welvavex.geo.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.welvavex.ag.R;
import com.welvavex.ag.nabu.util.crypto.ByteEncoder;
import com.welvavex.ag.nabu.util.crypto.DataCipher;
import com.welvavex.geo.auth.AuthExceptionFactory;
import com.welvavex.geo.auth.ExpiredAuthTokenException;
import com.welvavex.geo.auth.InvalidAuthTokenException;
import com.welvavex.geo.auth.NetworkException;
import com.welvavex.geo.auth.ServiceException;
import com.welvavex.geo.codec.ByteDecoder;
import com.welvavex.geo.io.DecodingException;
import com.welvavex.mobile.log.Logger;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.resources.strings.StringResources;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.auth.InvalidCredentialsException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class RestMethod {
    /**
     * Used as both the connection timeout and the socket read timeout, in milliseconds, so each is
     * 80 seconds.
     */
    public static final int TIMEOUT_MS = 80000;
    public static final int FLAG_NONE = 0;
    private static final int HTTP_OK = 200;
    private static final int BUFFER_SIZE = 4096;
    /**
     * Names and values of the last response's headers, both lowercased, filled by handleResponse
     * before the body is parsed; null until a response has arrived.
     */
    protected Hashtable<String, String> responseHeaders;
    /**
     * Default host; getHost uses it unless the dev-server setting or PREF_HOST replaces it.
     */
    public static String productionHost = "www.service-api.example";
    public static String stagingHost = "staging.service-api.example";
    /**
     * Used instead of productionHost when WelvavexBaseActivity.useDevServer reports true for the
     * settings context.
     */
    public static String devHost = "dev.service-api.example";
    /**
     * Default SharedPreferences keys that override the host ("host" or "host:port") and the scheme
     * of every request, so runs and tests can point the service at a local server.
     */
    public static final String PREF_HOST = "geo_service_host";
    public static final String PREF_SCHEME = "geo_service_scheme";
    /**
     * Settings of the methods built without the application (timestamp, anonymous token): the
     * context of the first method that had one.
     */
    private static Context settingsContext;
    private RestMethodListener listener;
    /**
     * The last HTTP response, set by performRequest or sendRequest and read by handleResponse and
     * parseServerResponse.
     */
    HttpResponse response;
    /**
     * Null with the one-argument constructor; the app name, version, carrier and auth token are
     * all read from it.
     */
    private WelvavexBaseApplication application; 
    /**
     * Set only when the request runs through an AsyncTask; cancelRequest and isRequestCancelled
     * act on it.
     */
    private RequestTask task;
    /**
     * Created new for each request and shut down in handleResponse's cleanup.
     */
    private DefaultHttpClient httpClient;
    private String url;
    /**
     * Shared by all instances and built once, by the first constructor that finds it null:
     * carrier, manufacturer, model, app name and version, separated by spaces.
     */
    public static String userAgent;

    /**
     * Leaves application null, so host and scheme come from the static settingsContext; the user
     * agent is only built here if no earlier instance has built it.
     */
    public RestMethod(RestMethodListener listener) {
        this.listener = listener;
        if (userAgent == null) {
            userAgent = getDeviceInfo() + " " + getAppName() + " " + getClientVersion();
        }
    }
    /**
     * The first instance given a non-null application records its application context as
     * settingsContext, which instances without an application later use for host and scheme
     * settings.
     */
    public RestMethod(RestMethodListener listener,WelvavexBaseApplication application) {
        this.listener = listener;
        this.application=application;
        if (settingsContext == null && application != null) {
            settingsContext = application.getApplicationContext();
        }
        if (userAgent == null) {
            userAgent = getDeviceInfo() + " " + getAppName() + " " + getClientVersion();
        }
    }
    /**
     * get app name
     * 
     * @return
     */
    public String getAppName() {
        String appName = application.getString(R.string.app_name);
        return appName;
    }

    /**
     * Joins versionName and versionCode with a dot, e.g. "2.1" and 37 give "2.1.37"; if the
     * package can't be found, the stack trace is printed and an empty string is returned.
     */
    public String getVersionString() {
        String version = "";
        try {
            PackageInfo pi = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            version = pi.versionName + "." + pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public String getClientVersion() {
        String clientVersion = getVersionString();

        return clientVersion;
    }

    /**
     * get mobile device manufacturer
     * 
     * @return
     */

    public String getManufacturer() {
        String manu = Build.MANUFACTURER;
        return manu;
    }

    /**
     * get mobile device model
     * 
     * @return
     */

    public String getModel() {
        String model = Build.MODEL;
        return model;
    }

    /**
     * Carrier, manufacturer and model joined by single spaces; this forms the first part of
     * userAgent.
     */
    public String getDeviceInfo() {
        return getCarrierName() + " " + getManufacturer() + " " + getModel();
    }

    /**
     * get cell carrier name
     * 
     * @return
     */

    public String getCarrierName() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = mTelephonyMgr.getNetworkOperatorName();
        return carrierName;
    }
    /**
     * Called instead of handleResponseBytes when isRawResponse is true. The base class doesn't
     * close the stream then, but it still consumes the entity and shuts the client down
     * afterwards, so the stream should be read within this call.
     */
    protected void handleStream(InputStream inputStream) throws Exception {
        //no op
    }

    /**
     * A non-null stream makes the request a POST when getRequestBody returns null; its length is
     * taken from available() when the request is built.
     */
    public InputStream getRequestStream() {
        return null;
    }
    
    /**
     * Appended after the query, which may be encrypted, in performRequest; sendRequest doesn't add
     * it.
     */
    public String getFormatParam() {
        return "&format=binary";
    }

    /**
     * Receives the whole body of a successful non-raw response, read into memory; an exception
     * thrown here goes to onFailure, and onSuccess isn't called.
     */
    protected abstract void handleResponseBytes(byte[] response) throws Exception;

    /**
     * When true, performRequest adds an authToken parameter, and a rejected or expired token makes
     * handleResponse run the request again.
     */
    protected abstract boolean requiresAuth();

    /**
     * When true, the whole query built so far is replaced by one encryptedData parameter.
     */
    protected abstract boolean usesEncryption();

    protected abstract String getMethodName();

    /**
     * Keys and values are URL-encoded; the order in the query follows Hashtable enumeration, which
     * isn't fixed.
     */
    protected abstract Hashtable<String, String> getRequestParams();

    /**
     * Non-null makes the request a POST with this body, which takes the place of any request
     * stream.
     */
    protected abstract byte[] getRequestBody();

    protected boolean isRawResponse() {
        return false;
    }

    /**
     * Off the main thread the request runs in place, and this returns only after the listener has
     * been called.
     */
    public void execute() {
        //on the UI thread run in an async background task, otherwise run on the current thread
        boolean runSync = (Looper.getMainLooper().getThread() == Thread.currentThread());
        startRequest(runSync);
    }

    /**
     * True creates and starts a RequestTask, which calls performRequest on a background thread;
     * false calls performRequest directly and blocks the calling thread until the outcome is
     * reported.
     */
    public void startRequest(boolean runSync) {
        if (runSync) {
            task = new RequestTask();
            task.execute();
        }
        else {
            performRequest();
        }
    }

    /**
     * Only affects a request started through a RequestTask; cancel(true) may interrupt that task's
     * thread.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    public boolean isRequestCancelled() {
        if (task != null) {
            return task.isCancelled();
        }
        else {
            return false;
        }
    }

    /**
     * Encrypts the whole query with DataCipher, encodes the bytes with ByteEncoder, then
     * URL-encodes that as UTF-8 to form one encryptedData parameter; if UTF-8 is unsupported the
     * stack trace is printed and null is returned.
     */
    private String encryptQuery(String query) throws GeneralSecurityException {
        DataCipher crypto = new DataCipher();

        String encryptedQuery = null;
        try {
            encryptedQuery = "encryptedData=" + URLEncoder.encode(ByteEncoder.encode(crypto.encrypt(query)), "UTF8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encryptedQuery;
    }

    /**
     * The reverse of the encoding step: ByteDecoder turns the string back into bytes, which
     * DataCipher decrypts; a DecodingException is rethrown as a GeneralSecurityException that
     * keeps only its message.
     */
    protected String decryptData(String encodedString) throws GeneralSecurityException {

        DataCipher crypto = new DataCipher();

        try {
            String decrypted = crypto.decrypt(ByteDecoder.decode(encodedString));

            return decrypted;
        }
        catch (DecodingException e) {
            throw new GeneralSecurityException(e.getMessage());
        }
    }

    /**
     * Every failure path in this class ends here: it logs the method name and stack trace, then
     * passes the exception to the listener if there is one.
     */
    protected void onFailure(Exception e) {
        Logger.info("REST Method Failure:" + getMethodName());
        e.printStackTrace();
        if (listener != null) {
            listener.onError(this, e);
        }
    }

    /**
     * Builds the query in order: method name, optional auth token, request parameters, optional
     * encryption, then the service path before it and the format parameter after it. E.g. method
     * X, token T and one param k=v give
     * "/WebServices/Api/Rest/?method=X&authToken=T&k=v&format=binary"; with encryption,
     * "/WebServices/Api/Rest/?encryptedData=...&format=binary". An early failure calls onFailure
     * and returns before anything is sent.
     */
    protected void performRequest() {
        HttpGet httpGet = null;
        HttpPost httpPost = null;
        String query = "method=" + getMethodName();

        byte[] body = getRequestBody();
        InputStream requestStream = getRequestStream();

        // Any exception while fetching the token, such as invalid credentials from the
        // application, fails the request before it is sent.
        if (requiresAuth()) {
            try {
                String authToken = getAuthValue(getMethodName());
                // A null token is sent as an empty authToken value rather than failing the
                // request.
                if(authToken==null)
                {
                	authToken = "";                	
                }
                
                // The one-argument URLEncoder.encode uses the platform's default charset.
                query += "&authToken=" + URLEncoder.encode(authToken);
                
            }
            catch (Exception e) {
                onFailure(e);
                return;
            }
        }

        try {
            Hashtable<String, String> reqParams = getRequestParams();
            if (reqParams != null) { 
                Enumeration<String> paramKeys = reqParams.keys();
                while (paramKeys.hasMoreElements()) {
                    String param = paramKeys.nextElement();
                    String val = reqParams.get(param);
                    query += "&" + URLEncoder.encode(param) + "=" + URLEncoder.encode(val);
                }
            }
        }
        catch (NullPointerException e) {
            // Only a NullPointerException raised while collecting the parameters is caught here;
            // it ends the request through onFailure.
            onFailure(e);
            return;
        }

        // Encryption comes after the token and parameters are added, so all of them, the method
        // name included, travel inside encryptedData.
        if (usesEncryption()) {
            try {
                query = encryptQuery(query);
            }
            catch (GeneralSecurityException e) {
                onFailure(e);
                return;
            }
        }

        String domain = "/WebServices/Api/Rest/?";
        query = domain + query + getFormatParam();
        try {
            // Only warns: the request still runs on the main thread, and the logged stack trace
            // shows who called it.
            boolean onMainRunLoop = (Looper.getMainLooper().getThread() == Thread.currentThread());
            if (onMainRunLoop) {
                StringWriter sw = new StringWriter();
                new Exception().printStackTrace(new PrintWriter(sw));
                Logger.warn("Network request made on main thread: " + getMethodName() + ": " + sw.toString());
            }

            // Scheme and host are read from settings on each call, so a change to PREF_SCHEME or
            // PREF_HOST takes effect on the next request.
            url = getScheme() + "://" + getHost() + query;

            Logger.info("REST Method Call:" + getMethodName());
            httpClient = new DefaultHttpClient();
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, RestMethod.TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(httpParameters, RestMethod.TIMEOUT_MS);
            
            httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

            // No body and no stream means GET; otherwise POST, where the byte body takes the place
            // of the stream if both are given.
            if ((body == null) && (requestStream == null)) {
                httpGet = new HttpGet(new URI(url.toString()));
                httpGet.setParams(httpParameters);
            }
            else {
                httpPost = new HttpPost(new URI(url));
                httpPost.setParams(httpParameters);
                if (body != null) {
                    try {
                        Logger.info("entering httpWriteData with input.length=" + ((body == null) ? 0 : body.length));
                        ByteArrayEntity httpEntity = new ByteArrayEntity(body);
                        httpEntity.setContentType(getContentType());
                        // Both entity kinds are sent chunked rather than with a fixed
                        // Content-Length.
                        httpEntity.setChunked(true);
                        httpPost.setEntity(httpEntity);
                        httpGet = null;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e);
                        return;
                    }
                }
                else {
                    try {
                        Logger.info("entering httpWriteData with inputStream size=" + requestStream.available());
                        // The length passed here is whatever available() reports at this moment.
                        InputStreamEntity httpEntity = new InputStreamEntity(requestStream, requestStream.available());
                        httpEntity.setContentType("binary/octet-stream");
                        httpEntity.setChunked(true);
                        httpPost.setEntity(httpEntity);
                        httpGet = null;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e);
                        return;
                    }

                }
            }

            if (httpGet != null) {
                response = httpClient.execute(httpGet);
            }
            else {
                response = httpClient.execute(httpPost);
            }
        }
        catch (Throwable e) {
            // Any error while building or executing the call, even an Error, is reported as a
            // generic NetworkException; the original appears only in the printed stack trace.
            e.printStackTrace();
            onFailure(new NetworkException(StringResources.get("networkUnexpectedError")));
            return;
        }
        // Runs on the same thread right after the response arrives, so the listener callbacks come
        // from that thread.
        handleResponse();
    }

    /**
     * Starts with production, switches to dev if the dev-server setting is on, then lets PREF_HOST
     * replace either one; with no context it returns production without reading settings. The
     * value goes straight after "://", so "host:port" also works.
     */
    private String getHost() {

        String host = productionHost;
        Context context = getSettingsContext();
        if (context == null) {
            return host;
        }
        if (WelvavexBaseActivity.useDevServer(context)) {
            host = devHost;
        }
        return getSettings(context).getString(PREF_HOST, host);
    }

    /**
     * "https" unless the settings name another scheme.
     */
    private String getScheme() {
        Context context = getSettingsContext();
        if (context == null) {
            return "https";
        }
        return getSettings(context).getString(PREF_SCHEME, "https");
    }

    /**
     * Prefers this instance's application and falls back to the static context an earlier instance
     * recorded; null when neither exists.
     */
    private Context getSettingsContext() {
        return (application != null) ? application : settingsContext;
    }

    private static SharedPreferences getSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    /**
     * Like startRequest(boolean), but sends to the given url through sendRequest instead of
     * building the service URL.
     */
    public void startRequest(boolean runSync, String url) {
        if (runSync) {
            task = new RequestTask();
            task.requestUrl = url;
            task.execute();
        }
        else {
            sendRequest(url);
        }
    }

    /**
     * Sends to the given url with the request parameters (or their encrypted form) appended; no
     * method name, token or format parameter is added to it.
     */
    private void sendRequest(String url) {
        HttpGet httpGet = null;
        HttpPost httpPost = null;
        byte[] body = getRequestBody();
        InputStream requestStream = getRequestStream();
        String query = "";
        // Unlike in performRequest, a NullPointerException while collecting parameters isn't
        // caught here and propagates to the caller.
        Hashtable<String, String> reqParams = getRequestParams();
        if (reqParams != null) {
            Enumeration<String> paramKeys = reqParams.keys();
            while (paramKeys.hasMoreElements()) {
                String param = (String) paramKeys.nextElement();
                String val = (String) reqParams.get(param);
                query += "&" + URLEncoder.encode(param) + "=" + URLEncoder.encode(val);
            }
        }
        if (usesEncryption()) {
             try {
                query = encryptQuery(query);
            }
            catch (GeneralSecurityException e) {
                onFailure(e);
                return;
            }
        }

        try {
            boolean onMainRunLoop = (Looper.getMainLooper().getThread() == Thread.currentThread());
            if (onMainRunLoop) {
                StringWriter sw = new StringWriter();
                new Exception().printStackTrace(new PrintWriter(sw));
                Logger.warn("Network request made on main thread: " + getMethodName() + ": " + sw.toString());
            }
            // Kept in the field, so the instance holds the last url it sent to.
            this.url = url + query;

            Logger.info("REST Method Call:" + getMethodName());
            httpClient = new DefaultHttpClient();
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, RestMethod.TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(httpParameters, RestMethod.TIMEOUT_MS);
            
            httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

            if ((body == null) && (requestStream == null)) {
                httpGet = new HttpGet(new URI(this.url.toString()));
                httpGet.setParams(httpParameters);
            }
            else {
                httpPost = new HttpPost(new URI(this.url));
                httpPost.setParams(httpParameters);
                if (body != null) {
                    try {
                        Logger.info("entering httpWriteData with input.length=" + ((body == null) ? 0 : body.length));
                        ByteArrayEntity httpEntity = new ByteArrayEntity(body);
                        httpEntity.setContentType(getContentType());
                        httpEntity.setChunked(true);
                        httpPost.setEntity(httpEntity);
                        httpGet = null;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e);
                        return;
                    }
                }
                else {
                    try {
                        Logger.info("entering httpWriteData with inputStream size=" + requestStream.available());
                        InputStreamEntity httpEntity = new InputStreamEntity(requestStream, requestStream.available());
                        httpEntity.setContentType("binary/octet-stream");
                        httpEntity.setChunked(true);
                        httpPost.setEntity(httpEntity);
                        httpGet = null;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e);
                        return;
                    }

                }
            }

            if (httpGet != null) {
                response = httpClient.execute(httpGet);
            }
            else {
                response = httpClient.execute(httpPost);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            onFailure(new NetworkException(StringResources.get("networkUnexpectedError")));
            return;
        }
        handleResponse();
    }

    /**
     * Content type for a byte-array body only; stream bodies always use "binary/octet-stream".
     */
    protected String getContentType() {
        return "binary/octet-stream";
    }

    /**
     * A missing stream gives a generic NetworkException. The service error header gives an
     * exception from AuthExceptionFactory, or a rerun for a rejected or expired token when auth is
     * required. Any other status than 200 gives a NetworkException with the code. Otherwise the
     * body goes to the subclass and the listener gets onSuccess; cleanup runs in every case.
     */
    private void handleResponse() {
        InputStream responseStream = null;
        try {
            if ((response != null) && (response.getStatusLine() != null)) {
                responseStream = response.getEntity().getContent();
            }
            if (responseStream == null) {
                onFailure(new NetworkException(StringResources.get("networkUnexpectedError")));
                return;
            }
            // Headers must be collected before parseServerResponse, which looks for the error
            // header in this table; lowercasing makes that lookup ignore case.
            responseHeaders = new Hashtable<String, String>();
            if (response != null) {
                Header[] respHeaders = response.getAllHeaders();
                if (respHeaders != null) {
                    for (int i = 0; i < respHeaders.length; i++) {
                        responseHeaders.put(respHeaders[i].getName().toLowerCase(), respHeaders[i].getValue().toLowerCase());
                    }
                }
            }
            // Null means success; element 0 is the service error type, null for a plain HTTP
            // error, and element 1 is the message.
            String[] serverResponse = parseServerResponse(responseStream);
            if (serverResponse != null) {
                String errorCode = serverResponse[0];
                if (errorCode != null) {
                    Logger.info("RESTAPIMethod.readServerResponse() " + errorCode + " : " + serverResponse[1]);
                    ServiceException te = AuthExceptionFactory.createException(errorCode, serverResponse[1]);
                    Logger.info("RESTAPIMethod.readServerResponse() te= " + te.getClass().getName());
                    // token rejected and auth required: run the request again, which fetches the token again
                    if (((te instanceof InvalidAuthTokenException) || (te instanceof ExpiredAuthTokenException)) && requiresAuth()) {
                        try {
                            // Reruns performRequest on this thread, which fetches the token again,
                            // replaces response and httpClient, and reports its own outcome;
                            // nothing more is reported for this attempt.
                            startRequest(false);
                        }
                        catch (Exception e) {
                            onFailure(e);
                        }
                    }
                    else {
                        onFailure(te);
                    }
                }
                else {
                    onFailure(new NetworkException(serverResponse[1]));
                }
            }
            else { // Request succeeded.
                // Raw methods get the live stream; the others get the full body as bytes from
                // readAll.
                if (isRawResponse()) {
                    handleStream(responseStream);
                }
                else {
                    handleResponseBytes(readAll(responseStream));
                }
                Logger.info("REST Method Success:" + getMethodName());
                if (listener != null) {
                    listener.onSuccess(this);
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            onFailure(new NetworkException(StringResources.get("networkUnexpectedError")));
        }
        catch (Exception e) {
            e.printStackTrace();
            onFailure(e);
        }catch(OutOfMemoryError e){
        	e.printStackTrace();
        	ServiceException se = new ServiceException(StringResources.get("error_outOfMemory"));
        	onFailure(se);
        }
        finally {
            try {
                // A raw response's stream isn't closed here; the entity is still consumed and the
                // client shut down either way.
                if ((responseStream != null) && !isRawResponse()) {
                    responseStream.close();
                }
                if (response != null) {
                    response.getEntity().consumeContent();
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
                Logger.info("Exception in clean up:" + t.toString());
            }
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, so the whole body ends up in
     * memory.
     */
    private byte[] readAll(InputStream responseStream) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int rc;
        while ((rc = responseStream.read(buffer)) != -1) {
            baos.write(buffer, 0, rc);
        }
        return baos.toByteArray();
    }

    /**
     * With the service error header, the body holds two strings in DataOutput.writeUTF form, error
     * type then message; closing the DataInputStream also closes the response stream. Without the
     * header, any status but 200 gives a message-only array, e.g. 500 gives the connection error
     * text, the HTTP code text, ": 500". An IOException while reading leaves the result null.
     */
    private String[] parseServerResponse(InputStream inputStream) {
        String[] serverResponse = null;
        try {
            if (responseHeaders.containsKey("x-trimbleexception")) {
                DataInputStream in = new DataInputStream(inputStream);
                try {
                    String errorType = in.readUTF();
                    String errorMessage = in.readUTF();
                    serverResponse = new String[2];
                    serverResponse[0] = errorType;
                    serverResponse[1] = errorMessage;
                }
                finally {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                    }
                }
            }
            else {
                if ((response != null) && (response.getStatusLine().getStatusCode() != HTTP_OK)) {
                    serverResponse = new String[2];
                    serverResponse[1] = StringResources.get("serverConnectionError") + StringResources.get("httpCode") + ": " + response.getStatusLine().getStatusCode();
                }
            }
        }
        catch (IOException e) {
        }
        return serverResponse;
    }

    public String getDefaultResult() throws InvalidCredentialsException, ServiceException {
        // Asks the application for the token under the method name "none".
        return getAuthValue("none");
    }
    /**
     * Returns the auth token for the given method name, as supplied by the application.
     *
     * @param method method name.
     * @return the auth token.
     */
    public synchronized String getAuthValue(String method) throws InvalidCredentialsException, ServiceException {
        // Synchronized on this instance only, so different RestMethod instances can fetch tokens
        // at the same time; application must be non-null here.
        return application.getAuthToken(method);
    }
    /**
     * AsyncTask class that executes this method in another thread.
     */

    private class RequestTask extends AsyncTask {        
        /**
         * Set by startRequest(boolean, String) before execute; when null, performRequest builds
         * the service URL instead.
         */
        private String requestUrl;
        /**
         * Runs on the AsyncTask's background thread, and no result is posted back, so the listener
         * callbacks arrive on that thread.
         */
        @Override
        protected Object doInBackground(Object... params) {
            if (requestUrl != null) {
                sendRequest(requestUrl);
            }
            else {
                performRequest();
            }
            return null;
        }
    }
}
