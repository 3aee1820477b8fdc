package net.dramenix.xiaoxiao.v3.version.response;

/**
 * The latest version as the server describes it, filled by GetLatestAppVersionRequest.
 */
public class AppVersionResponse {
    public long versionCode;
    public String versionName;
    public String releaseTime;
    public String downloadUrl;
    public String appName;
    public String md5sum;
}
