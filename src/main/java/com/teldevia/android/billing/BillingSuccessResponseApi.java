/*
 * Reports a completed purchase to the backend and turns the outcome into one boolean for the
 * subclass. exec builds a request bundle holding the product id and the fixed action, appends its
 * URL to the host, and fires an HTTP call. Every error and every empty or missing response ends in
 * onResult(false); only a first data entry whose status is exactly "1" gives true.
 */
package com.teldevia.android.billing;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.drateza.obj.bundle.BasicBundle;
import com.teldevia.android.api.Api;
import com.teldevia.android.api.entity.StatusEntity;
import com.teldevia.android.api.http.Http2;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.MLogKt;

public abstract class BillingSuccessResponseApi {
  final String logTag = BillingSuccessResponseApi.class.getSimpleName();
  KBaseActivity activity;
  
  public BillingSuccessResponseApi(KBaseActivity activity) {
    this.activity = activity;
  }
  
  public void exec(String pid) {
    MBundle bundle = new MBundle();
    bundle.pid = pid;
    String apiUrl = Api.getHost(activity) + bundle.getUrl();
    MLogKt.log(logTag, "after billing success send by api: " + apiUrl, 1);
  
    Http2 get = new Http2<StatusEntity>(activity, apiUrl, StatusEntity.class, logTag, bundle.action) {
      @Override
      public void onError(String message, String action) {
        MLogKt.log(logTag, "ERROR: " + message, 4);
        BillingSuccessResponseApi.this.onResult(false);
      }
  
      @Override
      public void get(StatusEntity response) {
        if (response != null && response.data != null && !response.data.isEmpty()) {
          String r = new Gson().toJson(response);
          MLogKt.log(logTag, "after billing success send response: " + r, 2);
          boolean isSuccess = !TextUtils.isEmpty(response.data.get(0).status) && response.data.get(0).status.equals("1");
          BillingSuccessResponseApi.this.onResult(isSuccess);
        } else {
          // Empty or null data goes through the same error callback, so it is logged and reported
          // as a failure.
          onError("get error", "get");
        }
      }
    };
    get.exec();
  }
  
  protected abstract void onResult(boolean isSuccess);
  
  /**
   * Request parameters: pid is set for each call in exec, and action is also handed to Http2 as
   * its action argument.
   */
  class MBundle extends BasicBundle {
    public String pid;
    public String action = "buysuccess";
  }
}
