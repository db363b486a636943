// Stand-in for pax.bat.common.helper.UIHelper (the maker's common library, not served).
package pax.bat.common.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

public class UIHelper {

  public Snackbar createSnackbar(View view, float textSize, String message) {
    Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
    TextView text = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    return snackbar;
  }

  public Toast createToast(Context context, float textSize, String message) {
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    TextView text = new TextView(context);
    text.setText(message);
    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    toast.setView(text);
    return toast;
  }

  public void launchFragment(FragmentManager manager, int containerId, Fragment fragment, String tag,
      boolean addToBackStack, boolean replace) {
    FragmentTransaction transaction = manager.beginTransaction();
    if (replace) {
      transaction.replace(containerId, fragment, tag);
    } else {
      transaction.add(containerId, fragment, tag);
    }
    if (addToBackStack) {
      transaction.addToBackStack(tag);
    }
    transaction.commit();
  }

  /** Pops the whole back stack once the pending transactions run, not at once. */
  public void removeAllFragments(FragmentManager manager) {
    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  /** Shows the placeholder, then the image from url, or the error drawable. */
  public void loadImageAsync(Context context, String url, final ImageView imageView, int placeholderRes,
      final int errorRes) {
    imageView.setImageResource(placeholderRes);
    if (TextUtils.isEmpty(url)) {
      imageView.setImageResource(errorRes);
      return;
    }
    final RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
    queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
      @Override public void onResponse(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        queue.stop();
      }
    }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        imageView.setImageResource(errorRes);
        queue.stop();
      }
    }));
  }
}
