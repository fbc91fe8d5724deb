/*
 * Wraps a Volley request that posts a ready-made string body as JSON and uses Gson to turn the
 * JSON reply into an object of the given class. The caller builds the body; getBody sends it, and
 * getParams returns null so Volley's form encoding is not used. parseNetworkResponse decodes the
 * reply and checks it for a code of 502, which logs the user out through UserUtils.exit, before
 * parsing it. deliverResponse hands the result to the listener. When isShowLoading is true, a
 * progress dialog is shown from construction until a reply or an error is parsed.
 */
package com.evnofen.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.velrerio.view.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequest<T> extends Request<T> {

    private Gson mGson = new Gson();
    private Class<T> clazz;
    private Response.Listener<T>
            listener;
    private Map<String, String> headers = null;
    private String params;

    private Context context;  //这个context不是null 是activity.this..我需要支持一个上下文用来显示进度条
    /**
     * 封装Request
     *
     * @param method        方式 get or post
     * @param url           请求地址
     * @param listener      数据请求成功返回
     * @param errorListener 请求错误返回
     */
    public GsonRequest(int method, String url, Class<T> clazz, String params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Context context, boolean isShowLoading) {
        super(method, url, errorListener);
        try {
            this.clazz = clazz;
            if (params!=null) {
                this.params = params;
            }
            this.listener = listener;
            headers = null;
            mGson = new Gson();
            this.context = context;
            if(isShowLoading) {
                // The field is set before showLoading runs because showLoading does nothing while
                // it is false; otherwise it keeps its default false and no dialog is ever created.
                this.isShowLoading = isShowLoading;
                showLoading(isShowLoading);
            }
            Log.e("--请求返回数据", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returning null leaves the request body entirely to getBody.
        return null;
    }

    // 设置请求头
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        return headers;
    }
    //重写getBody方法，返回参数的bytes数组，在应用层并不用调用这个方法
    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // The body is the caller's string encoded with getParamsEncoding, which Volley sets to
            // UTF-8 by default, matching the Content-Type header.
            return params.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            showLoading(false);
            // Decodes with the charset named in the response headers; Volley's HttpHeaderParser
            // falls back to ISO-8859-1 when none is given.
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            Log.e("--请求返回数据：",jsonString);
            // The logout check runs on the raw text before Gson parsing, so a reply with code 502
            // logs the user out even if it then fails to parse.
            logOut(jsonString);
            return Response.success(mGson.fromJson(jsonString, clazz), HttpHeaderParser
                    .parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            showLoading(false);
            Log.e("--请求返回数据：",new ParseError(e).toString());
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
                showLoading(false);
                Log.e("--请求返回数据：",new ParseError(e).toString());
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Network failures also close the dialog before Volley reports the error.
        showLoading(false);
        return super.parseNetworkError(volleyError);
    }

    private ProgressDialog progressDialog;
    private boolean isShowLoading;
    private void showLoading(boolean isShow){
        // When loading is shown, context must be an Activity, because it is cast to one to check
        // isFinishing before the dialog is shown or cancelled.
        if(isShowLoading){
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            Activity activity = (Activity) context;

            if(progressDialog !=null && !activity.isFinishing()){
                if(isShow)
                    progressDialog.show();
                else
                    progressDialog.cancel();
            }
        }
    }

    private void logOut(String data){
        try {
            JSONObject object = new JSONObject(data);
            // optInt gives 0 when code is missing or cannot be read as a number, so only a reply
            // whose code reads as 502 triggers UserUtils.exit.
            int code = object.optInt("code");
            if(code==502){
                UserUtils.exit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
