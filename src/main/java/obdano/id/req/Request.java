package obdano.id.req;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class Request {
    // POSTs the key/value pairs as a form and returns the JSON object answered
    public static JSONObject send(String... keyvals) throws Exception {
        return new JSONObject(Jsoup.connect("http://services.example/script/request.php").data(keyvals)
                .ignoreContentType(true).method(Connection.Method.POST).execute().body());
    }
}
