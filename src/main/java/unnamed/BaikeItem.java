/*
 * Parses an encyclopedia-style card with a URL-decoded title, target url, summary, image and up to
 * four short links. fromJson returns null when the summary, image or title is empty.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaikeItem extends NewsItem implements Serializable{
    //标题在newsItem里
    public String summary = null;
    /**
     * Holds at most four links, each with non-empty text and url.
     */
    public LinkedList<LinkItem> links = new LinkedList();// [{text,url}]

    {
        type = 12;
    }

    public static class LinkItem implements Serializable{
        private String text;
        private String url;
        public LinkItem(String text,String url){
            this.text = text;this.url = url;
        }

        public String getText(){return text;}
        public String getUrl(){return url;}
    }

    public static BaikeItem fromJson(JSONObject jObj){
        if(jObj == null){
            return null;
        }
        BaikeItem baikeItem = new BaikeItem();
        parseCommon(baikeItem, jObj);
        try {
            // Decodes percent escapes and turns + into spaces; a malformed escape raises
            // IllegalArgumentException and the raw title is kept instead.
            baikeItem.title = URLDecoder.decode(jObj.optString("title"),"UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            baikeItem.title = jObj.optString("title");
        }
        baikeItem.targetUrl = jObj.optString("url");
        baikeItem.summary = jObj.optString("summary");
        baikeItem.imageUrl = jObj.optString("image");
        if(TextUtils.isEmpty(baikeItem.summary) ||
                TextUtils.isEmpty(baikeItem.imageUrl) ||
                TextUtils.isEmpty(baikeItem.title)){
            return null;
        }

        JSONArray arr = jObj.optJSONArray("links");
        if(arr != null){
            int size = arr.length();
            int count = 0;
            // count rises only for kept links, so the loop stops after the fourth kept link or at
            // the end of the array.
            for(int i=0;i<size && count != 4; i++){
                JSONObject jobjItem = arr.optJSONObject(i);
                // A non-object element ends the scan, while an entry with empty fields is only
                // skipped.
                if(jobjItem == null){
                    break;
                }
                String text = jobjItem.optString("text");
                String url = jobjItem.optString("url");
                if(TextUtils.isEmpty(text) || TextUtils.isEmpty(url)){
                    continue;
                }
                // Link text whose TextLengthUtil length is over 9 is skipped.
                if(TextLengthUtil.getLength(text) > 9){
                    continue;
                }
                count++;
                baikeItem.links.add(new LinkItem(text, url));
            }//end for
        }
        return baikeItem;
    }

}
