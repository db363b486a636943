// Stand-in for pax.bat.common.web.WebRequestManager (the maker's common library, not served):
// sends a JSON request with Volley and hands the reply, read by Gson, to a WebProcessListener.
package pax.bat.common.web;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Map;

public class WebRequestManager {

  private final WebProcessListener mListener;

  public WebRequestManager(WebProcessListener listener) {
    mListener = listener;
  }

  public void makeRequest(RequestQueue queue, int method, final int taskId, String url,
      final Map<String, String> headers, JSONObject body, final Class responseClass) {
    queue.add(new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
      @Override public void onResponse(JSONObject response) {
        mListener.onWebProcessSuccess(taskId, new Gson().fromJson(response.toString(), responseClass));
      }
    }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        mListener.onWebProcessFailed(String.valueOf(error), taskId);
      }
    }) {
      @Override public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
      }
    });
  }

  public interface WebProcessListener {
    void onWebProcessSuccess(int taskId, Object object);

    void onWebProcessFailed(String message, int taskId);
  }
}
