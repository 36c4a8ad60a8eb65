/*
 * Keeps the app's local web content in step with a remote release. On launch it reads a descriptor
 * URL from preferences and downloads the JSON descriptor; if the descriptor's version string
 * differs from the stored one, a worker thread rebuilds the www folder before the splash screen
 * opens. The worker seeds www and content from bundled assets and unpacks an object archive into
 * local_cache once. It then copies www to www_temp, fetches and SHA-1-checks the manifest named by
 * the descriptor's object key, and places each listed object at its path inside www_temp.
 * DownloadFileAsync finishes by renaming www_temp over www and saving the new version. getData
 * must run first because it fills the appVersionApiCall, manifestSHA1 and appHashStr fields that
 * later steps read, and each AsyncTask is waited on with get(), so the steps run one after
 * another.
 */
package at.dalmetix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import at.dalmetix.gui.splash.SplashActivity_;
import at.eldanex.R;

import info.guardianproject.netcipher.NetCipher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class codePush extends Activity {

    /**
     * Descriptor URL read from the "app_hash_url" preference; an empty value marks a first run,
     * and otherwise it is the address passed to getData.
     */
    public String appHashURL;
    /**
     * Version last installed, read from the "app_version" preference; onCreate stores "-1" there
     * on a first run, and it is compared with appVersionApiCall.
     */
    private String appVersion;
    /**
     * The "version" value from the descriptor's Data object; it is written to preferences only
     * after the folder swap in DownloadFileAsync.onPostExecute succeeds.
     */
    private String appVersionApiCall;

    /**
     * The "app_hash" value from the descriptor; downloadZip puts it as a path segment into the
     * archive URL.
     */
    String appHashStr;

    /**
     * The "object_key" value from the descriptor; it both locates the manifest object and is the
     * lowercase hex SHA-1 that the downloaded manifest must match in getManifest.
     */
    private String manifestSHA1;
    private int progressStatus = 0;
    /**
     * Status string returned by getResult; readManifest resets it to "" and sets "DONE", and
     * DownloadFileAsync.onPostExecute also sets "DONE" after a complete swap.
     */
    private String result = "false";
    private int i = 0;
    /**
     * Set by getFileFromSHA1 to the cache path of the object it handled most recently.
     */
    File localCacheFile;

    /**
     * Path of the downloaded descriptor; getDataFromUrl assigns it on the background thread, and
     * getData reads it after get() has returned.
     */
    private String jsonFile;
    private String isManifest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_push);
        isManifest = "YES";

        // "MyPreferences" holds every flag this activity keeps between launches: app_hash_url,
        // app_version, isCopied and localFile.
        SharedPreferences sp = getSharedPreferences("MyPreferences",
                Context.MODE_PRIVATE);
        appHashURL = sp.getString("app_hash_url", "");
        sp.getString("app_id", "");
        appVersion = sp.getString("app_version", "");


        // Checking  if application is first time run (app_hash_url is empty)
        if (!appHashURL.equals("")) {


            // Created before the branches so that each one can dismiss it, though it is shown only
            // when the versions differ.
            final ProgressDialog pd = new ProgressDialog(this);

            // getData returns "ok" only when the descriptor was downloaded and all three Data
            // fields were parsed; any other result skips the update and goes straight to the
            // splash screen.
            if (getData(appHashURL).equals("ok")){
                Log.d("LMCFD", "Compare AppV" +appVersion+" AppVApi "+ appVersionApiCall+" APP HASHHH " + appHashURL);
                // compareVersions is plain string equality, not an ordering, so "1.10" against
                // "1.9" counts as notEqual, and so does a server version older than the installed
                // one.
                if (compareVersions(appVersion, appVersionApiCall).equals("notEqual")) {
                    Log.d("LMCFD ", "NOT--EQUAL");
                    // ===== Show loading animation ===== //

                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.setTitle("Please wait");
                    pd.setMessage("Updating app data... (<1min)");
                    pd.setIndeterminate(false);
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();

                    // The update runs on its own Thread; the get() calls on AsyncTasks inside it
                    // block this thread, not the main one.
                    progressStatus = 0;
                    new Thread(new Runnable() {
                        public void run() {

                            Log.d("LMCFD ","NOT EQUAL");

                            // copyFileToLocal skips a target that already exists with non-zero
                            // length, so the bundled assets are copied only when no local copy is
                            // there yet.
                            copyFileToLocal("www");
                            copyFileToLocal("content");

                            SharedPreferences sp = getSharedPreferences("MyPreferences",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("isCopied", "true");
                            editor.commit();
                            // unzipContents sets "localFile" to "true" only after the whole
                            // archive has been extracted; from then on, updates skip downloadZip
                            // and rely on the per-object downloads in readManifest and
                            // DownloadFileAsync.
                            String isCopiedLocalSH = sp.getString("localFile", "");
                            if (!isCopiedLocalSH.equals("true")) {
                                File localFile = null;
                                String downloadedZipFilePath = null;
                                try {
                                    // downloadZip catches every exception itself and returns "" on
                                    // failure, so the empty check below is what skips unpacking
                                    // after a failed download.
                                    downloadedZipFilePath = downloadZip(appHashStr);
                                } catch (IOException e) {
                                    Log.d("LMCFD ", "IOException downloadedZipFilePath " + e);
                                }

                                if (!downloadedZipFilePath.equals("")) {
                                    localFile = new File(downloadedZipFilePath);
                                    Log.d("LMCFD ", "downloadedZipFilePath " + downloadedZipFilePath);
                                    Log.d("LMCFD ", "localFile " + localFile);
                                    try {
                                        unzipContents(localFile);
                                        Log.d("LMCFD ", "unziped");
                                    } catch (IOException e) {
                                        Log.d("LMCFD ", "unziped IOException " + e);
                                    }

                                }
                            }
                            String www = "/data/data/" + getApplicationContext().getPackageName() + "/www";
                            String www_temp = "/data/data/" + getApplicationContext().getPackageName() + "/www_temp";
                            File wwwFile = new File(www);
                            File wwwTempFile = new File(www_temp);
                            try {
                                // Files already in a www_temp left by an earlier run are
                                // overwritten where names match, but extra files are not removed.
                                copy(wwwFile, wwwTempFile);
                            } catch (IOException e) {

                            }


                            // getManifest returns "DONE" only when the manifest downloaded, its
                            // hash matched and readManifest reported "DONE"; the swap and version
                            // write themselves happen in DownloadFileAsync.onPostExecute, so both
                            // outcomes simply continue to the splash screen.
                            String isDone = getManifest(manifestSHA1);
                            if (isDone.equals("DONE")) {
                                Log.d("LMCFD ", "isDone " + isDone);
                                goToSplashScreen();
                                pd.dismiss();

                            } else {

                                Log.d("LMCFD ", "ELSEEE  " + isDone);

                                goToSplashScreen();
                                pd.dismiss();

                            }

                        }
                    }).start();
                } else {
                    // ===== Stop animation  if Equal===== //
                    Log.d("LMCFD ", "EQUAL");
                    goToSplashScreen();
                    pd.dismiss();

                }

            }else {
                goToSplashScreen();
                pd.dismiss();
            }

        } else {

            // On a first run the stored version becomes "-1", so the next launch with a URL
            // compares the server version against "-1".
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("app_version", "-1");
            editor.commit();

            goToSplashScreen();
        }
    }

    // ===== Getter for result ===== //

    public String getResult() {
        // Returns the shared status field that readManifest and DownloadFileAsync set.
        return result;
    }

    // ===== Download app info and read version, manifest key and app hash ====== //

    public String getData(String url) {


        // Runs getDataFromUrl and blocks until it has written the descriptor to jsonFile, then
        // memory-maps that file, decodes it with the default charset (UTF-8 on Android) and parses
        // the Data object into three fields.
        String jsonStr;
        JSONObject jsonObj = null;
        String result = "";
        Log.d("LMCFD", "url is 2 " + url);
        String urlString = url;
        Log.d("LMCFD", "urlString is " + urlString);
        String getResult = null;
        try {
            // get() returns doInBackground's value, which is "true" only when the whole response
            // body was written to disk.
            getResult = new getDataFromUrl().execute(urlString).get();
            Log.d("LMCFD", "getResult " + getResult);
        }catch (InterruptedException | ExecutionException e){}

        if (getResult.equals("true")) {
            Log.d("LMCF", "jsonFilejsonFile" + jsonFile);
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(jsonFile);
            } catch (FileNotFoundException e1) {

            }
            try {
                jsonStr = null;
                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb;
                try {
                    // Maps the full file length read-only, so the decoded string covers the whole
                    // descriptor in a single pass.
                    bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    jsonStr = Charset.defaultCharset().decode(bb).toString();
                } catch (Exception e1) {

                    e1.printStackTrace();
                }
            } finally {
                try {
                    stream.close();
                } catch (IOException e1) {

                }
            }
            try {
                jsonObj = new JSONObject(jsonStr);
            } catch (JSONException e1) {
            }
            if (jsonObj != null) {
                try {
                    // The expected shape is {"Data":{"version":..., "object_key":...,
                    // "app_hash":...}}; a missing key throws JSONException and result stays "",
                    // although the fields assigned before the missing key keep their new values,
                    // e.g. a descriptor without app_hash still sets appVersionApiCall and
                    // manifestSHA1.
                    JSONObject data = jsonObj.getJSONObject("Data");
                    appVersionApiCall = data.getString("version");


                    manifestSHA1 = data.getString("object_key");
                    appHashStr = data.getString("app_hash");
                    Log.d("LMCFD", "manifestSHA1 " + manifestSHA1);
                    Log.d("LMCFD", "appVersionApiCallLM " + appVersionApiCall);
                    Log.d("LMCFD", "appVersionLM  " + appVersion);
                    Log.d("LMCFD", "appHashStr  " + appHashStr);
                    // "ok" is the only success value that onCreate checks for.
                    result = "ok";
                } catch (JSONException e1) {
                }

            }
        }

        return result;
    }

    private void copyFileToLocal(String fileName) {

        String localFileFullPath = "/data/data/" + getApplicationContext().getPackageName() + "/" + fileName;

        /* CHECK IS FILE ALREADY EXISTS */

        File localFile = new File(localFileFullPath);
        // An existing non-empty target stops the copy, so a www already swapped in by an earlier
        // update is not replaced by the bundled assets.
        if (localFile.exists() && localFile.length() != 0) {
            Log.d("NEWTAG", "File is exist!!! " + fileName);

        } else {
            copyFileOrDir(fileName); // copy all files in assets folder in my project
        }
    }

    /**
     * AssetManager.list returns an empty array for a plain file, so zero entries is treated as a
     * file to copy; otherwise the directory is created and each child is handled recursively as
     * path + "/" + name, e.g. "www" leads to "www/index.html".
     */
    private void copyFileOrDir(String path) {

        AssetManager assetManager = getApplicationContext().getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(path);
            if (assets.length == 0) {
                copyAssetsFile(path);
            } else {
                String fullPath = "/data/data/" + getApplicationContext().getPackageName() + "/" + path;
                File dir = new File(fullPath);
                // mkdir creates only one level; this works because the recursion creates each
                // parent before its children.
                if (!dir.exists())
                    dir.mkdir();
                for (int i = 0; i < assets.length; ++i) {
                    copyFileOrDir(path + "/" + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    private void copyAssetsFile(String filename) {
        AssetManager assetManager = getApplicationContext().getAssets();

        InputStream in = null;
        OutputStream out = null;
        // Copies one asset byte for byte in 1 KB chunks to the same relative path under the data
        // directory; any exception is only logged, which can leave a partial file.
        try {
            in = assetManager.open(filename);
            String newFileName = "/data/data/" + getApplicationContext().getPackageName() + "/" + filename;
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }


    /**
     * Returns "notEqual" or "equal" by exact string comparison and, as a side effect on
     * inequality, creates the local_cache folder that the object downloads write into; e.g. "2"
     * against "10" gives notEqual.
     */
    private String compareVersions(String appVersion, String appVersionApiCall) {
        boolean created;
        String result;
        // ===== COMPARE APP VERSION ===== //
        if (!appVersionApiCall.equals(appVersion)) {
            // ===== if not equal create folder ===== //
            String localCacheFolderFullPath = "/data/data/" + getApplicationContext().getPackageName() + "/local_cache";
            File localFile = new File(localCacheFolderFullPath);
            if (!localFile.exists()) {
                created = localFile.mkdir();
            } else {
                Log.d("LocalFile", "LocalFile file is exist " + localCacheFolderFullPath);
            }
            result = "notEqual";
        } else {
            result = "equal";
            Log.d("Version", "Is equal!");
        }
        return result;
    }


    private String getFileFromSHA1(String fileSHA1, String jsonFilePath) {
        String getResult;
        String filePathUrl;
        String localFilePath;
        String localFilePathFull;
        File fileDir;
        String folderName;
        String fileName;
        String result = "";
        // ===== GEt name of folder ===== //
        folderName = fileSHA1.substring(0, 2);
        // ===== Get file name ===== //
        fileName = fileSHA1.substring(2);

        // ===== Assemble file url  ===== //
        filePathUrl = "http://cdn.objectstore.example/objects/" + folderName + "/" + fileName;


        // ===== Assemble local cache path  ===== //
        localFilePath = "/data/data/" + getApplicationContext().getPackageName() + "/local_cache/" + folderName;
        // ===== Create folder for document ===== //
        fileDir = new File(localFilePath);
        if (!fileDir.exists()) {
            boolean created = fileDir.mkdir();
        }
        // Local file path
        localFilePathFull = "/data/data/" + getApplicationContext().getPackageName() + "/local_cache/" + folderName + "/" + fileName;

        // Updates the shared field as well as serving as this call's local target.
        localCacheFile = new File(localFilePathFull);
        // ===== Check if file exist ===== //
        if (!localCacheFile.exists()) {
            // ===== Download object file ===== //
            getResult = null;
            try {
                // DownloadManifest reads only param[0] and param[1], so the SHA-1 and manifest
                // path passed here play no part in the download.
                getResult = new DownloadManifest().execute(filePathUrl, localFilePathFull, fileSHA1, jsonFilePath).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // ===== Copy file after downloading==== //
            if (getResult.equals("true")) {
                Log.d("LMLMLMLM", "1");
                compareFileSHA1andjsonSHA1(localCacheFile, fileSHA1, jsonFilePath);
                result = "compare";
                Log.d("LMLMLMLM", "2");
            }
        } else {
            result = "exist";
            Log.d("LocalFile ", "File is exist! " + localCacheFile.toString());
        }
        return result;
    }


    private String getManifest(String fileSHA1) {

        // Uses the same key split as getFileFromSHA1 to build the URL, but saves the manifest at
        // the app root as manifest_new.json and downloads it afresh each time instead of reusing
        // the cache; the local_cache/<xx> folder is still created.
        String getResult;
        String filePathUrl;
        String localFilePath;
        String localFilePathFull;
        File fileDir;
        String folderName;
        String fileName;
        String result = "";
        // ===== GEt name of folder ===== //
        folderName = fileSHA1.substring(0, 2);
        // ===== Get file name ===== //
        fileName = fileSHA1.substring(2);

        // ===== Assemble file url  ===== //
        filePathUrl = "http://cdn.objectstore.example/objects/" + folderName + "/" + fileName;
        Log.d("MANIFET FILE ", filePathUrl);


        // ===== Assemble local cache path  ===== //
        localFilePath = "/data/data/" + getApplicationContext().getPackageName() + "/local_cache/" + folderName;
        // ===== Create folder for document ===== //
        fileDir = new File(localFilePath);
        if (!fileDir.exists()) {
            boolean created = fileDir.mkdir();
        }
        // Local manifest path
        localFilePathFull = "/data/data/" + getApplicationContext().getPackageName() + "/manifest_new.json";

        File localCacheFileManifest = new File(localFilePathFull);
        // ===== Download manifest file ===== //
        getResult = null;
        try {
            getResult = new DownloadManifest().execute(filePathUrl, localFilePathFull , fileSHA1).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // ===== Verify and read manifest after downloading==== //
        if (getResult.equals("true")) {
            Log.d("LMLMLMLM", "1");
            try {
                byte[] byteArray = createSha1(localCacheFileManifest);
                String stringSHA1 = byteArrayToHexString(byteArray);
                Log.d("LocalFiles ", "StringSHA!manifestSHA1 = " + stringSHA1);
                Log.d("LocalFiles ", "fileSHA1!manifestSHA1 = " + manifestSHA1);
                // byteArrayToHexString yields 40 lowercase hex characters, so the descriptor's
                // object_key must be in that exact form to match; on a mismatch the manifest is
                // deleted and result stays "".
                if (!stringSHA1.equals(manifestSHA1)) {
                    localCacheFileManifest.delete();
                } else {
                    // readManifest's "DONE" becomes this method's result, which onCreate checks.
                    result = readManifest(localCacheFileManifest);

                }
                Log.d("LMLMLMLM", "2");
            } catch (Exception e) {
            }

        }
        return result;

    }

    /**
     * Reads a whole asset into a buffer sized by available() with a single read and decodes it as
     * UTF-8; it returns null on IOException.
     */
    public String loadJSONFromAsset(String filePathJson) {
        String json = null;
        try {
            InputStream is = getAssets().open(filePathJson);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * On a hash mismatch the file is deleted so that it counts as missing and is downloaded again,
     * because both download paths fetch only absent files; on a match the file is placed into
     * www_temp. Exceptions are printed and leave the file as it is.
     */
    private void compareFileSHA1andjsonSHA1(File downloadedFile, String manifestFilesSHA1, String jsonFilePath) {
        String stringSHA1;
        try {
            byte[] byteArray = createSha1(downloadedFile);
            stringSHA1 = byteArrayToHexString(byteArray);
            Log.d("LocalFiles ", "StringSHA! = " + stringSHA1);
            Log.d("LocalFiles ", "fileSHA1! = " + manifestFilesSHA1 );
            if (!stringSHA1.equals(manifestFilesSHA1)){
                downloadedFile.delete();
            }else {
                copyFileToTemp(downloadedFile,jsonFilePath );
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void copyFileToTemp(File downloadedFile, String jsonFilePath) throws IOException {
        String localCacheFolderDir;
        File localCacheFileFullPath;
        String localCacheFileFullString;
        String downloadedFileTargetStr;
        File downloadedFileTarget;
        // Splits the manifest path into name and folder, e.g. "/css/app.css" gives jsonFileName
        // "app.css" and localCacheFolderDir "/css/".
        String[] jsonFilePathArray = jsonFilePath.split("/");
        String jsonFileName = jsonFilePathArray[jsonFilePathArray.length - 1];
        localCacheFolderDir = jsonFilePath.substring(0, jsonFilePath.length() - jsonFileName.length());

        // Check if directory exist
        downloadedFileTargetStr = "/data/data/" + getApplicationContext().getPackageName() + "/www_temp/"
                + localCacheFolderDir;
        downloadedFileTarget = new File(downloadedFileTargetStr);
        File wwwTempDir = new File("/data/data/" + getApplicationContext().getPackageName() + "/www_temp");
        // Canonical resolution catches ".." segments, so a manifest path such as "/../x/a.js" that
        // resolves outside www_temp is skipped.
        if (!isInsideDirectory(wwwTempDir, downloadedFileTarget)) {
            return;
        }

        Log.d("LocalFiles", "COPYFILE  "+ downloadedFileTarget.toString());

        if (!downloadedFileTarget.exists()) {
            boolean created = downloadedFileTarget.mkdirs();
        } else {
            Log.d("LocalFiles", "DIR EXIST DIRSSS " + downloadedFileTarget.toString());
        }
        // The file path is joined without a separator, so manifest paths need a leading slash:
        // "css/app.css" produces ".../www_tempcss/app.css", which fails the containment check
        // below and is skipped.
        localCacheFileFullString = "/data/data/" + getApplicationContext().getPackageName() + "/www_temp"
                + localCacheFolderDir + jsonFileName;
        localCacheFileFullPath = new File(localCacheFileFullString);
        if (!isInsideDirectory(wwwTempDir, localCacheFileFullPath)) {
            return;
        }
        Log.d("LocalFiles", "jsonFileName ->" + jsonFileName);
        Log.d("LocalFiles", "copy -------  ->" + downloadedFile);
        Log.d("LocalFiles", "tooooo -----  ->" + localCacheFileFullString);
        // Copy local file to temp directory
        copy(downloadedFile, localCacheFileFullPath);
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links; the separator suffix stops
     * a sibling such as www_temp2 from passing as inside www_temp.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    private boolean renameFolders(File folderOldName, File folderNewName) {
        // File.renameTo reports failure through its return value rather than by throwing, and the
        // swap steps depend on that boolean.
        return folderOldName.renameTo(folderNewName);
    }

    /**
     * Deletes children depth-first and returns only the result of deleting the directory itself,
     * which is false when any child is left behind or when the directory does not exist.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return (directory.delete());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public byte[] createSha1(File file) throws Exception {
        // Streams the file through SHA-1 in 8 KB chunks and returns the 20-byte digest; reads of
        // zero bytes are skipped and -1 ends the loop.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        InputStream fis = new FileInputStream(file);
        int n = 0;

        byte[] buffer = new byte[8192];
        while (n != -1) {
            n = fis.read(buffer);
            if (n > 0) {
                digest.update(buffer, 0, n);
            }
        }
        fis.close();
        return digest.digest();
    }

    public static String byteArrayToHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, giving
            // zero padding: byte 0x0A becomes 266, "10a", then "0a"; byte -1 becomes 511, "1ff",
            // then "ff".
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    private String readManifest(File manifestFile) throws IOException,
            JSONException {
        // Expects {"files":[{"path":..., "object_key":...}, ...]}. Each entry whose cache path
        // stays inside local_cache is fetched through getFileFromSHA1 and also queued as a job;
        // DownloadFileAsync then processes the whole queue, and the method returns "DONE" only if
        // that task did.
        String filePathUrl;
        String localFilePath;
        String localFilePathFull;
        File fileDir;
        String folderName;
        String fileName;
        JSONObject jsonObj = new JSONObject();
        JSONArray data = new JSONArray();
        // Resets the shared status field, so a failed run leaves it as "".
        result = "";

        String jsonStr;
        FileInputStream stream = new FileInputStream(manifestFile);

        try {
            jsonStr = null;
            FileChannel fc = stream.getChannel();
            MappedByteBuffer bb = null;
            try {
                bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jsonStr = Charset.defaultCharset().decode(bb).toString();
            } catch (Exception e) {

                e.printStackTrace();
            }
        } finally {
            stream.close();

        }
        // getJSONArray throws when "files" is missing, and the JSONException reaches getManifest,
        // which leaves its result "".
        jsonObj = new JSONObject(jsonStr);
        data = jsonObj.getJSONArray("files");

        JSONArray obj = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject c = data.getJSONObject(i);
            String path = c.getString("path");
            String object_key = c.getString("object_key");
            File localCacheDir = new File("/data/data/" + getApplicationContext().getPackageName() + "/local_cache");
            // A key like "../../x" would place the object outside local_cache, so such entries are
            // neither fetched nor queued.
            if (!isInsideDirectory(localCacheDir, new File(localCacheDir,
                    object_key.substring(0, 2) + "/" + object_key.substring(2)))) {
                continue;
            }
            getFileFromSHA1(object_key, path);


            folderName = object_key.substring(0, 2);

            fileName = object_key.substring(2);

            filePathUrl = "http://cdn.objectstore.example/objects/" + folderName + "/" + fileName;
            localFilePath = "/data/data/" + getApplicationContext().getPackageName() + "/local_cache/" + folderName;

            fileDir = new File(localFilePath);
            if (!fileDir.exists()) {
                boolean created = fileDir.mkdir();
            }
            // Local file path
            localFilePathFull = "/data/data/" + getApplicationContext().getPackageName() + "/local_cache/" + folderName + "/" + fileName;

            File localCacheFile = new File(localFilePathFull);
            // Each job carries the URL, cache path, expected SHA-1 and target path that
            // DownloadFileAsync reads back by these keys.
            JSONObject child = new JSONObject();
            child.put("filePathUrl", filePathUrl);
            child.put("localFilePathFull", localFilePathFull);
            child.put("fileSHA1", object_key);
            child.put("jsonFilePath", path);
            obj.put(child);
        }
        Log.d("readManifest", "JSON  " + obj);
        String getR = "";
        try {
            // get() returns "DONE" only when every job ran without an exception; an empty files
            // array yields "" and so never produces "DONE" here.
            getR = new DownloadFileAsync().execute(obj).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if (getR.equals("DONE")) {
            Log.d("LMCFD", "DONE  ");

            result = "DONE";

        }
        Log.d("LMCFD ", "RESULT IS DONEEE   " );

        return result;
    }


    /**
     * Processes the job list on the background thread one entry at a time, then on the main thread
     * swaps www_temp in for www and records the new version.
     */
    class DownloadFileAsync extends AsyncTask<JSONArray, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(JSONArray... param) {

            int count;
            String isDownload = "";
            Log.d("DownloadFileAsync", "LENGH1T reading manifest ___ " + param[0].length());
            Log.d("DownloadFileAsync", "PARAM reading manifest ___ " + param[0]);
            // isDownload is reset to "false" for each entry and set to "DONE" after it; any
            // exception returns "false" at once and leaves the remaining entries unprocessed.
            for (int i = 0; i < param[0].length(); i++) {
                isDownload = "false";
                try {

                    JSONObject obj = param[0].getJSONObject(i);
                    String urlSTR = obj.getString("filePathUrl");
                    String localFilePathFullLM = obj.getString("localFilePathFull");
                    String fileSHA1LM = obj.getString("fileSHA1");
                    String jsonFilePathLM = obj.getString("jsonFilePath");

                    // ===== Check if local file exist ===== //
                    File fileLocalCache = new File(localFilePathFullLM);

                    // Only missing objects are downloaded; present ones are re-verified and
                    // copied, including those getFileFromSHA1 fetched moments earlier.
                    if (!fileLocalCache.exists()) {
                        // ===== Download file if isn't exists ===== //
                        URL url = new URL(urlSTR);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        // getting file length
                        int lengthOfFile = connection.getContentLength();
                        Log.d("LMCFD", "downloadDestString - " + localFilePathFullLM);

                        // Input stream to read file - with 8k buffer
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        // Output stream to write file
                        OutputStream output = new FileOutputStream(localFilePathFullLM);
                        byte data[] = new byte[1024];
                        long total = 0;

                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // getContentLength returns -1 when the size is unknown, giving
                            // negative percentages; they are only logged by onProgressUpdate.
                            publishProgress("" + (int) ((total * 100) / lengthOfFile));
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        File file = new File(localFilePathFullLM);
                        // A hash mismatch deletes the file but does not throw, so the entry still
                        // counts toward "DONE".
                        compareFileSHA1andjsonSHA1(file, fileSHA1LM, jsonFilePathLM);

                    } else {
                        Log.d("LMCFD", "fileLocalCache copyyy fromm  - " + fileLocalCache.toString() + " tooo --- DM " + jsonFilePathLM);
                        compareFileSHA1andjsonSHA1(fileLocalCache, fileSHA1LM, jsonFilePathLM);

                    }
                    isDownload = "DONE";

                } catch (Exception e) {
                    return "false";
                }
            }
            return isDownload;
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("DownloadFileAsync", " onProgressUpdate");
        }

        @Override
        protected void onPostExecute(String isDownload) {
            Log.d("DownloadFileAsync", " ---  onPostExecute --- " + isDownload);
            Log.d("LMCFD", " ---  isDownload --- " + isDownload);

            File oldName = new File("/data/data/" + getApplicationContext().getPackageName() + "/www");
            File newName = new File("/data/data/" + getApplicationContext().getPackageName() + "/www_old");
            // The && short-circuits, so nothing is renamed when the task returned "false"; an
            // empty job list returns "", which passes the check, so the swap and version write run
            // even though readManifest does not report "DONE".
            boolean isFileRenamed = !isDownload.equals("false") && renameFolders(oldName, newName);
            if (isFileRenamed) {
                Log.d("Rename File", "File was renamed! " + oldName + "TO " + newName);

                // Each swap step runs only if the previous one succeeded: www to www_old, www_temp
                // to www, delete www_old, then rename the manifest and save the version.
                File oldNameTemp = new File("/data/data/" + getApplicationContext().getPackageName() + "/www_temp");
                File newNameTemp = new File("/data/data/" + getApplicationContext().getPackageName() + "/www");
                boolean isFileRenamed1 = renameFolders(oldNameTemp, newNameTemp);
                if (isFileRenamed1) {
                    Log.d("Rename File", "File was renamed! " + oldNameTemp + "TO " + newNameTemp);
                    File deleteFile = new File("/data/data/" + getApplicationContext().getPackageName() + "/www_old");
                    boolean isFolderDeleted = deleteDirectory(deleteFile);
                    if (isFolderDeleted) {
                        File newManifest = new File("/data/data/" + getApplicationContext().getPackageName() + "/manifest_new.json");
                        File oldManifest = new File("/data/data/" + getApplicationContext().getPackageName() + "/manifest_old.json");
                        // The manifest rename outcome is only logged and does not gate the version
                        // write.
                        boolean isFileRenamed2 = renameFolders(newManifest, oldManifest);
                        if (isFileRenamed2) {
                            Log.d("LMCFD", "Renamed !" + newManifest.toString() + "to " + oldManifest.toString());
                        }
                        Log.d("LMCFD", "Folder was deleted!" + deleteFile.toString());
                        Log.d("LMCF", "Change app version to " + appVersionApiCall);
                        SharedPreferences sp = getSharedPreferences("MyPreferences",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Storing the server version makes the next launch compare equal and skip
                        // the update.
                        editor.putString("app_version", appVersionApiCall);
                        editor.commit();

                        Log.d("LMCFD ", "stopWaitingAnimation" + isDownload);
                        result = "DONE";

                    }
                }
            }

        }

    }

    class DownloadManifest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {

            int count;
            URL url;
            String localFilePath;
            String isDownload = "false";

            // Downloads param[0] to the path in param[1] and returns "true" only after the whole
            // body was written and both streams closed; any exception is swallowed and "false" is
            // returned.
            try {
                url = new URL(param[0]);
                localFilePath = new String(param[1]);

                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();
                Log.d("DownloadManifest ", "downloadDestString - " + localFilePath);
                // Input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                OutputStream output = new FileOutputStream(localFilePath);
                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                isDownload = "true";
                return isDownload;
            } catch (Exception e) {
            }

            return isDownload;
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("DownloadManifest", " onProgressUpdate");
        }

        @Override
        protected void onPostExecute(String isDownload) {
            Log.d("DownloadManifest", " --- onPostExecute --- " + isDownload);
        }

    }

    // ===== PASS IT TO SEPARATED THREAD ===== //

    class getDataFromUrl extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            Log.d("LMCFD", "onPreExecute ");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {

            Log.d("LMCFD", "1 ");
            int count;
            URL url;
            // Downloads the descriptor to api_call.json and returns "true" only when the full body
            // was written; exceptions are logged and return "false".
            String isDownload = "false";
            try {
                url = new URL(param[0]);
                String urlStr = url.toString();
                Log.d("LMCFD ", "url lm " + urlStr);
                // The first five characters choose the connection type: "https" goes through
                // NetCipher.getHttpsURLConnection, anything else, e.g. "http:", through
                // url.openConnection.
                String protocol = urlStr.substring(0, 5);


                URLConnection connection;
                if (protocol.equals("https")) {
                    Log.d("LMCFD ", "Protocol is --s--- " + protocol);
                    connection = NetCipher.getHttpsURLConnection(url);
                } else {
                    Log.d("LMCFD ", "Protocol is ---- " + protocol);
                    connection = url.openConnection();
                }
                // That connection is used only to connect and read the length; the body is read
                // through url.openStream(), which opens a separate connection with the URL's
                // default handler.
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                // Input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                Log.d("LMCFD", "3");
                // Assigned here on the background thread and read by getData once get() has
                // returned.
                jsonFile = "/data/data/" + getApplicationContext().getPackageName() + "/api_call.json";
                Log.d("LMCFD", "jsonFile "+ jsonFile );
                // Output stream to write file
                OutputStream output = new FileOutputStream(jsonFile);
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                Log.d("LMCFD", "4");

                output.flush();
                output.close();
                input.close();

                isDownload = "true";

            } catch (Exception e) {
                Log.d("LMCFD", "6" + e);

            }
            return isDownload;
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("LMCFD", "7" + progress);
        }

        @Override
        protected void onPostExecute(String isDownload) {
            Log.d("LMCFD", "8" + isDownload);

        }

    }

    private String downloadZip(String appHash) throws IOException{

        // Fetches objects.zip for the given app hash into local_cache.zip in the data directory
        // and returns that path; any exception, including one from URL or stream setup, returns
        // "".
        Log.d("LMCFD ", "downloadZip");
        int count;
        String localCacheFolderFullPathZip = null;
        String objectsUrl;
        objectsUrl = "http://cdn.objectstore.example/objects_zips/" + appHash + "/objects.zip";
        Log.d("LMCFD ", "objectsUrl " + objectsUrl);

        URL url;
        try {
            localCacheFolderFullPathZip = "/data/data/" + getApplicationContext().getPackageName() +
                    "/local_cache.zip";
            url = new URL(objectsUrl);


            URLConnection connection = url.openConnection();
            connection.connect();
            int lengthOfFile = connection.getContentLength();
            Log.d("ANDRO_ASYNC", "Lenght of file: " + lengthOfFile);

            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(localCacheFolderFullPathZip);

            byte data[] = new byte[1024];
            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            Log.d("LMCFD ", "localFile " + localCacheFolderFullPathZip);

            return localCacheFolderFullPathZip;

        } catch (Exception e) {
        }

        return "";
    }


    private void unzipContents(File zipFile) throws IOException {
        Log.d("LMCFD ", "unzipContents zip file + " + zipFile);
        boolean created;
        // Entries are extracted under local_cache/, and the "localFile" preference is set only
        // after the loop finishes, so an exception partway through leaves the flag unset and the
        // archive is fetched again next time.
        String localCacheFolderFullPath = "/data/data/" + getApplicationContext().getPackageName() + "/local_cache/";
        File localFile = new File(localCacheFolderFullPath);
        if (!localFile.exists()) {
            created = localFile.mkdir();
        }
        String localCacheCanonicalPath = localFile.getCanonicalPath() + File.separator;
        ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry ze = null;

        while ((ze = zipStream.getNextEntry()) != null) {
            Log.d(getClass().getName(), "Unzipping " + ze.getName());

            // Skip entries that would be written outside the cache folder
            if (!new File(localCacheFolderFullPath + ze.getName()).getCanonicalPath().startsWith(localCacheCanonicalPath)) {
                zipStream.closeEntry();
                continue;
            }

            // mkdir creates a single level, and a file entry is written with FileOutputStream,
            // which does not create parents, so extraction depends on directory entries preceding
            // their contents.
            if (ze.isDirectory()) {
                File subDir = new File(localCacheFolderFullPath + ze.getName());
                Log.d("LMCFD ", "(ze.isDirectory()  " + ze.getName());
                created = subDir.mkdir();
            } else {
                BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(
                        localCacheFolderFullPath + ze.getName()));

                byte[] buffer = new byte[1024];
                int count = -1;
                while ((count = zipStream.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                // closeEntry moves the stream to the next entry once the current entry's bytes are
                // written.
                zipStream.closeEntry();
                fout.close();
            }
        }
        zipStream.close();
        SharedPreferences sp = getSharedPreferences("MyPreferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Marks the archive as extracted, so onCreate skips downloadZip on later updates.
        editor.putString("localFile", "true");
        editor.commit();

    }

    // ===== go to splash screen ===== //
    protected void goToSplashScreen() {
        // Starts the splash activity and finishes this one; overridePendingTransition(0, 0) turns
        // off the transition animation.
        startActivity(new Intent(codePush.this, SplashActivity_.class));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Dispatches on the source type, so copying a tree recurses through copyDirectory and
     * copyFile.
     */
    public void copy(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            copyDirectory(sourceLocation, targetLocation);

        } else {
            copyFile(sourceLocation, targetLocation);

        }
    }

    private void copyDirectory(File source, File target) throws IOException {
        // mkdir creates one level, which works because copy visits a parent directory before its
        // children.
        if (!target.exists()) {
            target.mkdir();
        }

        for (String f : source.list()) {
            copy(new File(source, f), new File(target, f));
        }
    }

    /**
     * try-with-resources closes both streams even on failure; the target is truncated and
     * rewritten in 1 KB chunks.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void copyFile(File source, File target) throws IOException {
        try (
                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(target)
        ) {
            byte[] buf = new byte[1024];
            int length;
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
        }
    }

}
