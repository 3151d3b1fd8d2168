/*
 * Reads and writes the app's cached data as files in the app's private internal storage, reached
 * through the application context. Text responses go in through cacheJSONResponseAsFile and come
 * back through getCacheJSONResponseFileAsString, which hands the read to a background AsyncTask
 * and blocks until it finishes. The favourites list is kept as one Java-serialized list, rebuilt
 * by reading, changing and rewriting the whole file. Almost every I/O failure is swallowed and
 * reported through a null, false or empty return value instead of an exception.
 */
package com.belvinor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.belvinor.BelviNorApplication;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.util.ALCUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Utility class that facilitates File I/O.
 */
public class FileLoader {
    private final static String LOGID = "FileLoader";
    private final static boolean DEBUG = false;

    /**
     * Ignores null and swallows close errors, so finally blocks can close streams that were
     * already closed or never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * Save the JSON formatted response on the file system, for later querying.
     *
     * @param file JSON formatted response.
     */
    public static void cacheJSONResponseAsFile(String file, String fileName) {
        // The text is encoded with the platform default charset; any I/O failure leaves the call
        // silently without a file.
        FileOutputStream fos = null;
        try {
            fos = getFileOutputStream(fileName);
            fos.write(file.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * The two promotion files named by resource strings, matched case-insensitively, are opened in
     * append mode so new records add to old ones; every other name is opened with MODE_PRIVATE,
     * which replaces earlier contents.
     */
    public static FileOutputStream getFileOutputStream(String fileName) throws FileNotFoundException, IOException {
        if (fileName.equalsIgnoreCase(BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "redeemed_promotions"))) ||
                fileName.equalsIgnoreCase(BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "shared_promotions")))) {
            return BelviNorApplication.getAppContext().openFileOutput(fileName, Context.MODE_APPEND);
        } else {
            return BelviNorApplication.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
        }
    }

    /**
     * execute starts FileReadTask and get() blocks the calling thread until its background read
     * ends; the result is null when the file is missing, unreadable or the wait is interrupted.
     */
    public static String getCacheJSONResponseFileAsString(String fileName) {
        String result = null;
        try {
            FileReadTask readTask = new FileReadTask();
            result = readTask.execute(fileName).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static FileInputStream getFileInputStream(String fileName) throws FileNotFoundException, IOException {
        return BelviNorApplication.getAppContext().openFileInput(fileName);
    }

    /**
     * Store an image to the file system for later use.
     *
     * @param bitmap
     */
    public static void storeImage(Bitmap bitmap, File pictureFile) {

        // A null file logs a message and stores nothing.
        if (pictureFile == null) {
            Log.d(LOGID, "Error creating media file, check storage permissions: ");
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality value 90 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(LOGID, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(LOGID, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Return the file:// path for the provided filename.
     *
     * @param fileName
     * @return
     */
    public static String getFilePath(String fileName) {
        // Builds the path without checking that the file exists.
        return "file://" + BelviNorApplication.getAppContext()
                .getFileStreamPath(fileName).getAbsolutePath();
    }

    /**
     * Check to determin if file is available.
     *
     * @param fileName
     * @return
     */
    public static boolean isFileAvailable(String fileName) {
        // Availability means the file can be opened for reading; the stream is closed at once and
        // any open failure gives false.
        try {
            FileInputStream fileIn = BelviNorApplication.getAppContext().openFileInput(fileName);
            fileIn.close();
            return true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Convert InputStream to a single string value.
     *
     * @param is
     * @return
     */
    public static String convertInputStreamToString(InputStream is) {

        String sResult = null;

        ByteArrayOutputStream inputFileBytes = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(inputFileBytes);
        int ch;

        try {
            // Copies one byte at a time until read returns -1, then decodes all bytes with the
            // platform default charset; the input stream is closed on success, and an IOException
            // returns null.
            while ((ch = is.read()) != -1) {
                dataOut.write(ch);
            }

            dataOut.close();
            byte[] bInFileData = inputFileBytes.toByteArray();
            inputFileBytes.close();
            is.close();
            sResult = new String(bInFileData, 0, bInFileData.length);
        } catch (IOException e) {
        }
        return sResult;
    }

    public static boolean deleteCacheJSONFile(String fileName) {
        return BelviNorApplication.getAppContext().deleteFile(fileName);
    }

    /**
     * Deletes every internal file whose name starts with the given prefix, e.g. "menucat" removes
     * both "menucat3.json" and "menucat12.json".
     */
    public static void deleteCacheJSONHasFileNameStr(String fileNameStr) {
        String[] fileList = BelviNorApplication.getAppContext().fileList();

        if (fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].startsWith(fileNameStr)) {
                    deleteCacheJSONFile(fileList[i]);
                }
            }
        }
    }

    /**
     * Removes every file in private internal storage, including favorites.json and the appended
     * promotion files, not only JSON caches.
     */
    public static void clearJSONFileCache() {
        // Clear all previously cached files on the internal file system.
        String[] fileList = BelviNorApplication.getAppContext().fileList();
        if (fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                deleteCacheJSONFile(fileList[i]);
            }
        }
    }

    /**
     * Read-modify-write of the whole list: the item is appended without any duplicate check, and
     * the returned size does not reflect whether the save succeeded.
     */
    public int addToFavorites(SubMenu mSubMenu) {
        ArrayList<MultiTierMenu> subMenuList = getFavorites();
        subMenuList.add(mSubMenu);
        saveToFavorites(subMenuList);
        return subMenuList.size();
    }

    public static boolean saveToFavorites(ArrayList<MultiTierMenu> mSubMenuList) {
        boolean isSuccess = false;
        FileOutputStream fos = null;
        try {
            // Despite the .json name the file holds a Java object stream, so every list element
            // must be Serializable; a NotSerializableException is an IOException and yields false.
            fos = BelviNorApplication.getAppContext().openFileOutput("favorites.json", Context.MODE_PRIVATE);
            ObjectOutput out = new ObjectOutputStream(fos);
            out.writeObject(mSubMenuList);
            out.close();
            isSuccess = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            closeQuietly(fos);
        }
        return isSuccess;
    }

    /**
     * Missing, unreadable or incompatible data all give an empty list, so callers cannot tell "no
     * favourites" from a read failure.
     */
    public static ArrayList<MultiTierMenu> getFavorites() {
        ArrayList<MultiTierMenu> mSubMenuList = new ArrayList<MultiTierMenu>();
        FileInputStream fis = null;
        try {
            fis = BelviNorApplication.getAppContext().openFileInput("favorites.json");
            ObjectInputStream in = new ObjectInputStream(fis);
            mSubMenuList = (ArrayList<MultiTierMenu>) in.readObject();
            in.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        } finally {
            closeQuietly(fis);
        }
        return mSubMenuList;
    }

    public static int getFavoritesCount() {
        return getFavorites().size();
    }

    public static boolean isMenuInFavorites(String menuID) {
        ArrayList<MultiTierMenu> mSubMenuList = getFavorites();
        for (int i = 0; i < mSubMenuList.size(); i++) {
            // Each stored element must be a SubMenu for this cast to succeed; ids are compared
            // ignoring case.
            if (((SubMenu) mSubMenuList.get(i)).getMenuID().equalsIgnoreCase(menuID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the whole internal file named by the first parameter into a string on a background
     * thread; the result is picked up by the blocking get() in getCacheJSONResponseFileAsString.
     */
    private static class FileReadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String sResult = null;
            FileInputStream fileIn = null;
            try {
                fileIn = BelviNorApplication.getAppContext().openFileInput(params[0]);
                ByteArrayOutputStream inputFileBytes = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(inputFileBytes);
                int ch;

                while ((ch = fileIn.read()) != -1) {
                    dataOut.write(ch);
                }

                dataOut.close();
                byte[] bInFileData = inputFileBytes.toByteArray();
                inputFileBytes.close();
                fileIn.close();
                sResult = new String(bInFileData, 0, bInFileData.length);
            } catch (FileNotFoundException e) {
                // A missing file is logged and the task returns null.
                ALCUtils.debugLog(LOGID, "File Not Exits in Cache, Creating it");
            } catch (IOException e) {
                ALCUtils.debugLog(LOGID, "IOException");
            } finally {
                closeQuietly(fileIn);
            }
            return sResult;
        }

        /**
         * Adds nothing to the default behaviour; callers receive the result through get(), not
         * through this callback.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
