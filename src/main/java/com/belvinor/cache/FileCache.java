/*
 * Keeps a per-app image cache folder and supplies the file names the app uses for its cached data.
 * The constructor picks the cache folder and stores it in a static field, so every FileCache
 * instance, and the static getFilePath, share the folder chosen by the most recent construction.
 * Separate static helpers build a timestamped photo location in the shared Pictures folder and
 * turn URLs into flat file names. The name methods either look up a string resource by name on
 * each call or return a fixed literal.
 */
package com.belvinor.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.belvinor.BelviNorApplication;
import com.belvinor.util.ALCUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileCache {

    /**
     * Static and set only by the constructor; until one FileCache is built it stays null, and File
     * then treats a child name as a path on its own.
     */
    private static File cacheDir;

    /**
     * External storage is used only when it reports mounted; otherwise the app's internal cache
     * folder is used, so the folder can differ between instances built at different times.
     */
    public FileCache(Context context) {
        // Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName() + "/igallery");
        else
            cacheDir = new File(context.getCacheDir(), "/igallery");
        // mkdirs creates any missing parent folders too, since the external path is several levels
        // deep.
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String fileName) {
        return new File(cacheDir, fileName);
    }

    /**
     * Returns a file Uri for a not-yet-created JPEG named from the current second, e.g.
     * 20240101_093005.jpg; two calls within the same second give the same name, and any exception
     * yields null.
     */
    public static Uri getGuestbookImageLocationPathUri() {
        Uri filePath = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
            File file = new File(FileCache.getDeviceGallaryDirectory(), timeStamp + ".jpg");
            filePath = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Uses the shared public Pictures folder rather than the cache folder; setWritable(true,
     * false) asks for write permission for every user, not just the owner.
     */
    @SuppressLint("NewApi")
    public static File getDeviceGallaryDirectory() {
        java.io.File mDeviceGalleryPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!mDeviceGalleryPath.exists()) {
            mDeviceGalleryPath.mkdir();
        }
        mDeviceGalleryPath.setWritable(true, false);
        return mDeviceGalleryPath;
    }

    /**
     * Resolves against the static cacheDir, so it depends on a FileCache having been constructed
     * first.
     */
    public static String getFilePath(String fileName) {
        File f = new File(cacheDir, fileName);
        return f.getAbsolutePath();
    }

    public static String createFileName(String url) {
        String fileName = "";
        if (url != null && url.length() > 0) {
            int pos = url.lastIndexOf("/") + 1;
            if (pos > -1) {
                fileName = url.substring(pos);
            }
        }
        return fileName;
    }

    public static String createRssFileName(String url) {
        String fileName = "";
        if (url != null && url.length() > 0) {
            int pos = url.indexOf("/") + 1;
            if (pos > -1) {
                fileName = url.substring(pos);
                if (fileName.length() > 0) {
                    fileName = fileName.replaceAll("/", "_");
                }
            }
        }
        return fileName;
    }

    /**
     * Deletes only the direct entries of the folder; listFiles returns null when the folder is
     * missing or unreadable, and delete on a non-empty subfolder fails without error.
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }

    /**
     * Each call resolves the resource id by its name through ALCUtils and reads the string from
     * the application context, so the name can change per build without code changes.
     */
    public static String EVENT_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_event"));
    }

    public static String INSTALLATION_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_installation"));
    }

    public static String MENU_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_menu"));
    }

    /**
     * The %s is a placeholder for String.format, e.g. category 12 gives "menucat12.json".
     */
    public static String SUB_MENU_JSON() {
        return "menucat%s.json";
    }

    public static String SUB_DIRECTORY_JSON() {
        return "directorycat%s.json";
    }

    public static String ABOUTUS_HTML() {
        return "aboutus.html";
    }

    public static String ABOUTUS_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_aboutus"));
    }

    public static String NOTIFICATION_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_notification"));
    }

    public static String RSS_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_rss"));
    }

    public static String LINKS_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_links"));
    }

    public static String PROMOTION_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_promotions"));
    }

    public static String BRANCHES_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_branches"));
    }

    public static String WPAPI_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_wpapis"));
    }

    public static String ARTICLE_XML() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "xml_articles"));
    }

    /**
     * Fixed literal names, unlike the resource-backed ones above, so these cannot be changed
     * through resources.
     */
    public static String GALLERY_JSON() {
        return "igallery.json";
    }

    public static String BANNERS_JSON() {
        return "banners.json";
    }

    public static String LOGIN_RESTID() {
        return "login_restId.txt";
    }

    public static String SHOPPING_BAG() {
        return "shopping_bag.json";
    }

    public static String ORDER_SETTINGS() {
        return "order_settings.json";
    }

    public static String PREVIEW_APPS() {
        return "preview_app.json";
    }

    public static String CACHE_THEME_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_theme"));
    }

    public static String CONTACTS_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_contact"));
    }

    public static String RADIO_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_radio"));
    }

    public static String GUESTBOOK_POSTS_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_gb_posts"));
    }

    public static String DIRECTORY_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_directory"));
    }

    public static String FREESTYLE_JSON() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "json_freestyle"));
    }

    public static String EBAY_REFINE_SER() {
        return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "ser_eBay_refine"));
    }

}
