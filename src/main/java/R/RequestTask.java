/*
 * Background work item with two modes chosen by kind: 0 logs in through ApiClient and stores the
 * session, and any other value fetches an item image from disk or the server. The constructor
 * fields are reinterpreted per mode. For login, target is the client, and key and text are the
 * name and password. For images, target is a Context, key is the item id, text is the base URL and
 * callback is the ImageView. Login outcomes go back through postResult or postError, and a loaded
 * image goes through a UiTask posted to the main thread.
 */
package R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.ui.listeners.LoginResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class RequestTask implements Runnable {
    public final Object target;
    public final int kind;
    public final String key;
    public final String text;
    public final Object callback;

    public RequestTask(Object target, String key, String text, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.key = key;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                String username = key;
                String password = text;
                LoginResultCallback callback = (LoginResultCallback) this.callback;
                ApiClient client = (ApiClient) target;
                try {
                    JSONObject response = client.request("POST", "/mobile/login",
                            new JSONObject().put("name", username).put("password", password), null);
                    // A missing status reads as -1 and is reported with errorMessage's generic
                    // text.
                    int status = response.optInt("0", -1);
                    if (status != 0) {
                        client.postError(callback, ApiClient.errorMessage(status));
                    } else {
                        PlayerProfile user = PlayerProfile.from(response);
                        client.token = user.token;
                        client.user = user;
                        ((SharedPreferences) client.prefs).edit().putString("token", (String) client.token)
                                .putString("username", username).apply();
                        client.postResult(callback, user);
                    }
                } catch (Exception ex) {
                    // Network, HTTP-body and JSON failures all end up here with one fixed message.
                    Log.w("Api", "login failed", ex);
                    client.postError(callback, "לא ניתן להתחבר לשרת");
                }
                return;
            }
            default: {
                String baseUrl = text;
                Context context = (Context) target;
                String itemId = key;
                // The disk copy is tried first; a missing file or one that fails to decode falls
                // through to a download.
                File cachedFile = ImageCache.getImageFile(context, itemId);
                Bitmap bitmap = cachedFile.isFile() ? BitmapFactory.decodeFile(cachedFile.getAbsolutePath()) : null;
                if (bitmap == null) {
                    try {
                        // For example, item "42" fetches the base URL followed by
                        // "/mobile/item-image/v2/42.png".
                        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/mobile/item-image/v2/" + itemId + ".png").openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(15000);
                        try {
                            // Only status 200 writes a file; any other code leaves bitmap null.
                            if (connection.getResponseCode() == 200) {
                                File target = ImageCache.getImageFile(context, itemId);
                                // The download is written to a .tmp file and then renamed, so a
                                // partial download is never left at the final path that the disk
                                // check reads.
                                File temp = new File(target.getAbsolutePath() + ".tmp");
                                try (InputStream input = connection.getInputStream();
                                     FileOutputStream output = new FileOutputStream(temp)) {
                                    byte[] buffer = new byte[8192];
                                    int read;
                                    while ((read = input.read(buffer)) > 0) {
                                        output.write(buffer, 0, read);
                                    }
                                }
                                // If the rename fails, the bitmap is decoded from the temp file.
                                // The image still shows, but the final path still lacks it, so it
                                // is downloaded again next time.
                                bitmap = temp.renameTo(target) ? BitmapFactory.decodeFile(target.getAbsolutePath()) : BitmapFactory.decodeFile(temp.getAbsolutePath());
                            }
                        } finally {
                            connection.disconnect();
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Any failure leaves bitmap null, so nothing is cached or posted and the view
                // keeps its current image.
                if (bitmap != null) {
                    ImageCache.memoryCache.put(itemId, bitmap);
                    // The item id travels as the expected tag, which lets UiTask skip a view that
                    // has since been reused for another item.
                    ImageCache.mainHandler.post(new UiTask(itemId, callback, bitmap, 0));
                }
                return;
            }
        }
    }
}
