package com.seldatia.truckfarmdemo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
