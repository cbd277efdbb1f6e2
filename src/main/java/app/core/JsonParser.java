/*
 * Downloads the body of a URL as one string over HttpURLConnection, joining the lines read through
 * a BufferedReader. Any exception while opening, connecting or reading is caught and logged, and
 * the method then returns an empty string. An IOException can reach the caller only from closing
 * the stream in the finally block.
 */
package app.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JsonParser {

    public static JSONObject json = null;

    public final String download (String address) throws IOException {
        String data = "";

        HttpURLConnection urlConnection = null;
        InputStream iStream = null;

        try{
            URL url = new URL(address);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuilder sb  = new StringBuilder();

            String line = "";
            // readLine strips line terminators, so a two-line response comes back as one line with
            // no break between the parts.
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            Log.d("JsonParser.java", "JsonParser.java::Exception while downloading url: " + e.toString());

        }finally{
            // Runs on success and failure alike, so the stream is closed and the connection
            // released on both paths.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;

    }

}
