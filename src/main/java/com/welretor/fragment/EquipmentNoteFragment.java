/*
 * Edits the note text and the photos for one mission item while equipment is being executed.
 * onCreateView fills the input and the photo grid from the mission. After that the fragment keeps
 * its own list of photo paths, which grows through an EventBus event and shrinks through the
 * browse callback. The first non-empty edit or added photo marks the mission item as checked and
 * announces it once. When the view is destroyed, the current note and pictures are handed to the
 * NoteCallback. getNote and getPictures fall back to the mission's stored values while no view has
 * been created.
 */
package com.welretor.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.adapter.PictureGridAdapter;
import com.welretor.bean.ExecuteMissionItem;
import com.welretor.callback.StringListener;
import com.welretor.dao.Picture;
import com.welretor.event.EquipmentNoteFragmentEvent;
import com.welretor.event.ExecuteEquipmentsEvent;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EquipmentNoteFragment extends BaseFragment {
    /**
     * Should be set before the view is created. onCreateView only reads it when present, but
     * postUpdate, and the fallbacks in getNote and getPictures, read it without a null check.
     */
    private ExecuteMissionItem mission;

    private NoteCallback callback;

    private View rootView;
    private PictureGridAdapter pictureAdapter;
    private ContainsEmojiEditText noteInput;
    private TextView pictureCountView;
    /**
     * Stays null until onCreateView, then holds the displayed photo paths in grid order. Once it
     * exists it takes priority over mission.pictures in getPictures.
     */
    private List<String> picturePaths;
    private NoScrollGridView pictureGrid;

    public void setCallback(NoteCallback callback) {
        this.callback = callback;
    }

    public void setMission(ExecuteMissionItem mission) {
        this.mission = mission;
    }

    /**
     * Builds new Picture objects that carry only a path, so other data on the mission's original
     * pictures is not kept. For example, two paths in the grid give two Pictures. Before the view
     * exists, the mission's own list is returned as is, and with neither source an empty list is
     * returned.
     */
    public List<Picture> getPictures() {
        if (picturePaths != null) {
            List<Picture> pictures = new ArrayList<>();
            for (String path : picturePaths) {
                Picture picture = new Picture();
                picture.setPath(path);
                pictures.add(picture);
            }
            return pictures;
        }
        if (mission.pictures != null) {
            return mission.pictures;
        }
        return new ArrayList<>();
    }

    /**
     * Reads the live input whenever it has been created, even if empty. Only before that does it
     * fall back to mission.note, or to an empty string when the note is empty.
     */
    public String getNote() {
        if (noteInput != null) {
            return noteInput.getText().toString();
        }
        if (!StringUtils.isEmpty(mission.note)) {
            return mission.note;
        } else {
            return "";
        }
    }

    @Override
    public void onDestroyView() {
        if (callback != null) {
            // Runs before super.onDestroyView so the note and pictures are handed back from the
            // edit field and photo list just as the user left them.
            callback.onNoteSaved(getNote(), getPictures());
        }
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public interface NoteCallback {
        void onNoteSaved(String note, List<Picture> pictures);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_equipment_note, container, false);
        // Registered here and unregistered in onDestroyView, so picture events are received only while a view
        // exists.
        EventBus.getDefault().register(this);
        noteInput = (ContainsEmojiEditText) rootView.findViewById(R.id.note);
        pictureCountView = (TextView) rootView.findViewById(R.id.picture_count);
        pictureGrid = (NoScrollGridView) rootView.findViewById(R.id.locale_picture_grid);
        pictureAdapter = new PictureGridAdapter(getActivity());
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the current paths and the tapped position. A path reported back through
                // the listener is treated as removed: it is dropped from the list and the grid and
                // count are redrawn.
                PageNavigator.openCameraOrBrowse(
                        getActivity(), picturePaths, position,
                        new StringListener() {
                            @Override
                            public void onStringResult(String result) {
                                picturePaths.remove(result);
                                pictureAdapter.setPictures(picturePaths);
                                // The count label shows current photos over a fixed 6, for example
                                // "2/6".
                                pictureCountView.setText(picturePaths.size() + "/" + 6);
                            }
                        }
                );
            }
        });
        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable inputText) {
                // Only text that is not empty marks the mission; clearing the input does not
                // trigger postUpdate.
                if (inputText != null) {
                    if (!StringUtils.isEmpty(inputText.toString())) {
                        postUpdate();
                    }
                }
            }
        });

        // The list is rebuilt on each view creation from the mission's pictures, skipping entries
        // with an empty path. With no mission it stays empty, and the count label and grid are not
        // set here.
        picturePaths = new ArrayList<>();
        if (mission != null) {
            if (mission.pictures != null && mission.pictures.size() > 0) {
                for (Picture pic : mission.pictures) {
                    if (!StringUtils.isEmpty(pic.getPath())) {
                        picturePaths.add(pic.getPath());
                    }
                }
            }
            pictureCountView.setText(picturePaths.size() + "/" + 6);
            pictureAdapter.setPictures(picturePaths);
            if (!StringUtils.isEmpty(mission.note)) {
                noteInput.setText(mission.note);
                // Places the cursor after the restored note so typing continues at its end.
                noteInput.setSelection(mission.note.length());
            }
        }

        return rootView;
    }

    /**
     * Called from onEvent on the main thread. It appends without checking the 6 shown in the
     * label, then marks the mission as edited.
     */
    private void addPicture(String picturePath) {
        picturePaths.add(picturePath);
        pictureAdapter.setPictures(picturePaths);
        pictureCountView.setText(picturePaths.size() + "/" + 6);
        postUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EquipmentNoteFragmentEvent event){
        switch (event.getEventType()) {
            // 10001 is the only event type handled; the path to add comes from the event value,
            // and other types are ignored.
            case 10001:
                addPicture(event.getValue());
                break;
        }
    }

    // Marks the mission item as checked once and notifies listeners
    private void postUpdate() {
        // The check flag makes the 10086 event fire only on the first change for a mission item;
        // later edits post nothing while the flag stays true.
        if (!mission.check) {
            mission.check = true;
            EventBus.getDefault().post(new ExecuteEquipmentsEvent(10086, mission));
        }
    }
}
