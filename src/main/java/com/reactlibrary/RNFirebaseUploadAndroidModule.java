package com.reactlibrary;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

/**
 * React Native module "FirebaseUploadModule". It starts BackgroundUploadService and forwards
 * upload requests to it by local broadcast.
 */
public class RNFirebaseUploadAndroidModule extends ReactContextBaseJavaModule {
  private static final String TAG = "FirebaseUploadModule";

  /**
   * keys for extra in intent.
   */
  public static final String KEY_PATH = "com.vivotek.firebase.PATH";
  /**
   * These keys must match the literal strings BackgroundUploadService reads, so both sides change
   * together.
   */
  public static final String KEY_URI = "com.vivotek.firebase.URI";
  public static final String KEY_AUTH_TOKEN = "com.vivotek.firebase.AUTH_TOKEN";
  public static final String KEY_CUSTOM_METADATA = "com.vivotek.firebase.CUSTOM_METADATA";
  public static final String KEY_SQLITE_PROPS = "com.vivotek.firebase.SQLITE_PROPS";
  private ReactContext context;

  public RNFirebaseUploadAndroidModule(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
    this.context = reactContext;

  }

  @Nonnull
  @Override
  public String getName() {

    return "FirebaseUploadModule";
  }

  @ReactMethod
  public void uploadToFirebase(String path, String fileDataUri, String authToken, String metadata, String sqliteMetadata) {
    Intent intent = new Intent();
    // Same string as BackgroundUploadService.ACTION_USER_UPLOAD_RECEIVER.
    intent.setAction("com.vivotek.action.USER_UPLOAD");
    intent.putExtra(KEY_PATH, path);
    intent.putExtra(KEY_URI, fileDataUri);
    intent.putExtra(KEY_AUTH_TOKEN, authToken);
    intent.putExtra(KEY_CUSTOM_METADATA, metadata);
    intent.putExtra(KEY_SQLITE_PROPS, sqliteMetadata);
    Log.d(TAG, "uploadToFirebase: ");
    // LocalBroadcastManager does not queue broadcasts, so the request is lost unless the service
    // is already running and registered.
    LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
  }

  @ReactMethod
  public void startBackgroundService() {
    Intent intent = new Intent(context, BackgroundUploadService.class);
    // Starting a service that is already running does not create a second instance, so onCreate
    // and the receiver registration run once.
    context.startService(intent);
  }
}
