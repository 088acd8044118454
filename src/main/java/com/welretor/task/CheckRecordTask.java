package com.welretor.task;

import android.os.AsyncTask;

import com.welretor.dao.CheckRecord;
import com.welretor.util.RecordDownloader;

import java.util.List;

/**
 * Downloads one page of check records, all of them or those of one location, and stores them
 * locally; the caller reads them back from the local store when onSuccess arrives.
 */
public class CheckRecordTask extends AsyncTask<Void, Void, Void> {

    /**
     * Every request asks for 10 records per page.
     */
    private static final int PAGE_SIZE = 10;

    private int page;
    /**
     * 0 means no location filter.
     */
    private long locationId = 0;
    private CheckRecordCallback callback;

    public CheckRecordTask(int page, long locationId, CheckRecordCallback callback) {
        this.page = page;
        this.locationId = locationId;
        this.callback = callback;
    }

    /**
     * Leaves locationId at 0, so records of all locations are fetched.
     */
    public CheckRecordTask(int page, CheckRecordCallback callback) {
        this.page = page;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // RecordDownloader saves the records before it calls back.
        RecordDownloader.getCheckRecords(locationId, page, PAGE_SIZE, new RecordDownloader.CheckRecordCallback() {
            @Override
            public void onSuccess(List<CheckRecord> records) {
                // The downloaded list is dropped here; the caller reads the stored records.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (callback != null) {
                    // Status code and message are dropped; the caller only learns that it failed.
                    callback.onError();
                }
            }
        });
        return null;
    }

    public interface CheckRecordCallback {
        public void onSuccess();

        public void onError();
    }
}
