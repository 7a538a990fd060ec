/*
 * Lists the files and folders in one directory: the "rootpath" extra, or else the parent of the
 * app's files directory. Tapping a folder opens another instance of this activity on that folder.
 * Tapping a file hands it to a viewer app through a content URI. Long-pressing a file stores its
 * row in longp and shows the DGCOPY dialog; confirming starts copyThread, which copies the file
 * into a "yt" folder on external storage. The copy thread posts byte counts to handler, which
 * moves and then closes the progress dialog pd on the main thread.
 */
package cn.soltetro.pad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class FileManagerActivity extends BaseSecondFragmentActivity {

    /**
     * DGCOPY is a dialog id for showDialog/onCreateDialog, while COPYLEN and COPYEND are
     * Message.what codes for handler; the two sets of ids are separate, so DGCOPY and COPYLEN can
     * share the value 1.
     */
    private final static int DGCOPY = 1;
    private final static int COPYLEN = 1;
    private final static int COPYEND = 2;

    private String rootpath = null;
    /**
     * Holds one map per directory entry, with keys APath, name, length and time. Its order is the
     * ListView's row order, so the click handlers look rows up by position.
     */
    private ArrayList<TreeMap<String, String>> data = new ArrayList<TreeMap<String, String>>();
    /**
     * Set when a copy is confirmed, then used by handler and by the failure paths of copyFile.
     */
    private ProgressDialog pd = null;
    /**
     * Row index of the long-pressed file, or -1 when none is pending; the copy confirmation reads
     * it and resets it.
     */
    private int longp = -1;
    /**
     * Created with the activity on the main thread, so handleMessage may touch pd. For COPYLEN,
     * arg1 is the number of bytes copied so far and becomes the progress; COPYEND closes the
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
				case COPYLEN:
					pd.setProgress(msg.arg1);
					break;
				case COPYEND:
					pd.dismiss();
					break;
				default:
					
            }
        }
    };

	/**
	 * showDialog keeps the dialog built for an id and reuses it on later calls. The Yes handler
	 * therefore reads longp at click time rather than capturing a row, so a reused dialog still
	 * copies the row pressed last. No dialog is built while longp is negative.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        super.onCreateDialog(id);
        switch (id) {
	        case DGCOPY:
	            if (longp >= 0) {
	                dialog = new AlertDialog.Builder(this).setMessage("Copy this file")
	                        .setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int whichButton) {
	                                TreeMap<String, String> node = data.get(longp);
	                                longp = -1;
	                                File file = new File(node.get("APath"));
	                                pd = new ProgressDialog(FileManagerActivity.this);
	                                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	                                // The maximum is the file size in bytes, the same unit as the
	                                // running count clen sent in COPYLEN.
	                                pd.setMax((int)file.length());
	                                pd.setCancelable(true);
	                                pd.show();
	                                // The copy runs off the main thread; pd is shown first so
	                                // progress messages have a dialog to update.
	                                copyThread ct = new copyThread();
	                                ct.file = file;
	                                ct.start();
	                            } })
	                            .setNegativeButton(R.string.Warn_No1, new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int whichButton) {
	                                	
	                                } }).create();
	            }
	            
	            break;
        }
        return dialog;
    }
    /**
     * file must be assigned before start(), because run() copies whatever the field holds.
     */
    private class copyThread extends Thread {
    	public File file;
    	public void run() {
    		CommUtils.setThreadPriorityNormal();
    		super.run();
    		copyFile(file);
    	}
    }
    /**
     * Copies into <external storage>/yt/<same name>, replacing any existing file. It reads in
     * 1024-byte chunks and posts the running total after each write. If every read fills the
     * buffer, a 2500-byte file posts COPYLEN with 1024, 2048 and 2500, then COPYEND. Returns true
     * on success; on an IOException it dismisses pd, logs the error and returns false.
     */
    private boolean copyFile(File file) {

    	File dfile = new File(Environment.getExternalStorageDirectory().getPath() + "/yt/" + file.getName());
		if (dfile.exists()) {
			dfile.delete();
		}
		// Creates the yt folder if it is missing, since opening the output stream needs its parent
		// to exist.
		dfile.getParentFile().mkdirs();
		
    	// Both streams are closed on every path, failures included.
    	try (FileInputStream fi = new FileInputStream(file);
    			FileOutputStream fo = new FileOutputStream(dfile)) {
			byte[] buffer = new byte[1024];
			int len = 0;
			int clen = 0;
			// The inner catch covers read and write errors; the outer catch covers failures to
			// open either stream.
			try {
				while ((len = fi.read(buffer)) >= 0) {
					fo.write(buffer, 0, len);
					clen += len;
					handler.sendMessage(handler.obtainMessage(COPYLEN, clen, 0));
				}
				handler.sendMessage(handler.obtainMessage(COPYEND, 0, 0));
				return true;
			} catch (IOException e) {
				pd.dismiss();
				LogUtils.PST(e);
			}
		} catch (IOException e) {
			pd.dismiss();
			LogUtils.PST(e);
		} 
    	return false;
    }
    
    /**
     * A folder opens a new FileManagerActivity rooted there, and a file opens in a viewer. An
     * entry that is neither, for example one removed since the list was built, is ignored.
     */
    private AdapterView.OnItemClickListener ols = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TreeMap<String, String> node = data.get(position);
            File file = new File(node.get("APath"));
            if (file.isDirectory()) {
                Intent intent = new Intent(FileManagerActivity.this, FileManagerActivity.class);
                intent.putExtra("rootpath", node.get("APath"));
                startActivity(intent);
            } else if (file.isFile()) {
            	Intent intent = new Intent();
            	// The new-task flag lets the viewer start in its own task instead of this one.
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	intent.setAction(android.content.Intent.ACTION_VIEW);
            	String type = FileUtils.getMIMEType(file);
            	// The MIME type comes from FileUtils so the system can choose an app that views
            	// this kind of file. The app's FileProvider gives that app a content address with
            	// read access; a raw file address would point it at a private file it cannot read.
            	intent.setDataAndType(FileProvider.getUriForFile(FileManagerActivity.this, getPackageName() + ".files", file), type);
            	// Grants the receiving app read access to this one content URI only.
            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	startActivity(intent);
            }
        }
    };

    /**
     * Only files arm the copy dialog; a long press on a folder is still consumed but does nothing.
     */
    private AdapterView.OnItemLongClickListener lols = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            TreeMap<String, String> node = data.get(position);
            File file = new File(node.get("APath"));
            if (file.isFile()) {
            	longp = position;
            	showDialog(DGCOPY);
            }
            // Returning true consumes the long press, so no click (opening the file) follows it.
            return true;
        }
    };
    /**
     * Builds the list once, in the order listFiles returns (unsorted). If rootpath names a file,
     * no list is built and no content view is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            rootpath = bd.getString("rootpath");
        }
        if (rootpath == null)
            rootpath = this.getFilesDir().getParent();
        File file = new File(rootpath);
        if (!file.isFile()) {
            File[] flist = file.listFiles();
            int len = flist.length;
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < len; i++) {
                TreeMap<String, String> node = new TreeMap<String, String>();
                node.put("APath", flist[i].getAbsolutePath());
                node.put("name", flist[i].getName());
                if (flist[i].isFile())
                    node.put("length", "" + String.valueOf(flist[i].length()));
                else
                    node.put("length", "path");
                node.put("time", sf.format(new Date(flist[i].lastModified())));
                data.add(node);
            }

            // Binds the keys name, length and time to the three text views in each
            // R.layout.filemanager row.
            SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.filemanager,
                    new String[] { "name", "length", "time" }, new int[] { R.id.fmname,
                        R.id.fmlength, R.id.fmtime });
            ListView ls = new ListView(this);
            ls.setAdapter(adapter);
            ls.setOnItemClickListener(ols);
            ls.setOnItemLongClickListener(lols);
            ls.setBackgroundColor(Color.BLACK);

            this.setContentView(ls);
        }
    }

}
