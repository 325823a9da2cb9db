/*
 * Sends a request to a fully given URL, as GET or POST chosen by an int, with an optional string
 * payload that writeBytes gzips. readResponse is overridden so the reply is kept as plain text in
 * rawResponse2 instead of being parsed as JSON. A caller reads the text through getRawResponse
 * after executeSync.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import org.json.JSONObject;

public class HttpRequest extends ApiRequest {

   private static final String TAG8 = HttpRequest.class.getSimpleName() ;
   private String  payload = null ;
    private String url = null;
    private int  method = -1;
    private String  rawResponse2 = null ;
    private long startTime ;
    /**
     * 0 gives GET and 1 gives POST. POST is marked cacheable, which makes executeSync send
     * Content-Encoding gzip to match writeBytes. Any other value throws. Cookies start off.
     */
    public HttpRequest( String url , String payload ,  int method , RequestCallback callback ){

        super(callback);
        this.request = new BaseRequest("");
        request.setFullUrl(url);
        this.payload = payload ;
        this.url = url ;
        this.method  = method ;
         cookieEnabled  = false ;
         startTime = System.currentTimeMillis();
        if( method == 0 ) {

            request.setMethod("GET");
        }else if( method == 1 )  {
            request.setMethod("POST");
            request.setCacheable(true);
            this.postMode = true ;
        }else{
            throw new IllegalArgumentException("This method only accept WebViewAPITask.GET and WebViewAPITask.POST") ;
        }
    }
    public void setAppendCommonParams( boolean append ){
        this.cookieEnabled = append ;
        if(append ){
            StringBuilder commonParams = new StringBuilder() ;
            commonParams.append("appid=").append("design") ;

            commonParams.append("&version=").append("020124");
            commonParams.append("&platform=").append( String.valueOf( 1 ));
            commonParams.append("&cv=").append( AppChannelUtil.getAppVersion()  );
            String channel = AppChannelUtil.getChannelName();
            if(TextUtils.isEmpty(channel))
                channel =  "acme";

            commonParams.append("&distribution=").append(   channel  );

            if( !TextUtils.isEmpty(url  ) ){
                if( url.indexOf('?') != -1 ){
                    url = url + "&" + commonParams.toString() ;
                }else{
                    url  += "?"+ commonParams.toString() ;
                }
            }
            request.setFullUrl( url );
        }
    }


    public String getRawResponse() {
        return rawResponse2;
    }

    /**
     * Replaces the JSON path. response is never set here, the text goes to rawResponse2, and
     * parseResponse is never reached. After a read error, a partial body is kept if at least 20 chars
     * came in.
     */
    @Override
    protected void  readResponse(InputStream is) throws  ApiStatusException {
        String jsonStr = null  ;
        StringBuilder sb  = new StringBuilder();
        try {
            Reader r = new BufferedReader(new InputStreamReader( is, "UTF-8"));
            char[] buf = new char[2048];
            int   n = 0 ;
            do {
                n = r.read(buf);
                if( n > 0)
                    sb.append(buf , 0 , n );
            } while(  n > -1 );
            is.close();
        } catch (Throwable e) {
            LogUtils.e2(TAG8 , "readAll  threw an exception" );
            if( sb.length() < 20 ) {
                throw  new ApiStatusException( ErrorCodes.API_READ_RESPONSE_FAILED );
            }
        }
        responseTime = System.currentTimeMillis() ;
        jsonStr = sb.toString();
        if(request != null ){
            LogUtils.v( TAG8 ,"api:  "+ request.getPath() +"  ++++ api reponse:\n"+ jsonStr );
        }
            // An empty body throws here, and executeSync treats that as a failed attempt and
            // retries.
            if( TextUtils.isEmpty(jsonStr) ){
                LogUtils.w( TAG8 ,"empty response occur. API:\n" + request.buildUrl()  );
                throw new ApiStatusException( ErrorCodes.API_READ_RESPONSE_FAILED);
            }
            rawResponse2 =  jsonStr;
    }

    @Override
    protected void parseResponse(JSONObject json) {
       // Never reached, because readResponse above does not call parseResponse.
       throw  new RuntimeException("Not implemented");
    }

    @Override
    protected  int writeBody(OutputStream os){
        // A null payload writes nothing and returns 0, so the empty POST body is labelled
        // form-urlencoded.
        return  payload != null ?  writeBytes( os, payload.getBytes() ) : 0;
    }

}
