/*
 * Lists one switch row for each menu module returned by MenuManager.filterMenus, except data
 * acquisition and settings. Each switch state is stored in the "function_setting" preferences
 * under the module name. Turning a module on saves at once. Turning it off first asks for
 * confirmation, and cancelling sets the switch back to checked. Every saved change posts an
 * IndexEvent REFRESH_FUNCTIONS on the default EventBus so the index screen can rebuild its
 * modules. A ToggleButton holds the state while a separate ImageView shows the on or off picture,
 * so both are updated together.
 */
package com.welretor.activity.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.dao.EwinMenu;
import com.welretor.event.IndexEvent;
import com.welretor.manager.MenuManager;
import com.welretor.util.ResourceIdHelper;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FunctionsSettingsActivity extends BaseActivity {
    /**
     * Holds the inflated rows; loadModules clears and refills it.
     */
    private LinearLayout moduleContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_functions_setting);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getString(R.string.functions_settings));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(FunctionsSettingsActivity.this);
            }
        });
    }


    private void initViews() {
        moduleContainer = (LinearLayout) findViewById(R.id.module_setting_ll);
        loadModules();
    }

    private void loadModules() {
        // Clearing first keeps a repeated call from adding duplicate rows.
        moduleContainer.removeAllViews();
        final List<EwinMenu> newList = MenuManager.getInstance().filterMenus(getApplicationContext());
        for (final EwinMenu menu : newList) {
            if (menu.getName().equals("data_acquisition") || menu.getName().equals("settings")) {
                // 数据采集模块不提供开关; nor does Settings, the only way back to these switches
                continue;
            }

            // Inflated with no parent; the row is attached only by addView at the end of the loop.
            final View view = getLayoutInflater().inflate(R.layout.list_module_setting_item, null);
            final ToggleButton switchButton = (ToggleButton) view.findViewById(R.id.is_choice_button);
            final ImageView switchImage = (ImageView) view.findViewById(R.id.is_choice_image);
            ImageView moduleImage = (ImageView) view.findViewById(R.id.module_image);
            final TextView moduleName = (TextView) view.findViewById(R.id.module_name);

            // The icon and label are looked up by resource name. A missing string gives id 0,
            // which the next lines turn into an empty title instead of calling getString(0).
            int imgId = ResourceIdHelper.getDrawableId(menu.getIconClass());
            int nameId = ResourceIdHelper.getStringId(menu.getName());
            moduleImage.setImageResource(imgId);
            final String moduleTitle = nameId == 0 ? "" : getString(nameId);
            moduleName.setText(moduleTitle);

            // The initial state comes from EwinApplication. setChecked runs before the listener is
            // attached, so building the row neither saves nor posts anything.
            boolean isOpen = EwinApplication.isFunctionEnabled(menu.getName());
            switchButton.setChecked(isOpen);
            switchImage.setImageResource(isOpen ? R.drawable.switch_on : R.drawable.switch_off);

            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // Enabling needs no confirmation: the image, the stored flag and the refresh
                    // event are all updated immediately.
                    if (isChecked) {
                        switchImage.setImageResource(isChecked ? R.drawable.switch_on : R.drawable.switch_off);
                        SharedPreferencesUtil.putBoolean(getApplicationContext(), menu.getName(), isChecked, "function_setting");
                        Log.d("EventBus","发送刷新功能模块的消息,接收人:IndexActivity");
                        EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_FUNCTIONS));
                    } else {
                        // When the switch turns off, nothing is saved until the dialog is
                        // confirmed, although the ToggleButton already shows unchecked.
                        ConfirmDialog confirmDialog = new ConfirmDialog(
                                FunctionsSettingsActivity.this,
                                R.style.listview_AlertDialog_style,
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm(Object data) {
                                        // isChecked is false on this path, so this sets the off
                                        // image and stores false.
                                        switchImage.setImageResource(isChecked ? R.drawable.switch_on : R.drawable.switch_off);
                                        SharedPreferencesUtil.putBoolean(getApplicationContext(), menu.getName(), isChecked, "function_setting");
                                        Log.d("EventBus","发送刷新功能模块的消息,接收人:IndexActivity");
                                        EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_FUNCTIONS));
                                        ToastHelper.showToast(getApplicationContext(), getString(R.string.functions_close_toast, moduleTitle), 1500);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Re-checking fires this listener again with isChecked
                                        // true, which redraws the on image, stores true and posts
                                        // another refresh.
                                        switchButton.setChecked(true);
                                    }
                                },
                                getString(R.string.confirm),
                                getString(R.string.cancel));
                        // These five modules get the first close message and every other module
                        // gets the second; both are formatted with the module title.
                        if (menu.getName().equals("inspection")
                                || menu.getName().equals("keep_watch")
                                || menu.getName().equals("detection")
                                || menu.getName().equals("upkeep")
                                || menu.getName().equals("repair")) {
                            confirmDialog.setMessage(getString(R.string.confirm_functions_close_toast1, moduleTitle));
                        } else {
                            confirmDialog.setMessage(getString(R.string.confirm_functions_close_toast2, moduleTitle));
                        }
                        confirmDialog.show();
                    }

                }
            });

            moduleContainer.addView(view);
        }
    }

}
