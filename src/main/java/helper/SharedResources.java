package helper;

import datacontract.ConfigurationItem;
import datacontract.UserItem;

public class SharedResources {
    public static final String MOBILE_VERSION_KEY = "svsMobileVersionKey";
    public static final String REGISTER_KEY = "svsRegisterKey";
    public static final String USER_KEY = "svsUserKey";
    public static final String USER_STATUS_KEY = "svsUserStatusKey";
    public static final String VISIT_KEY = "svsVisitKey";
    public static final String APP_KEY = "svsAppKey";

    /** The mobile REST service; the system property svs.serverUrl points it elsewhere (a test or a run on this machine). */
    public static String serverUrl = System.getProperty("svs.serverUrl", "http://203.0.113.10/SVSFOODMobile/");
    public static final String SUBMIT_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    public static UserItem user;
    public static ConfigurationItem configuration;
    public static final String SERVER_DATE_FORMAT = "dd MMM yyyy HH:mm";
}
