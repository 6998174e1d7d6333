package com.reactlibrary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers the upload module with React Native; it supplies no view managers.
 */
public class RNFirebaseUploadAndroidPackage implements ReactPackage {

  @Nonnull
  @Override
  public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Nonnull
  @Override
  public List<NativeModule> createNativeModules(
                                @Nonnull ReactApplicationContext reactContext) {
      // A new list on every call; the capacity of 5 is only a sizing hint.
      List<NativeModule> modules = new ArrayList<>(5);
      modules.add(new RNFirebaseUploadAndroidModule(reactContext));
      return modules;
  }

}
