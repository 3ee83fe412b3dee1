/*
 * Shares one Volley RequestQueue across the app. The first getInstance call builds it from the
 * Context passed at that time, and every later call returns that same queue whatever Context is
 * passed.
 */
package ir.velbelix.ticketsupport.Network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueContainer {
    private static RequestQueue requestQueue;

    //Singleton Class
    private RequestQueueContainer() {

    }

    public static RequestQueue getInstance(Context context) {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }

}
