/*
 * Keeps the water-meter record list in step with the default EventBus. The fragment registers and
 * unregisters itself through the base-class hooks, and reports a finished page load by posting
 * event type 9121. On the main thread it answers 9121 by showing the records and 9119 by updating
 * one record from the event's value.
 */
package com.welretor.fragment;

import com.welretor.event.WaterFragmentEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Water meter records; a loaded page and a corrected record both arrive as WaterFragmentEvent.
 */
public class WaterRecordFragment extends BaseMeterRecordFragment {

    @Override
    protected void registerEvents() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPageLoaded() {
        // While this fragment is registered, this post also reaches its own onEvent, so loading a
        // page ends in showRecords.
        EventBus.getDefault().post(new WaterFragmentEvent(9121));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WaterFragmentEvent event) {
        switch (event.getEventType()) {
            // 9121: a page was downloaded; 9119: a record was corrected.
            case 9121:
                showRecords();
                break;
            case 9119:
                updateRecord(event.getValue());
                break;
            default:
                break;
        }
    }
}
