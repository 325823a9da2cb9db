package unnamed;

import android.text.TextUtils;

import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Runs a URL supplied by the caller. The argument order of the constructor picks the mode.
 */
public class ApiRequestTask extends ApiRequest implements AccountApi.DnsResultSource {
    /**
     *  a flexible http api  task ,  the url will be full specified and this class just run it.
     * **/
    private JSONObject  result = null ;
    private String postBody = null ; // this the data for post reqeust ,only avalid when method  == POST
    /**
     * Delegates to the raw-mode constructor with no callback.
     */
    public ApiRequestTask(String apiName, String url){
            this( apiName, url , null);
    }


    @Override
    protected void parseResponse(JSONObject json ) {
        //  just hookup json
        this.result  = json ;
    }
    @Override
    public JSONObject  getJson(){
        return result ;
    }

    /**
     * JSON mode: the body is parsed, the JSON goes to parseResponse, and cookies stay on.
     */
    public ApiRequestTask(RequestCallback callback, String url, String apiName){
        super(callback);
        this.request = new BaseRequest(url);
        this.apiName = apiName;
    }

    public void   setUrl( String url ){
        if(request != null ){
            request.setFullUrl(url);
        }
    }
    /**
     * An empty body is ignored and the method stays as it was. Cacheable is set so executeSync
     * sends Content-Encoding gzip, matching writeBytes.
     */
    public void   setPostBody(String body ){

        if( !TextUtils.isEmpty(body))
        {

            postBody =body ;
            request.setMethod("POST");
            request.setCacheable(true);
            setPostMode(true);

        }
    }

    @Override
    protected  int writeBody(OutputStream os) throws ExecutionLimitException{
        int typ = 0  ;
        if( !TextUtils.isEmpty(postBody)){
            // getBytes uses the platform default charset.
            typ  =writeBytes(os,  postBody.getBytes() );
        }

         return typ;
    }

    /**
     * Raw mode: no cookies and no parsing; only the declared content length reaches the response.
     */
    public ApiRequestTask(String apiName, String url, RequestCallback callback){
        super(callback);
        this.rawResponse  = true ;
        this.cookieEnabled = false ;
        this.parseJson = false ;
        this.request = new BaseRequest("");
        this.apiName = apiName;

        request.setFullUrl( url );
    }

    /**
     * A pair with an empty key or value is dropped.
     */
    public void addParam( String key ,String value) {
        if( !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) ) {
            request.putParam( key , value );
        }
    }

    public void addBoolParam( String key ,boolean value ) {
        if( !TextUtils.isEmpty(key) ) {
            request.putParam( key , value );
        }
    }

    public void addIntParam( String key , int value ) {
        if( !TextUtils.isEmpty(key) ) {
            request.putParam( key , value );
        }
    }
}
