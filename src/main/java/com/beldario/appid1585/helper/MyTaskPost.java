/*
 * Sends a URL-encoded form POST on a background thread, parses the reply body as JSON and hands
 * the result to the calling activity on the UI thread. The constructor fixes the form fields, the
 * optional progress bar and a type string, and execute must get the target URL as its first
 * argument. onPreExecute shows the bar. doInBackground does the request and returns the parsed
 * value, or null on any network or parse failure. onPostExecute hides the bar and picks the
 * activity callback by the type string, casting the context to the activity that type belongs to.
 */
package com.beldario.appid1585.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.beldario.appid1585.cart_module.CartUserDataActivity;
import com.beldario.appid1585.map_module.AddReviewActivity;
import com.beldario.appid1585.map_module.contact_page.ContactActivity;
import com.beldario.appid1585.map_module.contact_page.ContactPageFragment;
import com.beldario.appid1585.map_module.contact_page.ContactRatingActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MyTaskPost extends AsyncTask<String, Void, Object> {
    int error_type;
    Context context;
    Object parsedResponse;
    ArrayList<String> urls=new ArrayList<String>();
    public static String comment_type;
    String type;
    String LOG_TAG="MyTaskPost";
    Logger log = Helper.getMyLog(ContactPageFragment.class.getName());
    List<NameValuePair> nameValuePairs;
    ProgressBar loader;
    /**
     * The context must be the activity that matches the type, since onPostExecute casts it. A null
     * loader leaves the field null, and every visibility update is then skipped.
     */
    public MyTaskPost(Context context,String type,List<NameValuePair> nameValuePairs, ProgressBar loader){

        this.nameValuePairs=nameValuePairs;
        this.context=context;
        this.type=type;
        if (loader!=null)this.loader=loader;
    }
    @Override
    public Object doInBackground(String... url) {
        // получаем данные с внешнего ресурса

        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);


        HttpClient httpClient=new DefaultHttpClient();

        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // Read timeout of 4000 ms: if the server stops sending for four seconds, execute throws
        // and the task returns null.
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 4000);
        httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);


        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

        HttpPost httpPost = new HttpPost(url[0]);

        try {
            Log.d(LOG_TAG, "Начинаем отправку");

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse res = httpClient.execute(httpPost);
            HttpEntity resEntity = res.getEntity();
            // Buffers the whole response body in memory before it is read line by line.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(resEntity);
            InputStream in = bufHttpEntity.getContent();
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            String line = null;
            StringBuilder strBuilder = new StringBuilder();

            // делаем выборку с помощью StringBuilder
            while((line = rd.readLine()) != null){
                // Each line break comes back as \n, so the text ends with one extra newline, which
                // the JSON parser skips as whitespace.
                strBuilder.append(line + "\n");
            }//while

            in.close();
            String result = strBuilder.toString();

            JSONParser parser=new JSONParser();
            if (result==null)return null;
            // The parsed value is whatever the body holds at top level, for example a JSONObject
            // for {...} or a JSONArray for [...].
            parsedResponse = parser.parse(result);





        } catch (ClientProtocolException e) {
            // Network, read and malformed-JSON failures all end in a null result, which
            // onPostExecute reports as Error for ratings and reviews.
            return null;
        } catch (IOException e) {
            return null;
        } catch (ParseException e) {
            return null;
        }
        return parsedResponse;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Hidden before any branch, so the bar disappears on every outcome.
        if (loader!=null)loader.setVisibility(View.GONE);
        // Checked before the null test, so a failed request stores null in mapInfo.
        if (type.equals("MyCurrentLocationListener")) {
            ((ContactActivity) context).mapInfo = (org.json.simple.JSONObject) result;
            return;
        }
        if (result==null){
            if (type.equals("add_rating_to_object")) {
                ((ContactRatingActivity) context).currentFragment.showSubmitResult("Error");
                return;
            }else if (type.equals("add_review_to_object")) {
                ((AddReviewActivity) context).onStatusChanged("Error");
                return;
            }

        }
        org.json.simple.JSONObject jsonObject =null;
        try {
            // A result that is not an object, such as a JSON array, fails this cast. The failure
            // is logged and jsonObject stays null, so status and message stay empty.
            jsonObject = (org.json.simple.JSONObject)result;
        } catch (Exception e) {
            log.log(Level.SEVERE,"Exception",e);
        }
        String status="";
        String message="";

        if (jsonObject!=null){
            status= jsonObject.get("status").toString();
            message= jsonObject.get("message").toString();
            String type= jsonObject.get("type").toString();

        }


        // Only these three types get a callback here. A null cart result reaches onOrderSent with
        // an empty status and message.
        if (type.equals("add_rating_to_object")) {
            ((ContactRatingActivity) context).currentFragment.showSubmitResult(status);
        } else if (type.equals("add_review_to_object")){
            ((AddReviewActivity) context).onStatusChanged(status);
        } else if (type.equals("cart")) {
            ((CartUserDataActivity) context).onOrderSent(status, message);
        }
    }

    @Override
    protected void onPreExecute() {
        if (loader!=null)loader.setVisibility(View.VISIBLE);

    }
}
