/*
 * Electric meter record list on top of BaseMeterRecordFragment, driven by ElectricRecordEvent.
 * When a page has loaded it posts event 9121 to itself, and onEvent then shows the records on the
 * main thread; event 9119 updates one record.
 */
package com.welretor.fragment;

import com.welretor.event.ElectricRecordEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ElecRecordFragment extends BaseMeterRecordFragment {

    @Override
    protected void onPageLoaded() {
        // Posting instead of calling showRecords directly routes the work through EventBus to the
        // main thread, and it reaches onEvent only while registerEvents has this fragment
        // registered.
        EventBus.getDefault().post(new ElectricRecordEvent(9121));
    }

    @Override
    protected void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void registerEvents() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ElectricRecordEvent event) {
        switch (event.getEventType()) {
            case 9121:
                showRecords();
                break;

            case 9119:
                updateRecord(event.getRecord());
                break;

            default:
        }
    }
}
