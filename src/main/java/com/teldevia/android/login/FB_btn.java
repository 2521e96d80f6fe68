/*
 * Turns a plain Button into a Facebook log-in/log-out toggle. The constructor initializes the SDK,
 * takes the shared LoginManager, creates a CallbackManager and labels the button from the current
 * Profile. On click, an existing profile means log out and relabel; no profile means loginFB.
 * loginFB asks for read permissions and registers a callback that, on success, sends an
 * asynchronous Graph "me" request whose JSON lands in profileJson. The host activity must forward
 * its onActivityResult to ActivityResult so the CallbackManager can deliver the login outcome.
 */
package com.teldevia.android.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FB_btn{


    final String logTag =  FB_btn.class.getSimpleName();
    /**
     * Refreshed by getProfile before each decision; null means no Facebook user is signed in.
     */
    Profile currentProfile;
    AccessToken accessToken;
    LoginManager loginManager;
    CallbackManager callbackManager;
    GraphRequest meRequest;
    /**
     * One-element array so the anonymous Graph callback can store the profile JSON through a final
     * field; its element stays null until that request completes.
     */
    final JSONObject[] profileJson = new JSONObject[1];

    public FB_btn(final Button button, final Activity activity){
        // Initializes the SDK before LoginManager, CallbackManager or Profile are used below.
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());

        this.loginManager = LoginManager.getInstance();

        this.callbackManager = CallbackManager.Factory.create();

        // The starting label depends on whether a profile exists when the button is created.
        getProfile();
        if(currentProfile==null){
            button.setText("Facebook登入");

        }else if(currentProfile!=null){
            button.setText("登出Facebook");
        }

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getProfile();
                    if (currentProfile!=null) {
                    loginManager.logOut();

                    // The profile is read again after logOut, and the label changes only if it is
                    // now gone.
                    getProfile();
                    if(currentProfile==null){
                        button.setText("Facebook登入");
                    }
                }
                else  if (currentProfile==null){
                    loginFB(activity);
                    if(loginResult(profileJson)!=null)
                        button.setText("登出Facebook");
                    else
                        button.setText("登出Facebookkkkkkk");
                }

                }
            });



    }


    /**
     * Must be called from the activity's onActivityResult with the same arguments; without it the
     * registered FacebookCallback never receives the login result.
     */
    public void ActivityResult(int requestCode, int resultCode,Intent data){
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void getProfile(){

        this.currentProfile=Profile.getCurrentProfile();

    }

    public void loginFB(final Activity activity ){
        // NATIVE_WITH_FALLBACK prefers the installed Facebook app and falls back to another login
        // UI when it is unavailable.
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        List<String> readPermissions =new ArrayList<>();
        readPermissions.add("public_profile");
        readPermissions.add("email");
        readPermissions.add("user_friends");

        this.loginManager.logInWithReadPermissions(activity, readPermissions);
        this.loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                accessToken=loginResult.getAccessToken();

                // The access token from a successful login is used to fetch the user's own
                // profile; the requested fields are attached below before executeAsync.
                meRequest=GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject meJson, GraphResponse response) {

                        String profileMessage = "DEV~~PROFILE:" + meJson.toString();

                        // Stored before the status check, so profileJson holds the reply even when
                        // the HTTP code is not 200.
                        profileJson[0] =meJson;

                        try {
                            // getString throws JSONException when a listed field is absent, and
                            // that exception is caught and printed below.
                            if (response.getConnection().getResponseCode()==200){
                                String idMessage = "DEV~~FB_ID        :"+meJson.getString("id");
                                String nameMessage = "DEV~~FB_NAME      :"+meJson.getString("name");
                                String firstNameMessage = "DEV~~FB_first_name:"+meJson.getString("first_name");
                                String lastNameMessage = "DEV~~FB_last_name :"+meJson.getString("last_name");
                                String ageRangeMessage = "DEV~~FB_age_range :"+meJson.getString("age_range");
                                String linkMessage = "DEV~~FB_link      :"+meJson.getString("link");
                                String genderMessage = "DEV~~FB_gender    :"+meJson.getString("gender");
                                String localeMessage = "DEV~~FB_locale    :"+meJson.getString("locale");
                                String pictureMessage = "DEV~~FB_picture   :"+meJson.getString("picture");
                                String timezoneMessage = "DEV~~FB_timezone  :"+meJson.getString("timezone");
                                String verifiedMessage = "DEV~~FB_verified  :"+meJson.getString("verified");
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                Bundle parameters = new Bundle();
                // Comma-separated list of profile fields the Graph "me" request should return.
                parameters.putString("fields", "id,name,first_name,last_name,age_range,link,gender,locale,picture,timezone,verified ");
                meRequest.setParameters(parameters);
                meRequest.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
        loginResult(profileJson);
    }

    public String loginResult(JSONObject []profileJson){

        return profileJson.toString();
    }
}
