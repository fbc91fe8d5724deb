/*
 * A Volley request that decodes the response body into a given class with Gson and delivers the
 * result to a listener. The constructor adds device and app fields to the caller's parameter map
 * and, when asked, shows a loading dialog immediately. parseNetworkResponse and parseNetworkError
 * both close that dialog, so it stays up from construction until a reply or an error arrives.
 * headers is set to null and nothing here assigns it again, so Volley's default headers are sent.
 */
package com.velrerio.volley;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.velrerio.utils.BaseUtils;
import com.velrerio.view.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequest<T> extends Request<T> {
	private Map<String, String> headers;
	private Map<String, String> params;
	private Response.Listener<T> listener;
	private Class<T> clazz;
	private Gson mGson = new Gson();
	/**
	 * Created lazily in showLoading and reused for both showing and cancelling.
	 */
	private ProgressDialog progressDialog;
	private Context context;
	private boolean isShowLoading;

	public GsonRequest(int method, String url, Class<T> clazz,
			Map<String, String> params, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Context context, boolean isShowLoading) {
		super(method, url, errorListener);
		try {
			this.clazz = clazz;
			// The caller's map is changed in place. A null map stays null, so getParams returns
			// null and no fields are added.
			if (params != null) {
				this.params = params;
				this.params.put("imei", BaseUtils.getImei(context));
				this.params.put("f", "android");
				this.params.put("v", BaseUtils.getAppVersionCode(context)+"");
				// app_source is chosen by the installed package name: 0 by default and for the
				// first name, then 1, 2 and 3. For example, an unlisted package sends "0". The
				// last name also adds an uppercase IMEI key.
				int source=0;
				if(BaseUtils.getPackageName(context).equals("com.velrerio.cargo")){
					source=0;
				}
				if(BaseUtils.getPackageName(context).equals("com.velrerio.driver")){
					source=1;
				}
				if(BaseUtils.getPackageName(context).equals("com.carpub")){
					source=2;
				}
				if(BaseUtils.getPackageName(context).equals("com.trucbook")){
					source=3;
					this.params.put("IMEI", BaseUtils.getImei(context));
				}
				this.params.put("app_source",source+"");
				this.params.put("m", BaseUtils.getPhoneInfo());
			}
			this.listener = listener;
			this.headers = null;
			mGson = new Gson();
			this.context = context;
			// isShowLoading stays false unless true is passed, and showLoading does nothing while
			// it is false.
			if (isShowLoading) {
				this.isShowLoading = isShowLoading;
				showLoading(isShowLoading);
			}
			Log.e("--请求url", url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return this.params;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Closed before parsing, so it closes on success and on each caught failure alike.
			showLoading(false);
			// The charset comes from the Content-Type header; Volley's parser falls back to
			// ISO-8859-1 when none is given.
			String mString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.e("--请求返回数据：", mString);
			// The cache headers let Volley cache the decoded reply. Malformed JSON becomes a
			// ParseError, which Volley passes to the error listener.
			return Response.success(mGson.fromJson(mString, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			showLoading(false);
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			showLoading(false);
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		// Closes the dialog, then leaves the error to Volley's default handling.
		showLoading(false);
		return super.parseNetworkError(volleyError);
	}

	/**
	 * 控制loading
	 * 
	 * @param isShow
	 *            ：true显示 false取消
	 */
	private void showLoading(boolean isShow) {
		if (this.isShowLoading) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			if (isShow) {
				progressDialog.show();
			} else {
				progressDialog.cancel();
			}
		}
	}

	// token失效统一退出
	private void logOut(String jsonStr) {
		// optInt and optString return 0 and an empty string for missing fields, so a reply without
		// them never triggers logout. A code above 100 with the token-expired message starts the
		// login activity of one of two packages, chosen by this app's package name.
		try {
			JSONObject json = new JSONObject(jsonStr);
			int code = json.optInt("code");
			String message = json.optString("message");
			if (code > 100&&message.equals("token失效")) {
				if(BaseUtils.getPackageName(context).equals("com.velrerio.cargo")){
					Intent intent =new Intent(); 
					ComponentName c = new ComponentName("com.velrerio.cargo", "com.velrerio.cargo.activity.LoginActivity"); 
					intent.setComponent(c); 
					context.startActivity(intent); 
				}else{
					Intent intent =new Intent(); 
					ComponentName c = new ComponentName("com.velrerio.driver", "com.velrerio.driver.activity.LoginActivity"); 
					intent.setComponent(c); 
					context.startActivity(intent); 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
