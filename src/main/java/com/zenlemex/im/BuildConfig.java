package com.zenlemex.im;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
