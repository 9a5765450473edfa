/*
 * Downloads a ticket PDF from a given URL into a Dhaulagiri folder on external storage, then
 * offers to open it in a PDF viewer. The constructor starts the work at once: initDownload derives
 * the file name and, if storage is mounted, runs the inner AsyncTask. That task shows a
 * non-cancelable progress dialog, streams the HTTP response to the file in the background, and
 * reports the outcome on the UI thread, where outputFile left null means failure.
 */
package com.velvilix.roadwaystravel.utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
    private static final String TAG = "Download Task";
    private AlertDialog progressDialog;
    private String downloadFileName;
    private String downloadUrl;
    private Context context;

    String URL = "https://www.w3.org/WAI/ER/tests/xhtml/testfiles/resources/pdf/dummy.pdf";

    public DownloadTask(Context context, String downloadUrl) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        initDownload();
    }

    /**
     * The name comes from the text after the last slash, so the URL must contain one; for example
     * .../ticket/TK123 becomes Ticket TK123.pdf. Writing and opening the file both use this same
     * name.
     */
    private void initDownload() {
        int slashPosition = downloadUrl.lastIndexOf('/');
        String ticketNo = downloadUrl.substring(slashPosition);
        ticketNo = ticketNo.substring(1);
        downloadFileName = "Ticket " + ticketNo + ".pdf";
        Log.e(TAG, downloadFileName);
        // When external storage is not mounted, nothing is downloaded and the user only sees an
        // error box.
        if (isSDCardPresent()) {
            new DownloadingTask().execute();
        } else {
            AppUtils.showErrorTitleBox(context, "You don't have an external storage in this device. Please add a SD card.");
        }
    }

    private class DownloadingTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
         * UI thread, so no locking is needed.
         */
        File downloadFolder = null;
        File outputFile = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.progressDialog(context, "Downloading Ticket PDF...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (outputFile != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("Successful!");
                alertDialog.setMessage("Ticket PDF Downloaded Successfully.");
                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setPositiveButton("Show Ticket", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilds the path used in doInBackground; the folder and name must match
                        // for the viewer to find the file.
                        File ticketFile = new File(Environment.getExternalStorageDirectory() + "/Dhaulagiri/" + downloadFileName);
                        Uri ticketUri;
                        // From Android N a file URI may not be shared with another app, so a
                        // FileProvider content URI is used instead. Its authority must match a
                        // provider declared for this package.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ticketUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", ticketFile);
                        } else {
                            ticketUri = Uri.fromFile(ticketFile);
                        }

                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setDataAndType(ticketUri, "application/pdf");
                        // Lets the viewer app read the content URI without holding a storage
                        // permission itself.
                        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            context.startActivity(target);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialog.show();
            } else {
                AppUtils.showErrorTitleBox(context, "Error while downloading PDF file. Please try again later");
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(downloadUrl);//Create Download URl
                HttpURLConnection c = (HttpURLConnection) url.openConnection();//Open Url Connection
                c.setRequestMethod("GET");
                c.setRequestProperty("Content-Type", "application/json");
                c.setRequestProperty("user", "mobile");
                c.setRequestProperty("Authorization", "");
                c.connect();//connect the URL Connection

                downloadFolder = new File(Environment.getExternalStorageDirectory() + "/Dhaulagiri");
                // mkdir creates only this one level beneath the external storage root.
                if (!downloadFolder.exists()) {
                    downloadFolder.mkdir();
                    Log.e(TAG, "Directory Created.");
                }
                outputFile = new File(downloadFolder, downloadFileName);//Create Output file in Main File

                //Create New File if not present
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    Log.e(TAG, "File Created");
                }

                //Streams are closed and the connection let go whether or not the task completes
                try (FileOutputStream fos = new FileOutputStream(outputFile);//Get OutputStream for NewFile Location
                     InputStream is = c.getInputStream()) {//Get InputStream for connection

                    byte[] buffer = new byte[1024];//Read buffer
                    int len1 = 0;//init length
                    // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                    // stream.
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);//Write new file
                    }
                } finally {
                    c.disconnect();
                }
            } catch (Exception e) {
                //Read exception if something went wrong
                e.printStackTrace();
                // onPostExecute checks only this null; a partly written file may stay on disk.
                outputFile = null;
                Log.e(TAG, "Download Error Exception " + e.getMessage());
            }
            return null;
        }
    }

    private boolean isSDCardPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
