/*
 * Static helpers report and clear the Facebook login state, and requestFbLoginInfo fetches the
 * signed-in user's profile. requestFbLoginInfo logs the token's granted permissions, then sends an
 * asynchronous Graph "me" request for a fixed field list. When the request completes, it logs the
 * result as Gson JSON and passes it to onGetLoginInfo, an empty hook that subclasses can override.
 */
package com.teldevia.android.login;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.teldevia.base.BaseFragment;
import com.teldevia.base.MLogKt;

import org.json.JSONObject;

public class FbLoginMgr{




    public static boolean isFbLogin(){
        boolean b=false;
        try {
            // If the SDK was never initialized, getCurrentAccessToken throws; that exception is
            // caught and the method reports false.
            b=AccessToken.getCurrentAccessToken()!=null;
        } catch (FacebookSdkNotInitializedException e) {}

        return b;
    }


    public static void logout(){

        try {
            // Any exception from logOut is caught and dropped, so callers never see an error.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {}
    }

    public void requestFbLoginInfo(Activity activity, BaseFragment fragment){

        AccessToken curToken = AccessToken.getCurrentAccessToken();
        // Without a current token no request is sent, so onGetLoginInfo is never called.
        if(curToken==null)return;
        for (String p: curToken.getPermissions()){
            MLogKt.logi(FbLoginMgr.class.getSimpleName(),"fb permission: "+p);
        }

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String str = new Gson().toJson(object);
                        MLogKt.logi(FbLoginMgr.class.getSimpleName(),"get fb obj: "+str);
                        onGetLoginInfo(object,response);
                    }
                });
        Bundle parameters = new Bundle();
        // Field list sent as the Graph request's "fields" parameter.
        parameters.putString("fields", "id,name,link,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();

    }

    protected void onGetLoginInfo(JSONObject object,GraphResponse response){

    }
}
