/*
 * Sends a set of modules to the device on a background thread, bracketed by a start and an end
 * marker sent at address 23.
 */
package br.com.jalrolia.stx2436.fragments;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;

class SendDataTask
		extends AsyncTask<SparseArray, Integer, Boolean>
{
	final LoadDataModuleFragment fragment;

	SendDataTask(LoadDataModuleFragment fragment)
	{

		this.fragment = fragment;
	}

	@Override
	// Runs the task in the background
	protected Boolean doInBackground(SparseArray[] modules)
	{
		return sendModules(modules);
	}

	@Override
	// Called after the task has sent the modules
	protected void onPostExecute(Boolean aBoolean) {
		onSendResult(aBoolean);
	}

	@Override
	// Called before the task sends the modules
	protected void onPreExecute() {
		// Runs on the UI thread before the background work starts, swapping the main layout for
		// the back layout.
		this.fragment.mainLayout.setVisibility(View.GONE);
		this.fragment.backLayout.setVisibility(View.VISIBLE);
	}

	// Called with the result after the task
	protected void onSendResult(Boolean result)
	{
	}

	/**
	 * Only the first SparseArray argument is used. Order: marker {0,1} at 23, 700 ms pause, each
	 * module sent with its key as address and 100 ms between, then sendState(true), 700 ms, marker
	 * {0,2}. Twenty modules take about 3.4 s of sleeping; the result is always true.
	 */
	protected Boolean sendModules(SparseArray...	modules)
	{
		SparseArray moduleBlocks = modules[0];

		byte[] marker = new byte[2];
		marker[0] = 0;
		marker[1] = 1;
		this.fragment.moduleAddress = 23;

		this.fragment.sendBytes(marker, false);

		SystemClock.sleep(700L);
		for (int i = 0; i < moduleBlocks.size(); i++)
		{
			this.fragment.moduleAddress = moduleBlocks.keyAt(i);
			this.fragment.sendBytes((byte[]) moduleBlocks.valueAt(i), false);
			SystemClock.sleep(100L);
		}
		this.fragment.moduleAddress = 23;
		this.fragment.sendState(true);
		SystemClock.sleep(700L);
		marker[1] = 2;
		this.fragment.sendBytes(marker, false);

		return Boolean.valueOf(true);
	}
}
