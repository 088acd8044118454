/*
 * Lets a user write a new notice, or edit one passed in the intent as "notice", with a title,
 * content, receiving departments and pictures. onCreate registers with EventBus, reads the extras
 * and builds the views; for an edit, fillNoticeData preloads the fields, fixes the departments and
 * turns stored picture urls into full remote addresses. Posting runs validateInput, then a confirm
 * dialog, then sendNotice, which builds the Notice and starts NoticeUploadTask. CreateNoticeEvent
 * results are handled in onEvent on the main thread. Leaving asks first whenever anything has been
 * entered.
 */
package com.welretor.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.DepartmentGridAdapter;
import com.welretor.adapter.PictureGridAdapter;
import com.welretor.callback.StringListener;
import com.welretor.dao.Department;
import com.welretor.dao.Notice;
import com.welretor.dao.Picture;
import com.welretor.event.CreateNoticeEvent;
import com.welretor.event.NoticeListEvent;
import com.welretor.manager.DepartmentManager;
import com.welretor.task.NoticeUploadTask;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateNoticeActivity extends BaseActivity {

	private ContainsEmojiEditText titleEdit;
	private ContainsEmojiEditText contentEdit;
	/**
	 * Request code that onActivityResult matches to read the "departments" result.
	 */
	public static final int DEPARTMENT_REQUEST_CODE = 2330;
	private List<String> picturePaths = new ArrayList<>();
	private PictureGridAdapter pictureAdapter;
	private DepartmentGridAdapter departmentAdapter;
	private ProgressDialogUtil progressDialog;
	/**
	 * Set from the intent for an edit, otherwise null until sendNotice creates it, after which it
	 * is reused.
	 */
	private Notice notice;

	/**
	 * Stored pictures of an edited notice that are still kept. removePicture drops entries whose
	 * full url was removed, and sendNotice sends the rest again; stays null for a new notice.
	 */
	private List<Picture> noticePictures;
	/**
	 * Optional page title from the intent; when it is empty, the default create-notice title is
	 * used.
	 */
	private String initialTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_notice);
		// Registered here and unregistered in onDestroy, so onEvent receives upload results only
		// while the activity exists.
		EventBus.getDefault().register(CreateNoticeActivity.this);
		progressDialog = new ProgressDialogUtil(CreateNoticeActivity.this);
		notice = (Notice) getIntent().getSerializableExtra("notice");
		initialTitle = getIntent().getStringExtra("title");
		initTitleBar();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(CreateNoticeActivity.class.getSimpleName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(CreateNoticeActivity.class.getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(CreateNoticeActivity.this);
	}

	@Override
	public void onBackPressed() {
		// The back key and the title bar's back button share handleBack, so both ask before
		// discarding input.
		handleBack();
	}

	private void initTitleBar() {
		CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
		if (StringUtils.isEmpty(initialTitle)) {
			titleView.setTitleText(R.string.create_notice);
		} else {
			titleView.setTitleText(initialTitle);
		}

		titleView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
	}

	private void initViews() {
		titleEdit = (ContainsEmojiEditText) findViewById(R.id.notice_title);
		contentEdit = (ContainsEmojiEditText) findViewById(R.id.notice_content);
		NoScrollGridView departmentGrid = (NoScrollGridView) findViewById(R.id.receivers);
		departmentAdapter = new DepartmentGridAdapter(this, new ArrayList<Department>());
		departmentGrid.setAdapter(departmentAdapter);
		NoScrollGridView pictureGrid = (NoScrollGridView) findViewById(R.id.locale_picture_grid);
		pictureAdapter = new PictureGridAdapter(this);
		pictureGrid.setAdapter(pictureAdapter);
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The preview gets the current path list and the tapped position; a path reported
				// back through the listener is removed from the grid.
				PageNavigator.openPhotoPreview(CreateNoticeActivity.this, picturePaths, position, new StringListener() {
					@Override
					public void onStringResult(String path) {
						removePicture(path);
					}
				});
			}
		});
		Button postButton = (Button) findViewById(R.id.post);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPostClick();
			}
		});
		View scrollView = findViewById(R.id.scroll);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the scroll area hides the keyboard; returning false leaves the
				// touch unconsumed, so scrolling still works.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
				return false;
			}
		});

		// Runs after both adapters exist, because it fills them.
		fillNoticeData();
	}

	private void fillNoticeData() {

		if (null != notice) {
			titleEdit.setText(notice.getTitle());
			contentEdit.setText(notice.getContent());
			ArrayList<Department> selectDepartment = new ArrayList<>();
			// The notice stores department ids as one semicolon-separated string. Each piece must
			// parse as a long, and ids DepartmentManager cannot resolve are skipped; for example,
			// "3;7" with only 3 known selects one department.
			if (!StringUtils.isEmpty(notice.getDepartments())) {
				for (String s : notice.getDepartments().split(";")) {
					Department department = DepartmentManager.getInstance().getDepartment(Long.parseLong(s));
					if (null != department)
						selectDepartment.add(department);
				}
			} 
			
			// When no department resolves, a single placeholder Department carrying only the
			// whole-company name is shown instead.
			if(selectDepartment.size() == 0) {
				Department department = new Department();
				department.setDepartmentName(getString(R.string.hole_company));
				selectDepartment.add(department);
			}
			departmentAdapter.setDepartments(selectDepartment);
			// For an existing notice the department grid is switched to non-editable.
			departmentAdapter.setEditable(false);

			noticePictures = notice.getNoticeImagesList();
			if (null != noticePictures && noticePictures.size() > 0) {

				List<String> remotePictureUrls = new ArrayList<>();

				for (Picture p : noticePictures) {
					// Stored picture urls are relative, so the fixed base address is prefixed;
					// removePicture builds the same string to match them later.
					remotePictureUrls.add("https://files.example/" + p.getUrl());
				}

				addPictures(remotePictureUrls);

			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 2320 delivers chosen photo paths in "selectPhotoPaths", which are
			// appended after the existing pictures.
			if (requestCode == 2320) {
				ArrayList<String> photoPaths = data.getStringArrayListExtra("selectPhotoPaths");
				addPictures(photoPaths);
			} else if (requestCode == DEPARTMENT_REQUEST_CODE) {
				// The department picker result replaces the whole current department list.
				ArrayList<Department> departments = (ArrayList<Department>) data.getSerializableExtra("departments");
				setDepartments(departments);
			}
		}
	}

	private void addPictures(List<String> photoPaths) {
		// The adapter is handed the same list object each time and is then told to redraw.
		picturePaths.addAll(photoPaths);
		pictureAdapter.setPictures(picturePaths);
		pictureAdapter.notifyDataSetChanged();
	}

	private void removePicture(String path) {
		// Removes only the first matching entry from the grid list.
		picturePaths.remove(path);
		pictureAdapter.setPictures(picturePaths);
		pictureAdapter.notifyDataSetChanged();

		// Only remote addresses have entries in noticePictures, so only they are removed there,
		// matched by rebuilding each full url.
		if (path.startsWith("http://") || path.startsWith("https://")) {
			for (int i = 0; i < noticePictures.size(); i++) {
				if (("https://files.example/" + noticePictures.get(i).getUrl()).equals(path)) {
					noticePictures.remove(i);
				}
			}
		}
	}

	private void setDepartments(ArrayList<Department> departments) {
		departmentAdapter.setDepartments(departments);
	}

	/**
	 * The title is checked before the content, so only the first missing field is reported.
	 */
	private boolean validateInput() {
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		if (StringUtils.isEmpty(title)) {
			ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.plz_input_notice_title);
			return false;
		}
		if (StringUtils.isEmpty(content)) {
			ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.plz_input_notice_content);
			return false;
		}
		return true;
	}

	private void onPostClick() {
		if (validateInput()) {
			showConfirmDialog();
		}
	}

	private void showConfirmDialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog(CreateNoticeActivity.this, R.style.listview_AlertDialog_style,
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(Object value) {
						sendNotice();
					}

					@Override
					public void onCancel() {

					}
				}, getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));

		StringBuilder text = new StringBuilder();
		// The confirm text differs for sending a new notice and for modifying an existing one.
		if (null == notice) {
			text.append(getString(R.string.confirm_send_notice));
		} else {
			text.append(getString(R.string.confirm_modify_notice));
		}
		confirmDialog.setMessage(text.toString());
		confirmDialog.setCancelable(true);
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.show();

	}

	private void sendNotice() {
		Date currentDate = new Date();
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		List<Picture> pictures = new ArrayList<>();
		Picture newpicture = null;
		// only local paths become new pictures; remote ones are already in noticePictures
		for (String path : picturePaths) {
			if (!path.startsWith("http://") && !path.startsWith("https://")) {
				newpicture = new Picture();
				newpicture.setCreateTime(new Date());
				// A new notice has no id yet, so its pictures are tied to the negated send time,
				// the same value later given to the notice id. For example, a time of 5000 gives
				// relation id "-5000" and notice id -5000.
				if (null == notice) {
					newpicture.setRelationId(String.valueOf(currentDate.getTime() * -1l));
				} else {
					newpicture.setRelationId(String.valueOf(notice.getId()));
				}
				newpicture.setType(1);
				newpicture.setPath(path);
				pictures.add(newpicture);
			}
		}

		// Kept remote pictures are placed after the new local ones.
		if (noticePictures != null && noticePictures.size() > 0) {
			pictures.addAll(noticePictures);
		}

		if (null == notice) {
			notice = new Notice();
			// Uses the same currentDate as the picture relation ids above, so the two values
			// match.
			notice.setId(currentDate.getTime() * -1l);
		}

		notice.setTitle(title);
		notice.setContent(content);
		notice.setCreator(EwinApplication.getCurrentUser());
		notice.setReadStatus(0);
		notice.setImagesList(pictures);
		// The create time is reset on every send, including edits.
		notice.setCreateTime(new Date().getTime());
		notice.setReceiveDepartments(departmentAdapter.getDepartments());
		StringBuilder noticeReceivers = new StringBuilder();
		if (null != departmentAdapter.getDepartments() && departmentAdapter.getDepartments().size() > 0) {
			for (Department department : departmentAdapter.getDepartments()) {
				noticeReceivers.append(department.getDepartmentName());
				noticeReceivers.append(",");
			}
			// Names are joined with a trailing comma that is then cut off: departments A and B
			// give "A,B," and then "A,B". Receivers stay unset when no department is selected.
			noticeReceivers.setLength(noticeReceivers.length() - 1);
			notice.setReceivers(noticeReceivers.toString());
		}
		progressDialog.show(R.string.sending);
		// The upload runs on a new cached thread pool, off the main thread; the progress dialog
		// stays up until onEvent dismisses it.
		new NoticeUploadTask(notice).executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CreateNoticeEvent event) {
		// Type 200 takes the success branch, 0 shows the no-network tip, and any other value shows
		// the server error; the dialog is dismissed in every case.
		switch (event.getEventType()) {
		case 200:
			progressDialog.dismiss();
			Notice notice = event.getValue();
			MobclickAgent.onEvent(getApplicationContext(), "CreateNotice");
			// Forwards the returned notice as a NoticeListEvent with type 9117 to that event's
			// subscribers.
			EventBus.getDefault().post(new NoticeListEvent(9117, notice));
			ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.send_success);

			// Finishing is delayed by 200 ms through a view post, so the success toast is already
			// queued when the page slides away.
			titleEdit.postDelayed(new Runnable() {
				@Override
				public void run() {
					PageNavigator.finishActivitySlide(CreateNoticeActivity.this);
				}
			}, 200);

			break;
		case 0:
			progressDialog.dismiss();
			ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
			break;
		default:
			progressDialog.dismiss();
			ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
			break;
		}
	}

	private void handleBack() {
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		// do you want to give up editing this notice?
		if (StringUtils.isEmpty(title) && StringUtils.isEmpty(content)
				&& (departmentAdapter.getDepartments() == null || departmentAdapter.getDepartments().size() == 0)
				&& picturePaths.size() == 0) {
			// With title, content, departments and pictures all empty, the page closes without
			// asking. An edited notice always has at least one department, so it always gets the
			// dialog.
			PageNavigator.finishActivitySlide(CreateNoticeActivity.this);
		} else {
			// The confirm button reads "continue" and its callback does nothing, keeping the user
			// on the page; the cancel button reads "give up" and its onCancel closes the page.
			ConfirmDialog confirmDialog = new ConfirmDialog(CreateNoticeActivity.this, R.style.listview_AlertDialog_style,
					new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm(Object value) {
						}

						@Override
						public void onCancel() {
							PageNavigator.finishActivitySlide(CreateNoticeActivity.this);
						}
					}, getResources().getString(R.string.continues), getResources().getString(R.string.give_up));

			confirmDialog.setMessage(getString(R.string.confirm_give_up_edit_notice_dialog_content));
			confirmDialog.setCancelable(true);
			confirmDialog.setCanceledOnTouchOutside(true);
			confirmDialog.show();
		}
	}
}
