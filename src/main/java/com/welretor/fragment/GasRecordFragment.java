/*
 * Gas-meter variant of the meter record page. The base class decides when to register and
 * unregister this fragment on EventBus. Event 9119 updates a record with the event value. Event
 * 9121 redraws the records, and onPageLoaded posts 9121, which this fragment handles itself while
 * registered.
 */
package com.welretor.fragment;

import com.welretor.event.GasFragmentEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GasRecordFragment extends BaseMeterRecordFragment {
    @Override
    protected void onPageLoaded() {
        // Goes through EventBus so that showRecords runs on the main thread via the subscriber.
        EventBus.getDefault().post(new GasFragmentEvent(9121));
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
    public void onEvent(GasFragmentEvent event) {
        switch (event.getEventType()) {
            case 9119:
                updateRecord(event.getValue());
                break;
            case 9121:
                showRecords();
                break;
        }
    }
}
