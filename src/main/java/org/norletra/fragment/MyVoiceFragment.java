/*
 * Lists the .wav recordings found under a per-package folder on external storage. onCreate builds
 * that path; onCreateView binds the views, giving the adapter an empty voiceItems list, then
 * loadVoices shows a progress dialog and scans on a worker thread. The scan appends to voiceItems,
 * and a handler on the thread that created the fragment dismisses the dialog and then either
 * refreshes the list or shows the empty view. Tapping an entry plays it through the adapter, and
 * the floating button asks MainActivity to switch to the design screen.
 */
package org.norletra.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bianshengjjl.bbb.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.norletra.adapter.VoiceListAdapter;
import org.norletra.activitis.MainActivity;
import org.norletra.model.VoiceItem;

public class MyVoiceFragment extends Fragment implements View.OnClickListener{

	Toolbar toolbar;
	FloatingActionButton shuffleButton;
	ProgressDialog progressDialog;
	List<VoiceItem> voiceItems;
	VoiceListAdapter adapter;
	String recordDir;
	View emptyView;

	ListView listView;

	/**
	 * Created with no Looper argument, so it is bound to the thread that creates the fragment, and
	 * handleMessage runs there rather than on the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The scan can end after the view is gone; onDestroyView has then dismissed the dialog.
			if (getView() == null) {
				return;
			}
			progressDialog.dismiss();
			if (voiceItems.size() > 0) {
				// voiceItems is the list the adapter was built with, now filled by the scan.
				adapter.setVoices(voiceItems);
				adapter.notifyDataSetChanged();
			} else {
				listView.setEmptyView(emptyView);
			}
		}
	};

	private void loadVoices() {
		progressDialog =   ProgressDialog.show(getActivity(),"提示", "搜索声音文件中...");
		// Only one task is submitted; shutdown lets it finish and then lets the pool's threads
		// end.
		ExecutorService executor = Executors.newFixedThreadPool(3);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				scanDirectory(voiceItems, new File(recordDir));
				// Message 0 carries no data; the handler reads the shared voiceItems list.
				handler.sendEmptyMessage(0);
			}
		});
		executor.shutdown();
	}

	private void bindViews(View view){
		emptyView = view.findViewById(R.id.empty);
		listView = (ListView)view.findViewById(R.id.id_listview);
		toolbar = (Toolbar)view.findViewById(R.id.id_toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.myvoice));
		shuffleButton= (FloatingActionButton)view.findViewById(R.id.shuffle);
		shuffleButton.setOnClickListener(this);
		setHasOptionsMenu(true);
		voiceItems = new ArrayList<>();
		adapter = new VoiceListAdapter(getActivity(),voiceItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				adapter.playVoice(position);
			}
		});
	}

	// Collects .wav files into voiceItems as a side effect of the filter; the returned array is not used
	private void scanDirectory(final List<VoiceItem> items, File directory) {
		Log.e("filename",directory.getName());
		directory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				// These two names pass the filter but are never added, so they never appear in the
				// list.
				if (name.equalsIgnoreCase("input.wav") || name.equalsIgnoreCase("output.wav")) {
					return true;
				}

				// The suffix starts at the first dot, so "take.01.wav" gives ".01.wav" and is not
				// listed.
				int i = name.indexOf('.');
				if (i != -1) {
					String suffix = name.substring(i);
					if (suffix.equalsIgnoreCase(".wav")) {
						VoiceItem voiceItem = new VoiceItem();
						voiceItem.setPath(file.getAbsolutePath());
						voiceItem.setName(file.getName());
						voiceItems.add(voiceItem);
						return true;
					}
				} else{
					// Only directories whose names contain no dot are searched recursively.
					if (file.isDirectory()){
						scanDirectory(voiceItems,file);
					}
				}

				return false;
			}
		});
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.shuffle:

				// The cast requires this fragment to be hosted by MainActivity.
				MainActivity mainActivity = (MainActivity)getActivity();
				mainActivity.showDesignFragment();

				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For example, external storage root + "/" + package name + "/"; the scan starts here.
		recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getActivity().getPackageName() + "/";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View view = inflater.inflate(R.layout.fragment_myvoice, container, false);
		bindViews(view);
		loadVoices();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the dialog opened by loadVoices so it does not outlive the view; a later handler
		// message then returns early.
		progressDialog.dismiss();
	}
}
