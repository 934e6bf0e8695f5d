package com.torlera.strategy.battle.galaxy.huawei;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torlera.strategy.battle.galaxy.huawei";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 420800;
  public static final String VERSION_NAME = "4.2.8";
  public static final boolean HOME_BUILD = false;
}
