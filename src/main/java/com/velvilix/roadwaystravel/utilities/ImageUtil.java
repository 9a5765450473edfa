/*
 * Shows a remote image in an ImageView through a small file cache under the app's data directory.
 * showNetworkImage first tries loadImageFromStorage with a key from getCacheString. On a miss it
 * loads the URL with Picasso, and a successful load saves the shown bitmap under the same key for
 * next time.
 */
package com.velvilix.roadwaystravel.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velvilix.roadwaystravel.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    /**
     * A null URL does nothing. For the network path the context must be an Activity; otherwise the
     * cast fails and the exception is only logged.
     */
    public static void showNetworkImage(Context context, String imageUrl, ImageView imageView) {
        if (imageUrl != null) {
            try {
                Bitmap bitmap = loadImageFromStorage(context, imageUrl);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    getImageFromNetwork((Activity) context, imageUrl, imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Bitmap loadImageFromStorage(Context context, String imageUrl) {
        try {
            if (context != null && imageUrl != null) {
                String cacheString = getCacheString(imageUrl);
                String path = "/data/user/0/" + context.getPackageName() + "/images";
                // The PNG sits inside a directory of the same name, path/KEY.png/KEY.png. mkdirs
                // creates that directory here, and saveToInternalStorage relies on this because it
                // does not create it.
                File directory = new File(path, cacheString + ".png");
                File file = new File(directory, cacheString + ".png");

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // A missing file raises FileNotFoundException, which becomes null so the caller
                // falls back to the network.
                FileInputStream fis = new FileInputStream(file);
                return BitmapFactory.decodeStream(fis);
            } else return null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private static void getImageFromNetwork(Activity activity, String imageUrl, ImageView imageView) {
        Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.placeholder)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Reads the bitmap back from the ImageView after Picasso fills it, which
                        // requires its drawable to be a BitmapDrawable.
                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        if (bitmap != null)
                            saveToInternalStorage(activity, bitmap, imageUrl);
                    }

                    @Override
                    public void onError(Exception e) {
                        System.out.println("fail");
                    }
                });
        Picasso.get().load(imageUrl).into(imageView);
    }

    private static void saveToInternalStorage(Activity activity, Bitmap bitmapImage, String imageUrl) {
        if (activity != null) {
            String cacheString = getCacheString(imageUrl);
            String path = "/data/user/0/" + activity.getPackageName() + "/images";
            File mypath = new File(path, cacheString + ".png");

            File file = new File(mypath, cacheString + ".png");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getCacheString(String imageUrl) {
        return imageUrl.replaceFirst(".*/([^/]+)/[^/]*$", "$1") + imageUrl.replaceFirst(".*/([^/?#]+?)(\\.[^./?#]*)?([?#].*)?$", "$1");
    }
}
