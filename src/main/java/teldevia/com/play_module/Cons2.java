package teldevia.com.play_module;

/**
 * Both hosts end in "?" so a query string can be appended directly.
 */
public class Cons2 {
    public static final String HOST = "https://tv-api.example/app/API/Android_API.aspx?";

    /**
     * Plain http; not referenced by OkHttp, which prefixes the R.string.host setting.
     */
    public static final String TEST_HOST = "http://203.0.113.10/app/API/Android_API.aspx?";
}
