/*
 * A React Native package that gives the bridge one native module, RNFirebaseDownloadAndroidModule,
 * built on the app's React context. It adds no views.
 */
package com.ralvetix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers the download module with React Native; it supplies no view managers.
 */
public class RNFirebaseDownloadAndroidPackage implements ReactPackage {

  @Nonnull
  @Override
  public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
    // The module has no native UI, so the view manager list stays empty.
    return Collections.emptyList();
  }

  @Nonnull
  @Override
  public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
    // The list is sized for the single module added below.
    List<NativeModule> modules = new ArrayList<>(1);
    modules.add(new RNFirebaseDownloadAndroidModule(reactContext));
    return modules;
  }
}
