/*
 * Runs one HTTP API call per instance on a single OkHttp client that all instances share.
 * executeSync builds the URL from request and may pass it through the static urlHook. When the
 * hook turns a fallback host into an IP, it adds a Host header and checks the certificate against
 * the real name. It then adds the cookie and the body from writeBody, and the answer flows through
 * handleStream, readResponse, parseJsonBody and parseResponse. After that, notifyStatusListener
 * runs for the response code. Each failed attempt is reported to the static taskListener and leads
 * to a recursive executeSync. setContext must run before any constructor, because the constructor
 * hands the current appContext to the superclass.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Base for one HTTP API call on the shared OkHttp client. Subclasses supply the body through
 * writeBody and take the parsed JSON through parseResponse. executeSync calls itself again after
 * each failed attempt until retriesLeft runs out.
 */
@NBSInstrumented
public abstract class ApiRequest extends RequestResult {

    private static final String TAG = ApiRequest.class.getSimpleName() ;

    private static boolean verbose = false ;
    /**
     * One listener serves every request. A null argument is ignored, so this method cannot clear a
     * listener, but a later non-null listener replaces the current one.
     */
    public static  void setTaskListener( ApiResponseListener listener){
        if(listener != null){
            taskListener = listener;
        }
    }

    /**
     * Keeps one listener per response code, so registering the same code again replaces the
     * earlier listener. A null listener is ignored.
     */
    public static  void registerStatusListener(int status , ApiCodeListener listen){
        if(listen != null){
            statusListeners.put(status , listen );
        }
    }

    /**
     * Follows the same rule as setTaskListener: null is ignored, and the last non-null hook wins.
     */
    public static  void   setUrlHook( ApiResultListener listener){
        if(listener != null){
            urlHook = listener;
        }
    }


    /**
     * rewriteUrl is used only when useHostHeader returns true. getCookie is asked whenever the
     * request has cookies enabled, whatever useHostHeader returns.
     */
    public static interface ApiResultListener{

         URL  rewriteUrl(URL url) ;
         String getCookie();
         /*
        * whether the URL rewrite applies; if the rewritten URL is a direct IP address,
        * the Host header is set as well.
        * */
         boolean useHostHeader();
    }

    /**
     * onTaskDone fires only when the network is down. onTaskRetry fires after a 2xx answer whose
     * body was handled. onTaskError gets -1 as the status for exceptions and the HTTP code for
     * non-2xx answers.
     */
    public static interface ApiResponseListener{
         void onTaskDone( ApiRequest apiTask );
         void onTaskError( ApiRequest apiTask, Exception e, int nStatusCode, int nRetryLeft );
         void onTaskRetry(ApiRequest apiTask, int nRetryLeft) ;
    }

    /**
     * Called from notifyStatusListener with the code that readResponse stored in response.
     */
    public static interface  ApiCodeListener{

        void onStatus(ApiRequest task , int status);
    }


    /**
     * The constructor reads this static field, so its value at construction time is what each
     * request gets.
     */
    private static Context appContext  ;
    private static  ApiResultListener urlHook ;

    private static  ApiResponseListener taskListener   ;
    /**
     * Created in the static block and keyed by the response code from ApiResponse.getCode, not by
     * the HTTP status.
     */
    private static Map<Integer ,ApiCodeListener> statusListeners  ;

    final static  AllowAllHostnameVerifier   allowAllVerifier = new AllowAllHostnameVerifier() ;
    /**
     * Built once in the static block below. These timeouts apply to every call, including the
     * per-call copy that executeSync makes for IP hosts.
     */
    final  static OkHttpClient.Builder clientBuilder = NBSOkHttp3Instrumentation.builderInit()
            .connectTimeout(4, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS);

   /**
    * Built once in the static block. The User-Agent interceptor must already be on clientBuilder
    * when build runs, or this client would not have it.
    */
   static   OkHttpClient client ;
    static Random random ;

    private final  int fallbackMode = 0 ;
    private final  int secondaryMode = 1 ;
    protected  final  int defaultRetries = 2 ;

    /**
     * Subclass constructors set this. executeSync dereferences it without a check, so it must be
     * non-null before the first attempt.
     */
    protected BaseRequest request = null ;
    /**
     * Stays null until an answer arrives or onFinish fills in the placeholder. It is set by
     * readResponse, by the rawResponse branch, or by the non-2xx branch of executeSync.
     */
    protected ApiResponse response = null;
    /**
     * executeSync picks GET or POST from request.getMethod(), not from this flag.
     */
    protected  boolean postMode = false ;
    protected  boolean paused  = false;

    /**
     * When true, the body is parsed as JSON and handed to parseResponse(JSONObject). When false,
     * the text goes to parseResponse(String), whose result becomes the response code.
     */
    protected boolean parseJson = true ;
    protected boolean cacheEnabled = false;
    /**
     * Even when true, a Cookie header is sent only if urlHook is set and returns a non-empty
     * string.
     */
    protected  boolean cookieEnabled  = true ;
    /**
     * When true, the body is never read. The response gets code 0 and the body's declared length,
     * which is -1 when the length is unknown.
     */
    protected boolean rawResponse = false ;
    // Set by the requests that need a signed-in session.
    protected boolean needsAuth = false ;
    // Set by a fallback lookup whose failure is not worth reporting, and by requests answered per
    // item of a batch; nothing here reads them.
    protected boolean silentMode = false ;
    protected boolean batch = false ;

    public String apiName = "unknown" ;
    /**
     * Set just before the request is built. readResponse sets responseTime after the body is read,
     * so the difference covers the network call and the read.
     */
    public long requestStartTime = 0  ;
    public long responseTime = 0 ;
    /**
     * Counts attempts left, not retries. executeSync decrements it before each attempt, so the
     * default of 2 allows two HTTP attempts in total.
     */
    int   retriesLeft = defaultRetries  ;
    

  TrustManager  trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                    // used on server side , ignore
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                   // do nothing just trust everything
                    LogUtils.e2(TAG, "verify server called");
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            } ;

    public static void setContext(Context context ){
            appContext = context ;
    }
    /**
     * Passes the static appContext as it stands right now. If setContext has not been called yet,
     * null is passed.
     */
    public ApiRequest(  RequestCallback callback ) {
        super(appContext , callback);
    }

    /**
     * Tries addTask once, then up to three more times with 10 ms between tries: at most four tries
     * and about 30 ms of sleep. The outcome is not returned. An interrupt is only printed, and the
     * loop goes on.
     */
    public void  waitUntilDispatched(){

       boolean dispatched  = false ;
       int tryCount = 3 ;
        dispatched = TaskDispatcher.getInstance(context).addTask( this) ;
        while( !dispatched && tryCount > 0 ){
                try {
                        Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
                dispatched= TaskDispatcher.getInstance(context).addTask( this) ;
                tryCount -- ;
        }
    }

    static {
        // http.agent holds the platform's default user agent. Because the interceptor is a network
        // interceptor, it runs after OkHttp has put in its own User-Agent and replaces it. When
        // the property is empty, OkHttp's value stays.
        String userAgent =System.getProperty("http.agent");
        if(!TextUtils.isEmpty(userAgent)) {
        clientBuilder.addNetworkInterceptor(new UserAgentInterceptor(userAgent));
        }
        if(verbose){
        }


        client =  clientBuilder.build();
        statusListeners =  new HashMap<Integer , ApiCodeListener>();

          // Seeded once, with the time the class is loaded.
          final  long seed = System.currentTimeMillis();
          random = new Random(seed) ;
    }

    /**
     * Returns null until an answer is stored or onFinish has run.
     */
    public ApiResponse getResponse() {
        return response;
    }

    /**
     * Makes a finished request ready to run again, with its attempts back at the start.
     */
    @Override
    public void reset() {
        // The order matters: the superclass resets first, then the attempt budget and the stored
        // answer are restored.
        super.reset();
        retriesLeft = defaultRetries;
        response = null;
    }

    public void setResponse(ApiResponse response) {
        this.response = response;
    }

        public void setPostMode(boolean flag ){
        this.postMode  = flag ;
    }

    /**
     * Every non-GET request reaches this method, so such subclasses must override it. The return
     * value picks the Content-Type: 1 gives JSON, 2 gives octet-stream, and anything else gives
     * form-urlencoded.
     */
    protected int writeBody(OutputStream os) throws ExecutionLimitException{
            throw new ExecutionLimitException(ErrorCodes.NOT_IMPLEMENTED);
    }




    private boolean startsWithDigit(String host ){
        if(TextUtils.isEmpty(host))
            return false ;
            return  Character.isDigit( host.charAt(0));
    }

    /**
     * Makes one attempt per call. Every failure path calls executeSync again, so the recursion ends
     * only on success or when retriesLeft reaches zero and ExecutionLimitException is thrown.
     * Starting from 2: attempt, attempt, then throw.
     */
    @Override
    public void executeSync ( ) throws ExecutionLimitException, NetworkException {

         // Reached either when the budget is spent by earlier recursive calls or when reset was
         // not called between runs. onAbort runs before the throw.
         if( retriesLeft < 1  ){
             // dont retry again
             onAbort();
             throw  new ExecutionLimitException( 3 );
         }
            LogUtils.v( TAG ,"execute");
            // Decrementing before the attempt keeps the counter at the number of attempts still
            // allowed once this one ends.
            retriesLeft -- ;

            //  if not connected , totally abort all attempts
            if( ! NetworkUtils.isConnected() ){
              // Setting retriesLeft to 0 means no later call would try again. This path reports
              // onTaskDone, not onTaskError.
              LogUtils.d2( TAG,"network is not connected");
                retriesLeft = 0 ;
                onAbort();
                if( taskListener != null )
                    taskListener.onTaskDone(this);
                 throw  new ExecutionLimitException( 3 );
            }
            Request  httpRequest =null  ;

            boolean    rebuildHost = false ;
            String  rawUrl = null ;

            Response  httpResponse  = null  ;

            URL targetUrl=  null;
            try {

                rawUrl = request.buildUrl();
                // Only spaces are escaped. Any other character that URL rejects ends the call with
                // ErrorCodes.MALFORMED_URL and no further attempt.
                String encodedUrl = rawUrl.replace(" " , "%20") ;
                // A malformed URL throws at once, with no retry, because a later attempt would
                // build the same URL.
                targetUrl = new URL( encodedUrl) ;
                LogUtils.v( TAG ,"request url = "+ encodedUrl  );
            } catch ( MalformedURLException ex) {
               ex.printStackTrace();
                throw new ExecutionLimitException( ErrorCodes.MALFORMED_URL);
            }
                boolean isSecondaryHost  =  false ;
                if( targetUrl != null && request.getFallbackBaseUrl().contains(  targetUrl.getHost() ) ){
                    isSecondaryHost = true ;
                }
                if( urlHook != null && urlHook.useHostHeader() ){
                    targetUrl = urlHook.rewriteUrl( targetUrl) ;
                    // The Host header and the custom hostname check apply only when the original
                    // host was the fallback host and the rewritten host starts with a digit.
                    rebuildHost  =  isSecondaryHost && startsWithDigit( targetUrl.getHost() ) ;
                }
                requestStartTime = System.currentTimeMillis() ;



                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                        // Sets a process-wide property, and only on API levels below 8.
                        System.setProperty("http.keepAlive", "false");
                    }

            Request.Builder  httpBuilder = new Request.Builder().url( targetUrl );

            if( cookieEnabled && urlHook != null ){
            String cook = urlHook.getCookie();

            if( !TextUtils.isEmpty(cook) ){
                    httpBuilder.addHeader("Cookie" ,cook );
               }
            }
            // With an IP in the URL, the server still gets the real name, taken from
            // getPrimaryHost.
            if(rebuildHost){
                httpBuilder.addHeader("Host" ,request.getPrimaryHost());
            }
            // When the caller sets Accept-Encoding itself, OkHttp no longer unzips the body on its
            // own. That is why the gzip case is decoded by hand further down.
            httpBuilder.addHeader("Accept-Encoding", "gzip, deflate");

                                 // POST
                if( ! request.getMethod().equalsIgnoreCase("GET")){
                    ByteArrayOutputStream  os1  =  new  ByteArrayOutputStream();

                    int type =  writeBody(os1);
                    // Example: writeBody returns 1 for a body starting with '{', which gives
                    // application/json.
                    RequestBody requestBody = RequestBody.create( type == 1 ? MediaType.parse("application/json; charset=utf-8" ) :
                        type == 2 ?  MediaType.parse("application/ocet-stream")  : MediaType.parse("application/x-www-form-urlencoded; charset=utf-8" )
                        , os1.toByteArray());
                    httpBuilder.post( requestBody  );
                    // The cacheable flag also means the body is gzipped; the subclasses that set
                    // it write through writeBytes.
                    if(request.isCacheable()){
                        httpBuilder.addHeader("Content-Encoding" , "gzip");
                    }
                }
            boolean ok = false ;
            httpRequest= httpBuilder.build()  ;
            // Without rebuildHost the shared client is used as it is.
            OkHttpClient callClient = client ;
            // The connection goes to an IP, so the certificate is checked against the host name
            // from getPrimaryHost instead. newBuilder shares the base client's connection pool.
            if(rebuildHost){
                final String expectedHost = request.getPrimaryHost();
                callClient = client.newBuilder().hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(expectedHost, sslSession);
                    }
                }).build();
            }
                try {
                    // ok is set only if execute returns, so any IOException leads to another
                    // attempt.
                    httpResponse=  callClient.newCall( httpRequest ).execute() ;
                     ok= true ;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    if(httpResponse != null  ){
                        httpResponse.body().close();
                    }
                    httpResponse =null;
                    // Only these two exception types reach taskListener. Other IO errors retry
                    // without a report.
                    if( ex instanceof ConnectTimeoutException ||  ex instanceof UnknownHostException ){
                        if( taskListener != null)
                            taskListener.onTaskError(this , ex , -1  , retriesLeft);
                    }
                }
        if( !ok ){
            // Recursing here spends another attempt. At zero it throws ExecutionLimitException up
            // through every frame.
            executeSync();
        }else{

                    // isSuccessful covers codes 200 to 299. Any other code goes to the else branch
                    // and is retried.
                    if(  httpResponse != null && httpResponse.isSuccessful() ){
                        boolean fail = false ;

                    if(rawResponse){
                        response= new ApiResponse( 0  ,"success" , null , (int)httpResponse.body().contentLength() );
                        httpResponse.body().close();
                    }else {
                        InputStream is = httpResponse.body().byteStream();
                        String contentEncoding = httpResponse.header("Content-Encoding");
                          try {
                            // Only a gzip Content-Encoding is unzipped. A missing header means
                            // plain text.
                            if(contentEncoding != null){
                                if( contentEncoding.equalsIgnoreCase("gzip") ) {
                                    this.handleStream( new GZIPInputStream(is) );
                                }
                             // add more decompression decoder here
                            }else{
                              handleStream( is) ;
                            }
                        } catch (IOException io) {
                            fail = true;
                            if(taskListener != null)
                                taskListener.onTaskError( this,io,-1, retriesLeft);
                        } catch (ApiStatusException se) {
                            fail = true;
                            if (taskListener != null) {
                                taskListener.onTaskError(this, se, -1, retriesLeft);
                            }
                        } catch (Exception e) {
                            fail = true;
                            if(taskListener != null) {
                                taskListener.onTaskError(this, e, -1, retriesLeft) ;
                            }
                        } finally {
                            // The body is closed whether handling succeeded or failed.
                            if (httpResponse.body() != null) {
                             httpResponse.body().close();
                            }
                        }
                        if( fail ){
                            executeSync();
                            // The return stops this frame from also calling onTaskRetry after the
                            // nested attempt has finished.
                            return;
                        }
                    }

                        // Reached only after a 2xx answer, once the body (if it was read) was
                        // handled without an exception.
                        if(taskListener != null)
                      taskListener.onTaskRetry(this, retriesLeft) ;
                }else{
                        // response keeps the HTTP code. If the retry that follows runs out of
                        // attempts, this value is what the caller sees.
                        response= new ApiResponse( httpResponse.code()  , httpResponse.message() , null ,(int)httpResponse.body().contentLength());

                        // failed fast  ,just ask for retry
                     LogUtils.e2(TAG ,"http error code:"+httpResponse.code()+" ## error message:"+ httpResponse.message() +
                        ", url="+ targetUrl + ", ## rawUrl=" +rawUrl  +", request header = "   + httpRequest.headers() );

                        if(taskListener != null)
                                taskListener.onTaskError( this,null,httpResponse.code(), retriesLeft );
                        if(httpResponse != null  && httpResponse.body() != null  ){
                            httpResponse.body().close();
                        }
                        // Retries even for 4xx codes, until the budget is spent.
                        executeSync();
                  }
       }
    }

    /**
     * readResponse must come first, because notifyStatusListener reads the response it stores.
     */
    protected void handleStream(InputStream stream ) throws  ApiStatusException{
        readResponse(stream);
        notifyStatusListener();
    }

    protected void notifyStatusListener(){
        if(response != null ){
            // A response built by the rawResponse branch has code 0, but that branch bypasses
            // handleStream, so listeners never see it.
            int code = response.getCode();
            if( statusListeners.containsKey( code)){
                    ApiCodeListener listener = statusListeners.get(code);
                if(listener != null){
                    listener.onStatus(this , code);
                }
            }
        }
    }

    protected void   readResponse(InputStream is) throws  ApiStatusException{
        String jsonStr = null  ;
        StringBuilder sb  = new StringBuilder();
        try {
            Reader r = new InputStreamReader( is, "UTF-8");
            char[] buf = new char[2048];
            int   n = 0 ;
            do {
                // read returns -1 only at end of stream. A 0 count appends nothing and the loop
                // keeps reading.
                n = r.read(buf);
                if( n > 0)
                    sb.append(buf , 0 , n );
             } while(  n > -1 );
            is.close();
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw  new ApiStatusException( 4 );
        }
        catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e2(TAG , "readAll  threw an exception" );
            if( sb.length() < 10 ) {
                LogUtils.d2(TAG, "net error API_READ_RESPONSE_FAILED");
             throw  new ApiStatusException( ErrorCodes.API_READ_RESPONSE_FAILED );
            }
        }
        responseTime = System.currentTimeMillis() ;
        jsonStr = sb.toString();
        if(request != null ){
             LogUtils.v( TAG ,"api:  "+ request.getPath() +"  ++++ api reponse:\n"+ jsonStr );
        }
        if( parseJson ) {
            // An empty body is rejected here only when a request is set; otherwise parseJsonBody
            // rejects it with ErrorCodes.API_PARSE_FAILED.
            if( TextUtils.isEmpty(jsonStr) && request != null ){
                LogUtils.w( TAG ,"empty response occur. API:\n" + request.buildUrl()  );
                throw new ApiStatusException( ErrorCodes.API_READ_RESPONSE_FAILED);
            }

            JSONObject json = parseJsonBody( jsonStr );
            String  status = JsonHelper.getJsonString( json , "status" ) ;
            int  code = JsonHelper.getJsonInt( json , "code" , -1) ;
            String reason  =JsonHelper.getJsonString( json , "reason" ) ;

            // Either field marks success. code is then forced to 0, and parseResponse runs only here.
            if( code ==0  ||  status.equalsIgnoreCase("success") ){
                code = 0;
                parseResponse( json );
            }
            else {
                LogUtils.d2(TAG,"response error code = " + code + " message = " + reason);
            }
            // -1 is the default used when "code" is missing. A code below -1 goes to the
            // one-argument ApiResponse constructor instead.
            if( code >= -1  ){
               response= new ApiResponse( code  ,reason , json , jsonStr.length() );
            }else{
               response = new ApiResponse(json) ;
             }
        }else{
            //  let sub class decide how to
            LogUtils.v( TAG ,"need to handle none json result" );
            // The result of parseResponse becomes the response code.
            try {
                // The default parseResponse(String) throws NOT_IMPLEMENTED, which is reported as
                // RAW_PARSE_FAILED. A subclass with parseJson off must override it, unless
                // rawResponse skips reading altogether.
                response= new ApiResponse(  parseResponse( jsonStr ) ,"" ,  null , jsonStr.length() );
            } catch (ExecutionLimitException e) {
                throw new ApiStatusException(ErrorCodes.RAW_PARSE_FAILED);
            }
        }
    }
    protected int   parseResponse( String rawResponse2)  throws ExecutionLimitException{
           throw new ExecutionLimitException(ErrorCodes.NOT_IMPLEMENTED);
    }
    /**
     * Called only when readResponse judges the JSON a success, and before response is set.
     */
    abstract protected void parseResponse(JSONObject json ) ;
    /**
     * Keeps the text from the first '{' through the last '}', so any wrapper around the object is
     * dropped: "cb({\"a\":1});" parses as {"a":1}. With no '{', or with '}' only before it,
     * substring throws and the result is ErrorCodes.API_PARSE_FAILED.
     */
    protected JSONObject   parseJsonBody( String rawResponse2)  throws  ApiStatusException{

        String subStr = null ;
        JSONObject  jsonObj = null  ;

        LogUtils.v( TAG ,"task finished"  );


        final char jsonStart =  '{' ;
        final  char jsonEnd =  '}' ;
        try {
            int startTokenIndex = rawResponse2.indexOf( jsonStart );
            int endTokenIndex   = rawResponse2.lastIndexOf( jsonEnd );

            subStr = rawResponse2.substring( startTokenIndex  , endTokenIndex + 1 );

            jsonObj = NBSJSONObjectInstrumentation.init(subStr);

        }catch (StringIndexOutOfBoundsException exx ){
            exx.printStackTrace();
            throw new ApiStatusException( ErrorCodes.API_PARSE_FAILED);
        }
        catch (Exception ex2){
            ex2.printStackTrace();
            throw new ApiStatusException( ErrorCodes.API_PARSE_FAILED );
        }
        return jsonObj ;
    }

    @Override
    public void onFinish(){
        // -9999 marks a request that finished without any stored answer, for example after the
        // attempts ran out on network errors.
        if( response == null)
            response= new ApiResponse( -9999 ,null , null , 0 ) ;


        super.onFinish();
    }

    /**
     * Compresses the whole body in memory before writing it. If compression fails, the error is
     * printed, nothing is written, and the type is still returned.
     */
    protected int writeBytes(OutputStream outputStream , byte[] bodyBytes){
        try {
            ByteArrayOutputStream   bos = new ByteArrayOutputStream( );
            GZIPOutputStream gos = new GZIPOutputStream( bos );
            gos.write(bodyBytes);
            gos.close();
            byte[] ret = bos.toByteArray() ;
            bos.close();
            outputStream.write(ret);
        } catch (IOException e) {
           e.printStackTrace();
        }
        // The type comes from the uncompressed bytes, so the JSON check sees the original text.
        return detectBodyType(bodyBytes);
    }

    /**
     * Skips only leading spaces (0x20) within the first 10 bytes. For example, "  {\"a\":1}" skips
     * 2 bytes, finds '{' and returns 1, while "[1]" or an empty array returns 0. This method never
     * returns 2.
     */
    protected  int detectBodyType( byte[] bodyData ){
        if(bodyData != null && bodyData.length != 0 ){
            int end = Math.min( bodyData.length  , 10 ) -1 ;
            int cursor =0 ;
            while( cursor <=end &&  bodyData[cursor] == 0x20 )
                cursor ++;
            if( cursor <= end && bodyData[cursor] ==  0x7b /*'{' */   ){
                return 1  ;
            }
        }
        return 0  ;
    }



    static class AllowAllHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    }

    static class UserAgentInterceptor implements  Interceptor {

        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // header replaces any User-Agent already present instead of adding a second one.
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent" , userAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    /**
     * Runs just before ExecutionLimitException is thrown for a spent budget or a lost network. The
     * default does nothing.
     */
    protected  void onAbort(){

    }

    public BaseRequest getRequest() {
        return request;
    }
}
