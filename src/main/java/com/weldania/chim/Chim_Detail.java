/*
 * Shows one entry's number, verse and narration on a paper-textured screen, with the background
 * and asset chosen by the "iswts" intent extra. onCreate starts a background thread that reads the
 * asset and posts the split text to the handler, which fills the three text views; a read failure
 * posts message 1 for a toast. When window focus changes and no ad view has been loaded yet,
 * another thread checks connectivity and posts message 2, so the handler either loads an ad or
 * hides the ad slot. onDestroy releases the ad view if one was loaded.
 */
package com.weldania.chim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Chim_Detail extends Activity {

	private AdView av;
	/**
	 * Set in onCreate before any reader thread starts; it selects both the background drawable and
	 * the asset file name.
	 */
	boolean isWTS;
	/**
	 * Runs on the thread that created the activity, so worker threads hand their results here
	 * instead of touching views. Message codes: 0 carries text for the three views, 1 signals an
	 * I/O failure, 2 carries the network flag.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] sa;
			switch (msg.what) {
			case 0:
				// Expects three strings in order: entry number, verse, narration.
				sa = (String[]) msg.obj;
				TextView tv = (TextView) findViewById(R.id.tvchimno);
				tv.setText(sa[0]);
				TextView tv1 = (TextView) findViewById(R.id.tvpoem);
				tv1.setText(sa[1]);
				TextView tv2 = (TextView) findViewById(R.id.tvdetail);
				tv2.setText(sa[2]);
				break;
			case 1:
				Toast.makeText(getApplicationContext(), getString(R.string.cancel) + " reading fiel", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				boolean b = (Boolean) msg.obj;
				if (b) {
					// Assigning av here is what stops later focus changes from re-checking the
					// network; when offline it stays null, so the next focus change tries again.
					av = (AdView) findViewById(R.id.gads);

					// Initiate a generic request to load it with an ad
					AdRequest req = new AdRequest();
					av.loadAd(req);
				} else {
					findViewById(R.id.gads).setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Splits text by newlines: the first line goes to the number view, the next four lines are
	 * joined with blank lines into the verse view, and the rest goes to the narration view.
	 * Expects at least five newline-terminated lines.
	 */
	private void resolveTextCK(StringBuffer sb) {
		String s = sb.toString();
		int idx = s.indexOf("\n");
		String s1 = s.substring(0, idx);
		TextView tv = (TextView) findViewById(R.id.tvchimno);
		tv.setText(s1);
		s = s.substring(idx + 1);
		idx = s.indexOf("\n");
		s1 = s.substring(0, idx);
		s = s.substring(idx + 1);
		idx = s.indexOf("\n");
		s1 += "\n\n" + s.substring(0, idx);
		s = s.substring(idx + 1);
		idx = s.indexOf("\n");
		s1 += "\n\n" + s.substring(0, idx);
		s = s.substring(idx + 1);
		idx = s.indexOf("\n");
		TextView tv1 = (TextView) findViewById(R.id.tvpoem);
		s1 += "\n\n" + s.substring(0, idx);
		tv1.setText(s1);
		s = s.substring(idx + 1);
		TextView tv2 = (TextView) findViewById(R.id.tvdetail);
		tv2.setText(s);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chim_detail);

		Intent it = getIntent();
		isWTS = it.getBooleanExtra("iswts", false);
		String sno = it.getStringExtra("chimno");
		RelativeLayout chim = (RelativeLayout) findViewById(R.id.chim);
		if (isWTS)
			chim.setBackgroundResource(R.drawable.wts_paper);
		else
			chim.setBackgroundResource(R.drawable.ck_paper);
		readFile_chim(sno);

		ImageView exit = (ImageView) findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onDestroy() {
		if (av != null)
			av.destroy();
		super.onDestroy();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Counts a connection that is still being set up as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Scans a combined asset, skipping its first line, for a trimmed line equal to chimno, then
	 * collects the following lines up to a line exactly "zz". With no match the loop stops at end
	 * of file and the buffer stays empty.
	 */
	private void readFileCK(final String chimno) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				String fn = "wts100chim.txt";
				try {
					if (!isWTS)
						fn = "ck96chim.txt";
					InputStreamReader isr = new InputStreamReader(getApplicationContext().getAssets().open(fn));
					BufferedReader br = new BufferedReader(isr);
					String s = br.readLine();
					boolean flag = false;
					do {
						s = br.readLine();
						if (null == s)
							break;
						s = s.trim();
						if (s.equals(chimno)) {
							s = br.readLine();
							while (null != s) {
								if (!s.equals("zz")) {
									sb.append(s);
									sb.append("\n");
									s = br.readLine();
								} else {
									flag = true;
									break;
								}
							}
						}
						if (flag)
							break;
					} while (true);
					br.close();
					Message m = handler.obtainMessage();
					m.what = 0;
					m.obj = sb;
					handler.sendMessage(m);
				} catch (IOException e) {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void readFile_chim(final String chimno) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				String fn = chimno;
				// Entries of the other set are stored under a "c" prefix: number 12 reads asset
				// c12.txt here, otherwise 12.txt.
				if (!isWTS) {
					fn = "c" + fn;
				}
				try {
					InputStreamReader isr = new InputStreamReader(getApplicationContext().getAssets().open(fn + ".txt"));
					BufferedReader br = new BufferedReader(isr);
					String s = "";
					int counter = 0;
					String[] sa = { "", "", "" }; // chim no, song, narration
					do {
						s = br.readLine();
						if (null == s)
							break;
						s = s.trim();
						if (0 == counter)
							sa[0] = s;
						else if (counter > 0 && counter < 4)
							sa[1] += s + "\n\n";
						else if (4 == counter)
							sa[1] += s;
						else
							sa[2] += s + "\n";
						counter++;
					} while (true);
					br.close();
					Message m = handler.obtainMessage();
					m.what = 0;
					m.obj = sa;
					handler.sendMessage(m);
				} catch (IOException e) {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	@Override
	public void onWindowFocusChanged(boolean isFocus) {
		// Focus changes repeat during the activity's life; the null check stops new ad loads once
		// av is set.
		if (null == av) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean b = isNetworkAvailable();
					Message m = new Message();
					m.what = 2;
					m.obj = b;
					handler.sendMessage(m);
				}
			}).start();
		}
	}

}
