/*
 * Wraps Google Play in-app billing for one activity, mostly through the bound IInAppBillingService
 * at API version 3, while a BillingClient is also started whose callbacks only log. initAppBilling
 * must run first: it stores the activity and listener and binds the service. Once connected it
 * queries products and owned items, consumes owned items whose period has run out, and reports the
 * owned list and a hasItem flag to the ServiceConnectListener. Purchases start with requestBuy,
 * and the host activity must pass its onActivityResult to isBillingResponse so the buy listener
 * gets the sku and token. billingService is null until the service connects and again after it
 * disconnects.
 */
package com.teldevia.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.teldevia.android.api.entity.SystemEntity;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling implements PurchasesUpdatedListener {
  /**
   * Request code for startIntentSenderForResult; isBillingResponse recognises buy results by it.
   */
  public static final int REQUEST_CODE_BUY = 1001;
  final String logTag = InAppBilling.class.getSimpleName();
  /**
   * Set on connection: true if at least one owned item is still inside its period.
   */
  public boolean hasItem;
  
  BillingClient billingClient;
  /**
   * Set in onServiceConnected and cleared on disconnect; every query, consume and buy call goes
   * through it, so they need a live connection.
   */
  IInAppBillingService billingService;
  
  Activity activity;
  ServiceConnection connection;
  ServiceConnectListener connectListener;
  OnGetBuyListener buyListener;
  /**
   * The no-argument Handler binds to the constructing thread's Looper, so this object must be
   * created on such a thread; consumePurchase posts its work there.
   */
  Handler handler = new Handler();
  
  /**
   * Reads the purchase result extras and parses purchaseData as JSON for productId and
   * purchaseToken. A JSON parse failure is only logged, and then the buy listener is not called.
   */
  private void handleActivityResult(Intent result) {
    int response = result.getIntExtra("RESPONSE_CODE", 0);
    String purchaseData = result.getStringExtra("INAPP_PURCHASE_DATA");
    String dataSignature = result.getStringExtra("INAPP_DATA_SIGNATURE");
    
    log(1, "onActivityResult: responseCode:" + response + " \npurchaseData:" + purchaseData + " \ndataSignature:" + dataSignature);
    try {
      JSONObject jsonObj = new JSONObject(purchaseData);
      String sku = jsonObj.getString("productId");
      String token = jsonObj.getString("purchaseToken");
      log(2, "You have bought the sku: " + sku + ", token: " + token);
      if (buyListener != null)
        buyListener.onGetBuy(sku, token);
    } catch (JSONException e) {
      log(4, "Failed to parse purchase data.");
      e.printStackTrace();
    }
  }
  
  /**
   * Takes the token of the first owned item whose sku matches and consumes it on the handler's
   * thread. Nothing is consumed when no item matches or the token is null or empty.
   */
  public void consumePurchase(String _sku) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        List<OwnedItem> owns = queryOwnedItems();
        String token = "";
        for (OwnedItem own : owns) {
          if (own.purchaseData != null && own.sku.equals(_sku)) {
            token = own.purchaseData.purchaseToken;
            break;
          }
        }
        if (TextUtils.isEmpty(token)) return;
        try {
          int response = billingService.consumePurchase(3, activity.getPackageName(), token);
          log(3, "consumePurchase:" + response + " /sku:" + _sku + " /token:" + token);
        } catch (RemoteException e) {
          e.printStackTrace();
          log(4, "consumePurchase error:" + e.getMessage());
        }
      }
    });
  }
  
  /**
   * Must be called before any query or buy method; returns this for chaining. Binding is
   * asynchronous, so billingService stays null until onServiceConnected runs.
   */
  public InAppBilling initAppBilling(Activity activity, ServiceConnectListener connectListener) {
    this.activity = activity;
    this.connectListener = connectListener;
  
    BillingClient billingClient = this.billingClient = BillingClient.newBuilder(activity).setListener(this).build();
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingServiceDisconnected() {
        log(3, "onBillingServiceDisconnected");
      }
      
      @Override
      public void onBillingSetupFinished(int responseCode) {
        log(3, "onBillingSetupFinished: " + responseCode);
      }
    });
  
    connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        log(3, "onServiceConnected: " + name);
        billingService = IInAppBillingService.Stub.asInterface(service);
        queryProducts();
        List<OwnedItem> owns = queryOwnedItems();
        // The same list goes to the listener, including a test placeholder if one was added; items
        // consumed as expired stay in it.
        hasItem = queryOwnedHasItem(owns, InAppBilling.this.logTag + " onServiceConnected");
        log(3, "has billing in app: " + hasItem);
        InAppBilling.this.connectListener.onBillingServiceConnected(owns, hasItem);
      }
      
      @Override
      public void onServiceDisconnected(ComponentName name) {
        log(3, "onServiceDisconnected: " + name);
        billingService = null;
      }
    };
    // Play is named explicitly because bindService rejects implicit service intents on Android 5.0
    // and later.
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    intent.setPackage("com.android.vending");
    this.activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    return this;
  }
  
  /**
   * Returns true for any result carrying REQUEST_CODE_BUY, even a cancelled one; only RESULT_OK
   * results are parsed. Example: requestCode 1001 with RESULT_CANCELED returns true and the
   * listener is not called.
   */
  public boolean isBillingResponse(int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_CODE_BUY) {
      return false;
    }
    // for buy
    if (resultCode == Activity.RESULT_OK) {
      handleActivityResult(data);
    }
    return true;
  }
  
  /**
   * Levels 0 to 4 map to verbose, debug, info, warn and error; any other level is dropped without
   * output.
   */
  public void log(int lv, String msg) {
    switch (lv) {
      case 4:
        MLogKt.loge(logTag, "billing: " + msg);
        break;
      case 3:
        MLogKt.logw(logTag, "billing: " + msg);
        break;
      case 1:
        MLogKt.logd(logTag, "billing: " + msg);
        break;
      case 2:
        MLogKt.logi(logTag, "billing: " + msg);
        break;
      case 0:
        MLogKt.logv(logTag, "billing: " + msg);
        break;
    }
  }
  
  @Override
  public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
    // Returns at once on a null list; otherwise the purchases themselves are not processed here.
    if (purchases == null) return;
    log(0, "onPurchasesUpdated responseCode:" + responseCode);
  }
  
  /**
   * Decides whether any owned item is still in its period and consumes the ones that are not. The
   * period in days comes from the saved product whose key equals the sku, or from BILLING_DAY when
   * there is no such product or its day is 0. Example: with 30 days, a purchase made 40 days ago
   * ends before now and is consumed, while one made 10 days ago makes the result true. owns must
   * be mutable because a test item may be added.
   */
  public boolean queryOwnedHasItem(List<OwnedItem> owns, String debugSender) {
    // In test mode, when nothing is owned, a placeholder item with a fixed past purchase time and
    // no token is added.
    if ((SettingsKt.getADD_BILLING_FOR_TEST() && owns.isEmpty())) {
      OwnedItem item = new OwnedItem();
      item.sku = "test";
      item.purchaseData = new OwnedItem.PurchaseData();
      item.purchaseData.purchaseTime = 1555257600333L;
      owns.add(item);
    }
    if (owns.isEmpty()) return false;
    
    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    Calendar cal = Calendar.getInstance();
    long today = cal.getTimeInMillis();
    log(3, "today: " + df.format(cal.getTime()));
    
    List<SystemEntity.Product> productList = SPman.getProduct();
    Map<String, SystemEntity.Product> productDays = new HashMap<>();
    // If two products share a key, the later one wins.
    for (SystemEntity.Product p : productList)
      productDays.put(p.key, p);
    
    boolean isOver30Days = false;
    for (OwnedItem item : owns) {
      cal.setTimeInMillis(item.purchaseData.purchaseTime);
      log(0, "item sku: " + item.sku + ", buy time: " + df.format(cal.getTime()));
      
      int productDay = productDays.containsKey(item.sku) ? productDays.get(item.sku).day : 0;
      if (productDay == 0)
        productDay = SettingsKt.getBILLING_DAY();
      
      // cal now holds the purchase time plus the period; the item counts as active only while that
      // moment is after now.
      cal.add(Calendar.DATE, productDay);
      log(0, "item sku: " + item.sku + ", after 30day time: " + df.format(cal.getTime()));
      if (cal.getTimeInMillis() > today) {
        isOver30Days = true;
      }else {
        try {
          // Expired items are consumed at once through the binder; a RemoteException is logged and
          // the loop moves on.
          int response = billingService.consumePurchase(3, activity.getPackageName(), item.purchaseData.purchaseToken);
          log(3, "consumePurchase(已過期): response=" + response + " /sku:" + item.sku + " /token:"  + item.purchaseData.purchaseToken);
        } catch (RemoteException e) {
          e.printStackTrace();
          log(4, "consumePurchase error:" + e.getMessage());
        }
      }
    }
    return isOver30Days;
  }
  
  /**
   * Pairs sku, signature and Gson-parsed purchase JSON by index across the three parallel lists. A
   * non-zero response code, no purchases or a RemoteException gives an empty list. A null
   * continuation token is passed, so only the first returned page is read.
   */
  public List<OwnedItem> queryOwnedItems() {
    
    List<OwnedItem> result = new ArrayList<>();
  
    try {
      String packageName = activity.getPackageName();
      Bundle ownedItems = billingService.getPurchases(3, packageName, "inapp", null);
      int response = ownedItems.getInt("RESPONSE_CODE");
      if (response == 0) {
        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
    
        if (purchaseDataList.size() == 0) {
          // no item
          log(3, "no item...");
        } else {
          Gson gson = new Gson();
          for (int i = 0; i < purchaseDataList.size(); ++i) {
            String purchaseData = purchaseDataList.get(i);
            OwnedItem item = new OwnedItem();
            item.signature = signatureList.get(i);
            item.sku = ownedSkus.get(i);
            item.purchaseData = gson.fromJson(purchaseData, OwnedItem.PurchaseData.class);
            
            result.add(item);
            
            log(3, "owned item:\n" + gson.toJson(item));
          }
          return result;
        }
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    
    return result;
  }
  
  /**
   * Asks the service for details of every saved product key and parses each JSON entry into a
   * Product. Any exception, a null billingService included, returns whatever was collected before
   * it.
   */
  public List<Product> queryProducts() {
    List<SystemEntity.Product> products = SPman.getProduct();
    ArrayList<String> skuList = new ArrayList<>();
    
    for (SystemEntity.Product p : products)
      skuList.add(p.key);
    
    Bundle querySkus = new Bundle();
    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
    List<Product> result = new ArrayList<>();
    
    try {
      String packageName = activity.getPackageName();
      Bundle skuDetails = billingService.getSkuDetails(3, packageName, "inapp", querySkus);
      int response = skuDetails.getInt("RESPONSE_CODE");
      log(0, "query billing response code:" + response);
      if (response == 0) {
        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
        if (responseList == null) return result;
        Gson gson = new Gson();
        for (String thisResponse : responseList) {
          Product object = gson.fromJson(thisResponse, Product.class);
          result.add(object);
          log(2, "product response: " + gson.toJson(object));
        }
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Starts the Play purchase flow for sku id under REQUEST_CODE_BUY. Returns false only when the
   * service gives no BUY_INTENT, after logging and a toast; caught exceptions are printed and
   * still return true.
   */
  public boolean requestBuy(String id) {
    log(0, "request buy: " + id);
    try {
  
      // The last argument is a fixed developer payload string sent with the purchase request.
      Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), id, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
      PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
      
      if (pendingIntent != null) {
        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
      } else {
        log(3, "已擁有該項商品");
        Toast.makeText(activity, "已擁有該項商品", Toast.LENGTH_SHORT).show();
        return false;
      }
  
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (IntentSender.SendIntentException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }
  
  public void setOnGetBuyListener(OnGetBuyListener onGetBuyListener) {
    this.buyListener = onGetBuyListener;
  }
  
  /**
   * Does nothing unless the service is connected, since billingService is set only in
   * onServiceConnected and cleared on disconnect.
   */
  public void unbind() {
    if (billingService == null || connection == null) return;
    activity.unbindService(connection);
  }
  
  /**
   * Receives the sku and token that handleActivityResult parses from a successful purchase.
   */
  public interface OnGetBuyListener {
    void onGetBuy(String sku, String token);
  }
  
  /**
   * Called from onServiceConnected after the owned items are queried and checked.
   */
  public interface ServiceConnectListener {
    void onBillingServiceConnected(List<OwnedItem> owns, boolean hasItem);
  }
}
