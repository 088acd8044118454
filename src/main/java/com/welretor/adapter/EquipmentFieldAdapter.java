/*
 * Renders the fields of a piece of equipment for a mission as RecyclerView rows, each either a
 * pick-one choice or a typed value, and keeps what the user enters keyed by field id.
 * getItemViewType resolves the field's type, asking EquipmentTypeManager when the field carries
 * none, and picks a select row for the code "select". onCreateViewHolder and the holder
 * constructor then inflate and look up the matching views, and onBindViewHolder hands off to
 * bindSelectField or bindTextField. Typed text lands in inputValues and chosen option ids in
 * selectedOptions; both maps can be passed in and read back through the getters. The first
 * non-empty edit or choice marks the mission as checked and posts one ExecuteEquipmentsEvent on
 * the default EventBus.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.ExecuteMissionItem;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldOptions;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.event.ExecuteEquipmentsEvent;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.StringUtils;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.dialog.ApartmentSelectDialog;

import java.util.List;

public class EquipmentFieldAdapter extends RecyclerView.Adapter<EquipmentFieldAdapter.EquipmentFieldViewHolder> {
	/**
	 * Select and text rows use different layouts; onCreateViewHolder falls back to the text layout
	 * for any other type.
	 */
	private final int TYPE_SELECT = 1;
	private final int TYPE_TEXT = 2;

	private Activity activity;
	private List<EquipmentField> fields;
	/**
	 * Typed text per field id; a key is removed when its input is cleared, so an absent key means
	 * an empty field.
	 */
	private android.support.v4.util.LongSparseArray<String> inputValues;
	/**
	 * Chosen option id per field id; bindSelectField stores the first option for any field that
	 * has none yet.
	 */
	private android.support.v4.util.LongSparseArray<Long> selectedOptions;
	private ExecuteMissionItem mission;

	/**
	 * Starts with empty maps, so every text field shows blank and each select field defaults to
	 * its first option.
	 */
	public EquipmentFieldAdapter(Activity activity, List<EquipmentField> fields, ExecuteMissionItem mission) {
		this.activity = activity;
		this.fields = fields;
		this.mission = mission;
        this.inputValues = new android.support.v4.util.LongSparseArray<>();
        this.selectedOptions = new android.support.v4.util.LongSparseArray<>();
	}

	/**
	 * Reuses maps kept from earlier, so previous entries reappear when rows are bound; the maps
	 * are stored by reference and filled in place.
	 */
	public EquipmentFieldAdapter(Activity activity, List<EquipmentField> fields, android.support.v4.util.LongSparseArray<String> inputValues,
								 android.support.v4.util.LongSparseArray<Long> selectedOptions, ExecuteMissionItem mission) {
		this.activity = activity;
		this.fields = fields;
		this.mission = mission;
        this.inputValues = inputValues;
        this.selectedOptions = selectedOptions;
	}

	public android.support.v4.util.LongSparseArray<String> getInputValues(){
        return inputValues;
    }

    public android.support.v4.util.LongSparseArray<Long> getSelectedOptions(){
        return selectedOptions;
    }

	@Override
	public int getItemViewType(int position) {
		final EquipmentField field = fields.get(position);
		EquipmentFieldType type = field.getFieldType();
		// A field without an attached type is looked up by its type id; if that is also null, the
		// row is treated as text.
		if (type == null) {
			type = EquipmentTypeManager.getInstance().getEquipmentFieldType(field.getFieldTypeId());
		}
		if (type != null && type.getFieldTypeCode().equals("select")) {
			return TYPE_SELECT;
		}
		return TYPE_TEXT;
	}

	@Override
	public EquipmentFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		switch (viewType) {
			case TYPE_SELECT:
				v = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_equipment_field_by_selcet_item1, parent, false);
				break;
			case TYPE_TEXT:
				v = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_equipment_field_by_text_item1, parent, false);
				break;
			default:
				v = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_equipment_field_by_text_item1, parent, false);
				break;
		}
		return new EquipmentFieldViewHolder(v, viewType);
	}

	@Override
	public void onBindViewHolder(EquipmentFieldViewHolder holder, int position) {
		final EquipmentField field = fields.get(position);
		// The type is worked out again here the same way, so the bind matches the holder that
		// onCreateViewHolder built for this position.
		switch (getItemViewType(position)) {
			case TYPE_SELECT:
				bindSelectField(holder, field, position);
				break;
			case TYPE_TEXT:
				bindTextField(holder, field, position);
				break;
			default:
				break;
		}
	}

	private void bindTextField(final EquipmentFieldViewHolder holder, final EquipmentField field, final int position) {
        // The tag records which position this input now shows, so the text watcher can ignore
        // edits once the view is bound to another row.
        holder.inputView.setTag(position);
        EquipmentFieldType type = field.getFieldType();
        if (type == null) {
            type = EquipmentTypeManager.getInstance().getEquipmentFieldType(field.getFieldTypeId());
        }
        holder.nameView.setText(field.getFieldName() + ":");

        // The text is set on every bind, either to the stored value or to empty, so a recycled
        // input never keeps another field's text.
        if (!com.welretor.util.StringUtils.isEmpty(inputValues.get(field.getFieldId()))) {
            holder.inputView.setText(inputValues.get(field.getFieldId()));
        } else {
            holder.inputView.setText("");
        }

        //有初始值检测限定值
        if (!com.welretor.util.StringUtils.isEmpty(inputValues.get(field.getFieldId())) && field.getFieldTypeId() == 1) {
            try {
            double inputValue = Double.parseDouble(inputValues.get(field.getFieldId()));
            // The value counts as out of range when it is below a non-empty minimum or above a
            // non-empty maximum; with min 0, max 100 and a stored 150, the error view shows and
            // the tips turn red, while an empty bound is not checked.
            if ((!com.welretor.util.StringUtils.isEmpty(field.getMinFieldValue()) && inputValue < Double.parseDouble(field.getMinFieldValue()))
                    || (!com.welretor.util.StringUtils.isEmpty(field.getMaxFieldValue()) && inputValue > Double.parseDouble(field.getMaxFieldValue()))) {

                holder.errorView.setVisibility(View.VISIBLE);
                holder.tipsView.setTextColor(this.activity.getResources().getColor(R.color.red));
            } else {
                holder.errorView.setVisibility(View.GONE);
                holder.tipsView.setTextColor(this.activity.getResources().getColor(R.color.gray));
            }
            } catch (NumberFormatException e) {
                // A value or bound that does not parse skips the check, leaving the error and tips
                // views as they were.
                e.printStackTrace();
            }
        }

		if (type != null) {
			if (type.getFieldTypeId() == 1) {//数字
				// Numeric fields accept decimal input, capped at 15 characters by the length
				// filter.
				holder.inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				InputFilter[] filters = { new android.text.InputFilter.LengthFilter(15) };
				holder.inputView.setFilters(filters);
                // The tips line shows both bounds, only the maximum or only the minimum through
                // the matching format string, and is hidden when neither is set.
                if (!com.welretor.util.StringUtils.isEmpty(field.getMaxFieldValue()) && !com.welretor.util.StringUtils.isEmpty(field.getMinFieldValue())) {
                    holder.tipsView.setVisibility(View.VISIBLE);
                    holder.tipsView.setText(String.format(activity.getString(R.string.value_section_format),
													  field.getMinFieldValue(), field.getMaxFieldValue()));
                } else if (!com.welretor.util.StringUtils.isEmpty(field.getMaxFieldValue())) {
                    holder.tipsView.setVisibility(View.VISIBLE);
                    holder.tipsView.setText(String.format(activity.getString(R.string.max_value_format), field.getMaxFieldValue()));
                } else if (!com.welretor.util.StringUtils.isEmpty(field.getMinFieldValue())) {
                    holder.tipsView.setVisibility(View.VISIBLE);
                    holder.tipsView.setText(String.format(activity.getString(R.string.min_value_format), field.getMinFieldValue()));
                } else {
                    holder.tipsView.setVisibility(View.GONE);
                }
			} else if (type.getFieldTypeId() == 2) {//文本
				holder.inputView.setInputType(InputType.TYPE_CLASS_TEXT);
				// Text rows put back the filters the layout had when the holder was created,
				// dropping the 15-character limit a numeric bind may have set on this view.
				holder.inputView.setFilters(holder.defaultFilters);
				holder.tipsView.setVisibility(View.GONE);
			}
			holder.inputView.setHint(field.getFieldName());
			final EquipmentFieldType finalType = type;
			// On each change the watcher stores the text under this field's id, re-runs the range
			// check for numeric fields and marks the mission changed.
			holder.inputView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
                    //校验限定值
                    try {
                        if ((int) holder.inputView.getTag() != position) {//防止View重用错引
                            return;
                        }

                        // Clearing the input removes the key instead of storing an empty string.
                        if (StringUtils.isEmpty(s.toString())) {
                            inputValues.remove(field.getFieldId());
                        } else {
                            inputValues.put(field.getFieldId(), s.toString());
                        }

                        // A non-numeric entry such as "1.2.3" throws here and is caught below,
                        // after the text has already been stored.
                        if (!StringUtils.isEmpty(s.toString()) && finalType.getFieldTypeId() == 1) {
                            double inputValue = Double.parseDouble(s.toString());
                            if ((!com.welretor.util.StringUtils.isEmpty(field.getMinFieldValue()) && inputValue < Double.parseDouble(field.getMinFieldValue()))
                                    || (!com.welretor.util.StringUtils.isEmpty(field.getMaxFieldValue()) && inputValue > Double.parseDouble(field.getMaxFieldValue()))) {

                                holder.errorView.setVisibility(View.VISIBLE);
                                holder.tipsView.setTextColor(activity.getResources().getColor(R.color.red));
                            } else {
                                holder.errorView.setVisibility(View.GONE);
                                holder.tipsView.setTextColor(activity.getResources().getColor(R.color.gray));
                            }
                        }


                        // Only non-empty text marks the mission; clearing a field does not.
                        if (s != null && !StringUtils.isEmpty(s.toString())) {
                            notifyMissionChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
			});
		}
	}

	private void bindSelectField(final EquipmentFieldViewHolder holder, final EquipmentField field, final int position) {
		holder.nameView.setText(field.getFieldName() + ":");
		// Options come from EquipmentTypeManager by field id; with no options the row shows only
		// its name and the value has no click handler.
		final List<EquipmentFieldOptions> optionList = EquipmentTypeManager.getInstance().getEquipmentFieldOptionsList(field.getFieldId());
		if (optionList.size() > 0) {
			// Storing the first option on first bind means selectedOptions holds an id for every
			// shown select field, even if the dialog is never opened.
			if(selectedOptions.get(field.getFieldId())==null){
                selectedOptions.put(field.getFieldId(),optionList.get(0).getFieldOptionId());
				holder.valueView.setText(optionList.get(0).getFieldOptionText());
			}else {
				// indexOf finds the stored option only if EquipmentFieldOptions.equals matches on
				// the option id given to this constructor.
				EquipmentFieldOptions storedOption = new EquipmentFieldOptions(selectedOptions.get(field.getFieldId()));
                holder.valueView.setText(optionList.get(optionList.indexOf(storedOption)).getFieldOptionText());
			}
			holder.valueView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog lists the same options; picking one stores its id, updates the
					// shown text and marks the mission.
					ApartmentSelectDialog dialog = new ApartmentSelectDialog(activity,R.style.listview_AlertDialog_style,optionList);
					dialog.setListener(new ApartmentSelectDialog.ApartmentSelectListener() {
						@Override
						public void onSelect(int optionIndex, EquipmentFieldOptions item) {
                            selectedOptions.put(field.getFieldId(),item.getFieldOptionId());
							holder.valueView.setText(item.getFieldOptionText());
							notifyMissionChanged();
						}

						@Override
						public void onCancel() {

						}
					});
					// Dismissing by back or an outside tap leaves the stored choice unchanged,
					// since onCancel does nothing.
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return fields.size();
	}

	/**
	 * Looks up only the views of its own layout: select holders leave inputView and errorView
	 * null, and text holders leave valueView null.
	 */
	class EquipmentFieldViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		TextView valueView;
		TextView tipsView;
		TextView errorView;
		ContainsEmojiEditText inputView;
		InputFilter[] defaultFilters;
		View topDivider;
		View bottomDivider;
		TextView labelView;

		public EquipmentFieldViewHolder(View itemView, int fieldType) {
			super(itemView);
			switch (fieldType) {
				case TYPE_SELECT:
					nameView = (TextView) itemView.findViewById(R.id.field_name);
					valueView = (TextView) itemView.findViewById(R.id.field_value);
					tipsView = (TextView) itemView.findViewById(R.id.tips);
					topDivider = itemView.findViewById(R.id.top);
					bottomDivider = itemView.findViewById(R.id.bottom);
					break;
				case TYPE_TEXT:
					nameView = (TextView) itemView.findViewById(R.id.field_name);
					inputView = (ContainsEmojiEditText) itemView.findViewById(R.id.field_value);
					// Saves the layout's original filters before any bind changes them, so text
					// rows can restore them.
					defaultFilters = inputView.getFilters();
					tipsView = (TextView) itemView.findViewById(R.id.tips);
					errorView = (TextView) itemView.findViewById(R.id.field_error_tip);
					topDivider = itemView.findViewById(R.id.top);
					bottomDivider = itemView.findViewById(R.id.bottom);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The check flag makes this post at most once while it stays true: the first call sets it and
	 * sends the event, and later calls do nothing.
	 */
	private void notifyMissionChanged() {
		if (!mission.check) {
			mission.check = true;
			org.greenrobot.eventbus.EventBus.getDefault().post(new ExecuteEquipmentsEvent(10086, mission));
		}
	}
}
