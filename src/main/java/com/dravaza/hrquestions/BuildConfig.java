package com.dravaza.hrquestions;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
