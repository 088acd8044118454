/*
 * Lets the user enter how many units of one MaterialStock to take, capped at the stock's quantity,
 * and returns the number through a CountListener. onCreate shows the material name, looked up
 * through MaterialManager with the brand in parentheses when there is one. It also shows the
 * available quantity and an optional prefilled count, then attaches a TextWatcher that clamps
 * input to the stock. Confirm and cancel each notify the listener and dismiss, and the soft
 * keyboard is requested shortly after creation.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MaterialInfo;
import com.welretor.dao.MaterialStock;
import com.welretor.manager.MaterialManager;
import com.welretor.util.StringUtils;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.ToastHelper;

import java.util.Timer;
import java.util.TimerTask;

public class MaterialCountDialog extends Dialog {
    private Context context;
    private CountListener listener;
    private MaterialStock stock;
    private ContainsEmojiEditText countEdit;
    /**
     * Prefill for the input field; only values above zero are written into it, so 0 or a negative
     * value leaves the field empty.
     */
    private int initialCount;

    public MaterialCountDialog(Context context, int themeId, MaterialStock stock, int initialCount, CountListener listener) {
        super(context, themeId);
        this.context = context;
        this.stock = stock;
        this.listener = listener;
        this.initialCount = initialCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_material_count);

        TextView materialView = (TextView)findViewById(R.id.material_name);
        TextView countView = (TextView)findViewById(R.id.count);
        countEdit = (ContainsEmojiEditText) findViewById(R.id.apply_count);

        // The lookup may return null, in which case the name falls back to the unknown-material
        // string and no brand is appended.
        MaterialInfo materialInfo = MaterialManager.getInstance().getInfoById(stock.getMaterialInfoId());

        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append(materialInfo != null ? materialInfo.getMaterialName() : context.getString(R.string.unknown_material));
        // For example, a material named Pipe with brand B1 is shown as Pipe(B1); an empty brand
        // shows just Pipe.
        if (materialInfo != null && !StringUtils.isEmpty(materialInfo.getBrand())) {
            nameBuilder.append("(");
            nameBuilder.append(materialInfo.getBrand());
            nameBuilder.append(")");
        }
        materialView.setText(nameBuilder.toString());
        countView.setText(stock.getQuantity() + "");

        if (initialCount > 0) {
            countEdit.setText(String.valueOf(initialCount));
        }

        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isEmpty(s.toString())) {
                    // Worked case: with a quantity of 5, typing 12 shows the toast and resets the
                    // text to 5. That setText fires this watcher again, but 5 is not greater than
                    // 5, so the loop stops there.
                    if (Integer.parseInt(s.toString()) > stock.getQuantity()) {
                        ToastHelper.showToastDefault(context, "大于库存数量");
                        countEdit.setText(stock.getQuantity() + "");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field confirms 0 instead of being parsed, because parseInt throws on an
                // empty string.
                if (StringUtils.isEmpty(countEdit.getText().toString())) {
                    listener.onConfirm(0);
                }else {
                    listener.onConfirm(Integer.parseInt(countEdit.getText().toString()));
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });

        showKeyboard();
    }

    /**
     * Requests the soft keyboard for countEdit 200 ms later from a Timer thread rather than
     * immediately inside onCreate.
     */
    private void showKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                inputManager.showSoftInput(countEdit, 1);
            }
        }, 200);
    }


    public interface CountListener {
        void onConfirm(int result);

        void onCancel();
    }
}
