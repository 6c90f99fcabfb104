/*
 * Builds the account tab: a header with avatar, name, platform line and VIP icon sits above three
 * groups of menu cells made from two parallel resource tables. refreshUserInfo fills the header
 * from AccountHelper on each resume and downloads the avatar at most once per day of year. Each
 * cell's title string id doubles as its view id, and cellClickListener switches on that id. A new
 * avatar goes from pick or capture to crop to upload; every stage shares the avatar path plus
 * "tmp", which handleCapturedAvatar uploads on a worker thread and renames to the avatar path on
 * success. The host activity must be a BaseActivity.
 */
package com.altatro.tiku.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.base.callback.AvatarListener;
import com.altatro.dict.DictHttpClient;
import com.altatro.dict.util.PermissionHelper;
import com.altatro.tiku.R;
import com.altatro.tiku.api.ApiConstants;
import com.altatro.tiku.api.AuthApi;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.ui.account.AccountHelper;
import com.altatro.tiku.ui.account.LoginActivity;
import com.altatro.tiku.ui.account.UserChangeHeadIconDialogFragment;
import com.altatro.tiku.ui.kaoshi.ExamMode;
import com.altatro.tiku.util.AppUtils;
import com.altatro.tiku.util.FileCacheUtils;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

public class AccountFragment extends Fragment implements View.OnClickListener {

    ViewGroup rootView;
    LinearLayout cellContainer;
    ImageView avatarView;
    TextView nameView;
    TextView platformView;
    ImageView vipIconView;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: a pick or
     * capture result leads to cropImage, and a crop result leads to handleCapturedAvatar.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAPTURE_IMAGE = 2;
    private static final int REQUEST_CROP_IMAGE = 3;
    /**
     * Set by bindCell to the sign-out cell so that refreshUserInfo can show it only while logged
     * in; it stays null until buildCells has run, which is why refreshUserInfo checks it before
     * use.
     */
    private View signOutCell;
    /**
     * Holds the most recent upload or nickname worker; each call to handleCapturedAvatar or
     * updateNickname replaces it with a new thread, and the field is only started, never joined or
     * read again.
     */
    private Thread workThread;

    /**
     * The outer index is a cell group and the inner index a cell within that group; each row must
     * have the same length as the matching row of cellTitleResIds, since bindCell reads both
     * tables with the same pair of indices.
     */
    private static final int[][] cellIconResIds = {
            {R.drawable.clean_icon},
            {R.drawable.personal_wrong_icon, R.drawable.personal_collect_icon},
            {R.drawable.personal_guide_icon, R.drawable.personal_about_us_icon, R.drawable.personal_signout_icon}
    };
    /**
     * Title string ids, which bindCell also uses as view ids; they must stay distinct, because
     * cellClickListener tells cells apart only by these ids.
     */
    private static final int[][] cellTitleResIds = {
            {R.string.account_clear_cache},
            {R.string.account_incorrect_set, R.string.account_collections_set},
            {R.string.account_guide, R.string.account_about_us, R.string.account_sign_out}
    };

    /**
     * Inflates one cell per table entry, group by group, and bindCell appends each to
     * cellContainer. Only the first cell of a group gets the 30 px top margin that separates
     * groups. For the second group, with two entries, cell 0 gets the margin and cell 1 is added
     * plainly and then has its divider hidden. savedInstanceState is not read.
     */
    private void buildCells(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        int groupCount = cellIconResIds.length;
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            ViewGroup cellView = (ViewGroup) inflater
                    .inflate(R.layout.fragment_account_item, parent, false);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) cellView
                    .getLayoutParams();
            // The margin is set on the inflated params before bindCell adds the view, so it
            // applies when the cell is laid out.
            params1.setMargins(0, 30, 0, 0);
            bindCell(cellView, groupIndex, 0);

            int itemCount = cellIconResIds[groupIndex].length;
            for (int itemIndex = 1; itemIndex < itemCount; itemIndex++) {
                cellView = (ViewGroup) inflater.inflate(R.layout.fragment_account_item,
                        parent, false);
                bindCell(cellView, groupIndex, itemIndex);
            }
            // the last cell of each group shows no divider
            cellView.findViewById(R.id.divider_line).setVisibility(View.GONE);

        }
    }

    /**
     * update UI
     */
    private void refreshView() {
        refreshUserInfo();
    }

    /**
     * Deletes the directory given as the first argument off the UI thread, with a progress dialog
     * on the host activity shown before and dismissed after. Any exception from the deletion is
     * caught and ignored, so the finished toast appears either way.
     */
    private class ClearCacheTask extends AsyncTask<File, Void, String> {
        @Override
        protected String doInBackground(File... params) {
            try {
                FileCacheUtils.deleteRecursively(params[0]);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The fragment may be detached by the time the task finishes, so the activity is
            // checked before dismissing the dialog and showing the toast.
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.dismissProgress();
                Toast.makeText(activity, R.string.toast_delete_finished, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((BaseActivity) getActivity()).showProgress("正在删除...");
        }
    }

    /**
     * Setting the stored day to 0 makes the next logged-in refresh download the avatar again,
     * since DAY_OF_YEAR is never 0. The TabActivity host is then asked to refresh all its
     * fragments.
     */
    private void resetToDefaultProfile() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(
                "key_ting_update_avatar", 0).apply();
        avatarView.setImageResource(R.drawable.default_head);
        nameView.setText(R.string.tool_username_login_false);
        ((TabActivity) getActivity()).refreshFragmentsData();
    }

    /**
     * Logged-out users are sent to the login screen instead of the avatar chooser.
     */
    private void onAvatarClick() {
        if (!AccountHelper.isLoggedIn()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            showAvatarChooser();
        }
    }

    /**
     * Fills the header from AccountHelper. Logged in, the display name is split on newline: "abc"
     * sets only the name and hides the platform line, while "abc\nxyz" shows "abc" as the name and
     * "xyz" as the platform; any further lines are dropped. Logged out, the header falls back to
     * defaults and the sign-out cell is hidden.
     */
    private void refreshUserInfo() {
        if (AccountHelper.isLoggedIn()) {
            if (signOutCell != null)
                signOutCell.setVisibility(View.VISIBLE);
            String[] array = AccountHelper.getLoginDisplayName().split("\n");
            if (array.length == 1) {
                nameView.setText(array[0]);
                platformView.setVisibility(View.GONE);
            } else {
                nameView.setText(array[0]);
                platformView.setText(array[1]);
                platformView.setVisibility(View.VISIBLE);
            }
            vipIconView.setImageResource(AccountHelper.isVip() ? R.drawable.tool_vip_icon_normal
                    : R.drawable.tool_vip_icon_open);
            // The stored value is a day of year from 1 to 366, with 0 meaning never. For example,
            // stored 45 and today 46 triggers a download; stored 46, today 46 and the file present
            // skips it.
            final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // download the avatar at most once a day, or when the local copy is missing
            if (prefs.getInt("key_ting_update_avatar", 0) != today
                    || !new File(FileCacheUtils.getAvatarPath()).exists()) {
                com.umeng.socialize.utils.Log.d("getavatar ",
                        prefs.getInt("key_ting_update_avatar", 0) + ", " + new File(FileCacheUtils.getAvatarPath()).exists());
                // Whatever result flag the reply carries, the callback switches to the UI thread
                // if the fragment is still attached, stamps today's day and reloads the avatar
                // from the file.
                DictHttpClient.getInstance().downloadAvatar(new AvatarListener() {
                    @Override
                    public void onResult(boolean result, String data) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The stamp is written only after a reply, so an unanswered
                                    // download is retried on the next refresh.
                                    prefs.edit().putInt("key_ting_update_avatar", today).apply();
                                    ExamApi.showSampledImage(new File(FileCacheUtils.getAvatarPath()), R.drawable.default_head, avatarView);
                                }
                            });
                        }
                    }
                });
            }
            com.umeng.socialize.utils.Log.d("getavatar ",
                    prefs.getInt("key_ting_update_avatar", 0) + ", " + new File(FileCacheUtils.getAvatarPath()).exists());
            // Shows whatever avatar file exists right now, falling back to default_head; when a
            // download is in progress, the callback shows the new file again once it finishes.
            ExamApi.showSampledImage(new File(FileCacheUtils.getAvatarPath()), R.drawable.default_head, avatarView);

        } else {
            if (signOutCell != null) {
                signOutCell.setVisibility(View.GONE);
            }
            vipIconView.setImageResource(R.drawable.tool_vip_icon_open);
            nameView.setText(getString(R.string.tool_username_login_false));
            avatarView.setImageResource(R.drawable.default_head);
            platformView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads icon and title from the same table position, binds them and appends the cell to
     * cellContainer, so cellContainer must already be set. The sign-out cell is remembered and
     * hidden while logged out.
     */
    private void bindCell(ViewGroup cellView, int groupIndex, int itemIndex) {
        int resId = cellIconResIds[groupIndex][itemIndex];
        int res = cellTitleResIds[groupIndex][itemIndex];
        ((ImageView) cellView.findViewById(R.id.icon)).setImageResource(resId);
        ((TextView) cellView.findViewById(R.id.title))
                .setText(res);
        cellView.setOnClickListener(this);
        // the title string resource doubles as the cell's view id
        cellView.setId(res);
        if (res == R.string.account_sign_out) {
            signOutCell = cellView;
            if (!AccountHelper.isLoggedIn()) signOutCell.setVisibility(View.GONE);
        }
        cellContainer.addView(cellView);
        // A view keeps only one click listener, so this replaces the fragment set above; cell
        // clicks reach cellClickListener, not onClick.
        cellView.setOnClickListener(cellClickListener);
    }

    /**
     * Routes cell clicks by view id, which bindCell set to the title string id. The incorrect and
     * collected sets both open CollectedListActivity with the TabActivity's currentTag, differing
     * only in ExamMode; clear cache deletes the exams directory through a fresh ClearCacheTask.
     */
    private View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.string.account_sign_out) {
                showSignOutDialog();
            }
            if (v.getId() == R.string.account_collections_set) {
                String tag = ((TabActivity) getActivity()).currentTag;
                CollectedListActivity.start(getActivity(), ExamMode.COLLECTED, tag);
            }
            if (v.getId() == R.string.account_guide) {
                String url = ApiConstants.host("http://www.guide-host.example/guide");
                CommonWebViewActivity.start(url, getContext(), getString(R.string.account_guide));
            }
            if (v.getId() == R.string.account_incorrect_set) {
                String tag = ((TabActivity) getActivity()).currentTag;
                CollectedListActivity.start(getActivity(), ExamMode.WRONG, tag);
            }
            if (v.getId() == R.string.account_about_us) {
                SimpleActivity.startAboutUs(getActivity());
            }
            if (v.getId() == R.string.account_clear_cache) {
                File file = FileCacheUtils.getExamsDir();
                new ClearCacheTask().execute(file);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the tab becomes hidden, the host toolbar is returned to full opacity.
        if (!isVisibleToUser) ((BaseActivity) getActivity()).setContentAlpha(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setContentAlpha(1);
        // Refreshing on every resume picks up login, VIP and avatar changes made while this
        // fragment was not in front.
        refreshUserInfo();
    }

    /**
     * Lets a host re-read account state without waiting for onResume.
     */
    public void refreshProfile() {
        refreshUserInfo();
    }

    /**
     * Only RESULT_OK is handled. For a pick, the chosen content is copied in 1 KB chunks into the
     * avatar "tmp" file. When no data URI comes back, as when the camera wrote straight to the
     * EXTRA_OUTPUT file, the copy is skipped and the existing tmp file goes to cropping. Any
     * exception shows the take-photo error dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if ((requestCode == REQUEST_PICK_IMAGE) || (requestCode == REQUEST_CAPTURE_IMAGE)) {
                try {
                    File tmpAvatarFile = new File(FileCacheUtils.getAvatarPath() + "tmp");
                    if (data != null && data.getData() != null) {
                        try (InputStream input = getContext().getContentResolver().openInputStream(data.getData())) {
                            // The old tmp file is deleted only after the source stream has opened,
                            // so a URI that cannot be opened throws first and leaves it in place.
                            tmpAvatarFile.delete();
                            try (OutputStream output = new FileOutputStream(tmpAvatarFile)) {
                                byte[] buffer = new byte[1024];
                                int read;
                                while ((read = input.read(buffer)) != -1) {
                                    output.write(buffer, 0, read);
                                }
                            }
                        }
                    }
                    cropImage(tmpAvatarFile);
                } catch (Exception e) {
                    ((BaseActivity) getActivity()).showMessageDialog(getString(R.string.user_take_photo),
                            getString(R.string.user_take_photo_err));
                }
            } else if (requestCode == REQUEST_CROP_IMAGE) {
                handleCapturedAvatar();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Invokes the listener at once with success and an empty string, so work passed here runs
     * synchronously on the caller's thread.
     */
    protected void notifySuccess(final AvatarListener l) {
        l.onResult(true, "");
    }
    /**
     * Confirming logs out through AccountHelper and resets the header to defaults; the cancel
     * button and dismissing with back do nothing.
     */
    public synchronized void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog logoutDialog = builder.create();
        logoutDialog.setTitle(getString(R.string.app_name));
        logoutDialog.setMessage(getString(R.string.alert_sign_out));
        logoutDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_sign_out_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        notifySuccess(new AvatarListener() {

                            @Override
                            public void onResult(boolean result, String data) {
                                AccountHelper.logout();
                                resetToDefaultProfile();
                            }
                        });
                    }
                });
        logoutDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.bt_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        logoutDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        logoutDialog.show();
    }

    /**
     * Pre-fills and selects the current user name. OK applies only text that is non-empty and
     * differs from the old name: with old "abc", both "" and "abc" are ignored, while "abd" calls
     * updateNickname. Dismissing the dialog hides the soft keyboard.
     */
    public void showNicknameDialog() {
        final String old = AccountHelper.getUserName();
        final EditText input = new EditText(getActivity());
        if (TextUtils.isEmpty(old)) {
            input.setText("");
        } else {
            input.setText(old);
        }
        input.selectAll();
        // Only this branch uses Builder.setOnDismissListener, which needs API 17; older builds set
        // the listener on the created dialog further down.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.user_change_nickname))
                    .setView(input);
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String value = input.getText().toString();
                            if (!TextUtils.isEmpty(value)) {
                                if (!value.equals(old)) {
                                    updateNickname(value);
                                }
                            }
                        }
                    });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface paramDialogInterface) {
                    AppUtils.toggleSoftInput(getActivity(), getView(), false);
                }
            });
            // builder.show creates and shows its own dialog, which is not kept in a variable here.
            builder.show();

            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        builder.create().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.user_change_nickname))
                .setView(input)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = input.getText().toString();
                                if (!TextUtils.isEmpty(value)) {
                                    if (!value.equals(old)) {
                                        updateNickname(value);
                                    }
                                }
                            }
                        }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface paramDialogInterface) {
                AppUtils.toggleSoftInput(getActivity(), input, false);
            }
        });
        dialog.show();

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    /**
     * Opens the avatar chooser and maps the choice. Camera first requests the camera permission
     * group, with one retry, then captures into the tmp file; library launches the image picker;
     * sign-out and nickname reuse their own dialogs.
     */
    protected void showAvatarChooser() {
            final UserChangeHeadIconDialogFragment dialog = UserChangeHeadIconDialogFragment.createInstance();
            dialog.setOnIconSelectedListener(new UserChangeHeadIconDialogFragment.OnIconSelectedListener() {
                @Override
                public void onIconSelected(int choice) {
                    switch (choice) {
                        case UserChangeHeadIconDialogFragment.CHOICE_CAMERA:
                            PermissionHelper.create()
                                    .setOnGranted(new Action<List<String>>() {
                                        @Override
                                        public void onAction(List<String> data) {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            File tmpAvatarFile = new File(
                                                    FileCacheUtils.getAvatarPath()
                                                            + "tmp");
                                            tmpAvatarFile.delete();
                                            Uri uri = com.altatro.dict.util.AppUtils.getFileUri(getActivity(), tmpAvatarFile);
                                            // Without a file URI, the camera has nowhere to write,
                                            // so the action stops with a failure toast before any
                                            // activity is started.
                                            if (uri == null) {
                                                Toast.makeText(getActivity(), R.string.do_action_fail, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                                            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                                        }
                                    })
                                    .setRetryCount(1)
                                    .setRationaleMessage(getString(R.string.permission_reason_camera))
                                    .setDeniedMessage(getString(R.string.permission_reason_camera_refuse))
                                    .request(getActivity(), com.yanzhenjie.permission.Permission.Group.CAMERA);


                            break;
                        case UserChangeHeadIconDialogFragment.CHOICE_LIBRARY:
                            Intent i = new Intent(Intent.ACTION_PICK, null);
                            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            File tmpAvatarFile = new File(
                                    FileCacheUtils.getAvatarPath() + "tmp");
                            // The picker is also given the tmp file's URI, but onActivityResult
                            // still copies the image from the returned data URI.
                            i.putExtra(MediaStore.EXTRA_OUTPUT,
                                    com.altatro.dict.util.AppUtils.getFileUri(getActivity(), tmpAvatarFile));
                            startActivityForResult(i, REQUEST_PICK_IMAGE);
                            break;
                        case UserChangeHeadIconDialogFragment.CHOICE_SIGN_OUT:
                            showSignOutDialog();
                            break;
                        case UserChangeHeadIconDialogFragment.CHOICE_NICKNAME:
                            showNicknameDialog();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Renames the source to avatar "tmp1" and gives that to the crop activity as input, with
     * "output" set to the original file path, so the 1:1, 150x150 result lands back at avatar
     * "tmp" for handleCapturedAvatar. The URI grant flags let the crop activity read and write
     * those files. Exceptions are only printed, so no crop result arrives.
     */
    public void cropImage(File file) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            File tmpavatar = new File(FileCacheUtils.getAvatarPath() + "tmp1");
            file.renameTo(tmpavatar);
            intent.setDataAndType(com.altatro.dict.util.AppUtils.getFileUri(getActivity(), tmpavatar), "image/jpeg");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("output", Uri.fromFile(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Avatar clicks go to onAvatarClick. The VIP icon does nothing for VIP users; other users see
     * purchase info when logged in, or a login toast and the login screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_avatar) {
            onAvatarClick();
        } else if (v.getId() == R.id.tool_userInfo_vip) {
            if (!AccountHelper.isVip()) {
                if (AccountHelper.isLoggedIn()) {
                    SimpleActivity.startPurchaseInfo(getActivity());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.login), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        }
    }

    /**
     * Takes the activity on the UI thread for the progress dialog, then uploads avatar "tmp" on
     * workThread. After the blocking upload it returns early if the fragment is detached or the
     * activity is finishing. On success the tmp file is renamed to the avatar file and shown;
     * either way a result dialog follows.
     */
    public void handleCapturedAvatar() {
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.showProgress("正在处理...");
        workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AuthApi api = new AuthApi(getActivity());
                final File photoFile = new File(
                        FileCacheUtils.getAvatarPath() + "tmp");
                final boolean result = api.uploadAvatar(photoFile);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.dismissProgress();
                            if (result) {
                                if (photoFile.exists()) {
                                    // Renaming rather than copying leaves no tmp file behind, so
                                    // the next pick or capture starts from a fresh one.
                                    photoFile.renameTo(new File(FileCacheUtils.getAvatarPath()));
                                    if (avatarView != null)
                                        ExamApi.showSampledImage(new File(FileCacheUtils.getAvatarPath()), R.drawable.default_head, avatarView);
                                }
                                activity.showMessageDialog(getActivity().getString(R.string.user_take_photo), getActivity().getString(
                                        R.string.user_take_photo_success));
                            } else {
                                activity.showMessageDialog(getActivity().getString(R.string.user_take_photo), getActivity().getString(
                                        R.string.user_take_photo_err));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        workThread.start();
    }

    /**
     * Uses the same worker-thread pattern as handleCapturedAvatar. A server result of 1 means
     * success; any other value shows the retry toast. On success the nickname is stored locally
     * and the header name is re-read.
     */
    public void updateNickname(final String nickname) {
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.showProgress("正在处理...");
        workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AuthApi api = new AuthApi(getActivity());
                final int result = api.updateNickname(nickname);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.dismissProgress();
                            if (result == 1) {
                                Toast.makeText(getActivity(), "修改昵称成功", Toast.LENGTH_SHORT).show();
                                AccountHelper.setNickname(nickname);
                                if (nameView != null) {
                                    // This sets the whole display name on nameView, including any
                                    // second line that refreshUserInfo would otherwise split off
                                    // into platformView.
                                    nameView.setText(AccountHelper.getLoginDisplayName());
                                }
                            } else {
                                Toast.makeText(getActivity(), "修改失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        workThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_account, container, false);
        // Pads the content below the status bar and the tab bar, for example 24 + 48 px gives a 72
        // px top padding.
        final int topPadding = ((BaseActivity) getActivity()).getStatusBarHeight()
                + getResources().getDimensionPixelSize(R.dimen.tab_height);
        rootView.setPadding(0, topPadding, 0, 0);

        // cellContainer has to be assigned before buildCells, because bindCell adds each cell to
        // it.
        cellContainer = (LinearLayout) rootView.findViewById(R.id.all_cells);
        buildCells(inflater, cellContainer, savedInstanceState);
        avatarView = (ImageView) rootView.findViewById(R.id.account_avatar);
        avatarView.setOnClickListener(this);
        nameView = (TextView) rootView.findViewById(R.id.account_name);
        platformView = (TextView) rootView.findViewById(R.id.account_platform);

        vipIconView = (ImageView) rootView.findViewById(R.id.tool_userInfo_vip);
        vipIconView.setOnClickListener(this);

        ((BaseActivity) getActivity()).setContentAlpha(1);
        return rootView;
    }
}
