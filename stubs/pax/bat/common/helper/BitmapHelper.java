// Stand-in for pax.bat.common.helper.BitmapHelper (the maker's common library, not served).
package pax.bat.common.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapHelper {

  private static final int MAX_SIDE = 1024;

  public byte[] fullyReadFileToBytes(File file) throws IOException {
    byte[] bytes = new byte[(int) file.length()];
    try (InputStream in = new FileInputStream(file)) {
      int read = 0;
      while (read < bytes.length) {
        int n = in.read(bytes, read, bytes.length - read);
        if (n < 0) {
          throw new IOException("Unexpected end of " + file);
        }
        read += n;
      }
    }
    return bytes;
  }

  /** Writes a scaled-down JPEG copy of the image into the app's own storage; returns its path. */
  public String compressImage(Context context, String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    options.inSampleSize = 1;
    while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
      options.inSampleSize *= 2;
    }
    options.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    try {
      File out = File.createTempFile("img", ".jpg", context.getFilesDir());
      try (OutputStream stream = new FileOutputStream(out)) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
      }
      return out.getAbsolutePath();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public Bitmap grabImage(String path) {
    return BitmapFactory.decodeFile(path);
  }
}
