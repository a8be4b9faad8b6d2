package com.evlavo.grannymodamongus21;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
