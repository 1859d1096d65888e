package tv.danmaku.cc.media.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "tv.danmaku.cc.media.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gamePublish";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String gitBranchName = "";
  public static final String gitCommitId = "281a786a";
}
