/*
 * Hosts a three-tab screen (mock exams, question bank, personal center) whose fragments are
 * created on first use and then hidden or shown in one container. On creation it loads the exam
 * types; a stored type that still exists is selected straight away, otherwise a non-cancelable
 * ExamTypeDialog reopens itself until a type is chosen. Selecting a type stores it, updates the
 * title and refreshes the fragments. It also builds mock-exam header views that show an exam-date
 * countdown and a done-question count. A Handler runs the back-to-exit timeout, the dialog
 * re-prompt and the reload after a VIP-status broadcast.
 */
package com.altatro.tiku.ui.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altatro.dict.util.AppUtils;
import com.altatro.tiku.R;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.model.ExamTypeModel;
import com.altatro.tiku.ui.account.AccountHelper;
import com.altatro.tiku.util.DateUtils;
import com.altatro.tiku.util.ExamPrefs;

import app.common.base.callback.AvatarListener;
import okhttp3.Request;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * TabActivity for app simulations and categories
 */
public class TabActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 底部导航菜单
     */
// 模拟考试
    private final int TAB_INDEX_SIMULATIONS = 0;
    //试题库
    private final int TAB_INDEX_CATEGORIES = 1;
    //个人中心
    private final int TAB_INDEX_USER_INFO = 2;


    /**
     * HEAD
     */
    // 标题
    private TextView actionBarType;

    /**
     * The title label and the empty-state refresh view share one path: before the types have
     * loaded they retry the load, which itself selects a type or opens the picker; after loading
     * they open the picker so the user can switch type.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.actionbar_type || id == R.id.empty_refresh) {
            if (examTypes == null) {
                loadExamTypes();
            } else {
                showExamTypeDialog();
            }
        } else {
            // Tab clicks do nothing until an exam type is set, because every fragment and header
            // reads currentTag.
            if (TextUtils.isEmpty(currentTag)) {
                return;
            }
            if (id == R.id.tab_simulations) {
                // SIMULATIONS
                if (currentTab == TAB_INDEX_SIMULATIONS) return;
                // currentTab is updated after switchTab even when switchTab returns early because
                // the activity is finishing.
                switchTab(TAB_INDEX_SIMULATIONS);
                currentTab = TAB_INDEX_SIMULATIONS;
            } else if (id == R.id.tab_categories) {
                // CATEGORIES
                if (currentTab == TAB_INDEX_CATEGORIES) return;
                switchTab(TAB_INDEX_CATEGORIES);
                currentTab = TAB_INDEX_CATEGORIES;
            } else if (id == R.id.tab_userinfo) {
                // USER INFO
                if (currentTab == TAB_INDEX_USER_INFO) return;
                switchTab(TAB_INDEX_USER_INFO);
                currentTab = TAB_INDEX_USER_INFO;
            }
        }
    }


    /**
     * A first press shows a hint, sets exitPending to 1 and schedules MSG_CLEAR_EXIT one second
     * later. A second press inside that window reaches super and leaves. After the reset, the next
     * press counts as a first press again.
     */
    @Override
    public void onBackPressed() {
        if (exitPending == 0) {
            showToast2(getString(R.string.exit_app));
            exitPending = 1;
            handler.sendEmptyMessageDelayed(MSG_CLEAR_EXIT, 1000);
        } else
            super.onBackPressed();
    }

    /**
     * Opens a picker on the stored exam date for the current type, or on today when none is
     * stored. The chosen date is saved per type and every header is redrawn.
     */
    private void showDatePicker() {
        final Date date = ExamPrefs.getExamDate(currentTag);
        boardCalendar = Calendar.getInstance();
        if (date != null)
            boardCalendar.setTime(date);

        int year = boardCalendar.get(Calendar.YEAR);
        int month = boardCalendar.get(Calendar.MONTH);
        int day = boardCalendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // boardCalendar is replaced on each opening and shared with this listener, so it
                // is checked before use.
                if (boardCalendar == null)
                    return;
                // DatePicker and Calendar both count months from zero, so monthOfYear goes
                // straight into set without adjustment.
                boardCalendar.set(year, monthOfYear, dayOfMonth);
                ExamPrefs.setExamDate(boardCalendar.getTime(), currentTag);
                updateBoardInfo(boardCalendar.getTime());
            }

        }, year, month, day);

        datePicker.setTitle(getString(R.string.datepicker_title, examTypeTitle));
        Calendar minDate = Calendar.getInstance();
        // The lower bound is one second before now, so today can still be picked while earlier
        // days are blocked.
        datePicker.getDatePicker().setMinDate(minDate.getTime().getTime() - 1000);
        // The same Calendar is reused for the upper bound: it moves one year ahead and then to
        // December 31. A picker opened in any month of year Y therefore allows dates up to the
        // last day of Y+1.
        minDate.add(Calendar.YEAR, 1);
        minDate.set(Calendar.MONTH, Calendar.DECEMBER);
        minDate.set(Calendar.DAY_OF_MONTH, 31);
        datePicker.getDatePicker().setMaxDate(minDate.getTime().getTime());
        datePicker.show();
    }

    /**
     * Set for tab
     */
    private int currentTab = -1;

    /**
     * The 'what' codes that the handler below dispatches on.
     */
    private static final int MSG_CLEAR_EXIT = 1;
    private static final int MSG_SHOW_EXAM_TYPE_DIALOG = 2;
    private static final int MSG_REFRESH_SIMULATIONS = 3;


    /**
     * Either 0 or 1; set to 1 by the first back press and cleared by MSG_CLEAR_EXIT.
     */
    private int exitPending = 0;

    /**
     * Created during construction on the main thread, so it is bound to the main looper, and every
     * message below runs on the UI thread. It is public so that ExamTypeDialog can post the
     * re-prompt message to it.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR_EXIT:
                    exitPending = 0;
                    break;
                case MSG_SHOW_EXAM_TYPE_DIALOG:
                    // Reached when the picker was dismissed without a choice: the prompt is
                    // repeated together with a fresh dialog.
                    showToast2(getString(R.string.toast_select_type));
                    showExamTypeDialog();
                    break;
                case MSG_REFRESH_SIMULATIONS:
                    applyVIPChange();
                    break;
            }
        }

    };

    /**
     * Only the mock-exam fragment reloads on a VIP change; if that tab has never been shown there
     * is nothing to reload.
     */
    private void applyVIPChange() {
        if (simulationsFragment != null)
            simulationsFragment.reloadExams(true);
    }

    /**
     * The fragment fields stay null until showFragment first adds them, which is why every caller
     * checks them for null.
     */
    LinearLayout tabSimulations;
    LinearLayout tabCategories;
    LinearLayout tabUserInfo;
    SimulationsFragment simulationsFragment;
    CategoriesFragment categoriesFragment;
    AccountFragment accountFragment;
    private ImageView simulationsIcon;
    private ImageView categoriesIcon;
    private ImageView userInfoIcon;
    private TextView simulationsLabel;
    private TextView categoriesLabel;
    private TextView userInfoLabel;

    /**
     * 考试类型
     */
    public ExamTypeModel[] examTypes;
    /**
     * Kept so that showExamTypeDialog can skip while a picker is still added, which stops two
     * pickers from stacking.
     */
    DialogFragment examTypeDialog;
    /**
     * 考试的标签
     */
    public String examTypeTitle;
    /**
     * 模考头部View
     */
    private ArrayList<TextView> boardInfoViews = new ArrayList<TextView>();
    /**
     * These lists run in parallel with boardInfoViews: each createHeaderView call appends one view
     * to each list, so all headers created so far are redrawn together by updateBoardInfo.
     */
    private ArrayList<View> boardDayViews = new ArrayList<View>();
    private ArrayList<TextView> boardInfo1Views = new ArrayList<TextView>();
    private ArrayList<View> boardAddDateViews = new ArrayList<View>();
    private ArrayList<TextView> boardPrefixViews = new ArrayList<TextView>();
    private View tabParent;
    /**
     * Shared by showDatePicker and its date-set listener; it holds the date currently being
     * edited.
     */
    private Calendar boardCalendar;


    /**
     * The local broadcast can arrive at any point in the lifecycle, so it only posts
     * MSG_REFRESH_SIMULATIONS and lets the handler run the reload on the UI thread.
     */
    private BroadcastReceiver vipStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            handler.sendEmptyMessage(MSG_REFRESH_SIMULATIONS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A type dialog re-created by the framework (rotation, restored process) has lost its
        // types; it is dropped, and loadExamTypes below shows a new one when a choice is needed.
        Fragment restoredDialog = getSupportFragmentManager().findFragmentByTag("dialog");
        if (restoredDialog instanceof ExamTypeDialog)
            getSupportFragmentManager().beginTransaction().remove(restoredDialog).commitNow();
        setContentView(R.layout.activity_main_tab);
        // currentTag must be read before initViews, which only switches tab when a type is already
        // stored.
        currentTag = ExamPrefs.getExamType();
        setTranslucentStatus(true);
        ExamApi.init(getApplicationContext());

        initViews();
        // The registration is paired with the unregister in onDestroy; loadExamTypes comes last
        // because its callback uses the views that initViews found.
        LocalBroadcastManager.getInstance(this).registerReceiver(vipStatusReceiver, new IntentFilter("com.altatro.ting.vip_status_changed"));
        loadExamTypes();

    }

    /**
     * Binds the tab views and their listeners. When a type is stored it calls switchTab with
     * currentTab still at -1. That index matches no case, so no fragment is added and only the
     * icons are reset. The real first tab appears later through refreshCurrentFragments.
     */
    private void initViews() {

        tabSimulations = (LinearLayout) findViewById(R.id.tab_simulations);
        tabCategories = (LinearLayout) findViewById(R.id.tab_categories);
        tabUserInfo = (LinearLayout) findViewById(R.id.tab_userinfo);

        simulationsIcon = (ImageView) tabSimulations.findViewById(R.id.tab_simulations_image);
        simulationsLabel = (TextView) tabSimulations.findViewById(R.id.tab_simulations_text);

        categoriesIcon = (ImageView) tabCategories.findViewById(R.id.tab_categories_image);
        categoriesLabel = (TextView) tabCategories.findViewById(R.id.tab_categories_text);

        userInfoIcon = (ImageView) tabUserInfo.findViewById(R.id.tab_userinfo_image);
        userInfoLabel = (TextView) tabUserInfo.findViewById(R.id.tab_userinfo_text);

        actionBarType = (TextView) findViewById(R.id.actionbar_type);
        actionBarType.setOnClickListener(this);

        tabSimulations.setOnClickListener(this);
        tabCategories.setOnClickListener(this);
        tabUserInfo.setOnClickListener(this);

        tabParent = findViewById(R.id.tab_parent);
        if (!TextUtils.isEmpty(currentTag)) {
            switchTab(currentTab);
        }
    }

    private void resetTabIcons() {
        simulationsIcon.setImageResource(R.drawable.tab_exam);
        categoriesIcon.setImageResource(R.drawable.tab_test_library);
        userInfoIcon.setImageResource(R.drawable.tab_personal_center);
        // A color filter of 0 is a fully transparent tint, which removes the app-color tint that
        // updateTabStyle applies.
        simulationsIcon.setColorFilter(0);
        categoriesIcon.setColorFilter(0);
        userInfoIcon.setColorFilter(0);
        simulationsLabel.setSelected(false);
        categoriesLabel.setSelected(false);
        userInfoLabel.setSelected(false);
    }

    /**
     * Every return to the foreground re-checks the account state in the mock-exam fragment and
     * refreshes the question bank, for whichever of them exist.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (simulationsFragment != null) {
            simulationsFragment.checkAccountState();
        }
        if (categoriesFragment != null) {
            categoriesFragment.refreshCategories();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vipStatusReceiver);
        super.onDestroy();
    }

    /**
     * The first call after a type is chosen, while currentTab is still -1, opens the question-bank
     * tab as the default. Later calls only refresh fragments that already exist.
     */
    private void refreshCurrentFragments() {
        if (currentTab == -1) {
            currentTab = TAB_INDEX_CATEGORIES;
            switchTab(TAB_INDEX_CATEGORIES);
        } else {
            if (simulationsFragment != null) {
                simulationsFragment.checkAccountState();
            }
            if (categoriesFragment != null) {
                categoriesFragment.refreshCategories();
            }
        }
    }

    /**
     * The network callbacks may arrive off the main thread, so both results are handed to
     * runOnUiThread before touching views or fields.
     */
    private void loadExamTypes() {
        ExamDataManager.fetchExamTypes(this, false, new ExamDataManager.ResultCallback<ExamTypeModel[]>() {

            @Override
            public void onFailure(Request call, IOException e) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The first toast depends on connectivity: a not-connected message when
                        // offline, otherwise a wait-and-retry message. showToast2 then shows the
                        // wait message in either case.
                        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
                            Toast.makeText(getApplicationContext(), R.string.toast_not_connect_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.net_error_wait, Toast.LENGTH_SHORT).show();
                        }
                        showToast2(getString(R.string.net_error_wait));
                    }
                });

            }

            @Override
            public void onSuccess(final ExamTypeModel[] result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A null or empty list is handled exactly like a network failure, reusing
                        // onFailure with null arguments. examTypes then stays as it was, so the
                        // next title tap retries the load.
                        if (result == null || result.length == 0) {
                            onFailure(null, null);
                            return;
                        }
                        examTypes = result;
                        // The same array is handed to AccountHelper so that other screens can look
                        // up types.
                        AccountHelper.setExamTypes(examTypes);
                        // With no stored type the user has to pick one, and the picker cannot be
                        // cancelled.
                        if (TextUtils.isEmpty(currentTag)) {
                            showExamTypeDialog();
                        } else {
                            int length = examTypes.length;
                            for (int i = 0; i < length; i++) {
                                // Only an exact id match restores the stored type. If the stored
                                // id is no longer in the list, the loop ends and the picker opens
                                // instead.
                                if (examTypes[i].id.equals(currentTag)) {
                                    final int j = i;

                                    // This already runs on the UI thread, and runOnUiThread runs
                                    // its action immediately in that case, so selectExamType
                                    // happens before the return.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            selectExamType(j);
                                        }
                                    });

                                    return;
                                }
                            }
                            showExamTypeDialog();
                        }
                    }
                });

            }
        });
    }

    /**
     * The tag and title are set before refreshCurrentFragments, because the fragments and headers
     * read both. The done-question count is fetched only when none is cached for this type. On
     * success the count is written into every header and the fragments are refreshed a second
     * time.
     */
    private void selectExamType(int which) {
        currentTag = examTypes[which].id;
        examTypeTitle = examTypes[which].title;
        actionBarType.setText(examTypes[which].title);
        ExamPrefs.setExamType(examTypes[which].id);
        // Starts loading the collected-question list for the newly chosen type.
        ExamDataManager.loadCollectedList(this, examTypes[which].id);
        refreshCurrentFragments();
        if (TextUtils.isEmpty(ExamPrefs.getExamCount(currentTag)))
            ExamApi.getInstance().fetchUserExamCount(currentTag, new AvatarListener() {

                @Override
                public void onResult(final boolean success, final String message) {
                    if (success) {

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                for (TextView boardInfo : boardInfoViews) {
                                    if (boardInfo != null)
                                        boardInfo.setText(message);
                                }

                                refreshCurrentFragments();
                            }
                        });

                    }

                }
            });
    }

    private void notifyTabChanged(int index) {
    }

    /**
     * Hides every existing fragment in its own transaction, committed before showFragment builds
     * the transaction that adds or shows the target.
     */
    private void hideAllFragments() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (simulationsFragment != null)
            trans.hide(simulationsFragment);
        if (categoriesFragment != null)
            trans.hide(categoriesFragment);
        if (accountFragment != null)
            trans.hide(accountFragment);
        trans.commit();
    }

    /**
     * Each fragment is added on its first visit and only shown after that, so its state survives
     * tab changes. An index outside the three tab constants matches no case and commits an empty
     * transaction.
     */
    private void showFragment(int index) {
        hideAllFragments();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        switch (index) {
            case TAB_INDEX_SIMULATIONS:
                if (simulationsFragment == null) {
                    simulationsFragment = new SimulationsFragment();
                    trans.add(R.id.tab_content, simulationsFragment);
                } else {
                    trans.show(simulationsFragment);
                }
                break;
            case TAB_INDEX_CATEGORIES:
                if (categoriesFragment == null) {
                    categoriesFragment = new CategoriesFragment();
                    trans.add(R.id.tab_content, categoriesFragment);
                } else {
                    trans.show(categoriesFragment);
                }
                break;
            case TAB_INDEX_USER_INFO:
                if (accountFragment == null) {
                    accountFragment = new AccountFragment();
                    // The personal-center fragment is placed in the first child of tabParent
                    // rather than in tab_content, so that child must carry a view id in the
                    // layout.
                    trans.add(((ViewGroup) tabParent).getChildAt(0).getId(), accountFragment);
                } else {
                    trans.show(accountFragment);
                }
                break;
        }
        trans.commit();
    }

    /**
     * Starts from the all-off state of resetTabIcons, then marks only the chosen tab with a
     * selected label and an app-color SRC_ATOP tint.
     */
    private void updateTabStyle(int index) {
        resetTabIcons();
        switch (index) {
            case TAB_INDEX_SIMULATIONS:
                simulationsIcon.setImageResource(R.drawable.tab_exam);
                simulationsLabel.setSelected(true);
                simulationsIcon.setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
                break;
            case TAB_INDEX_CATEGORIES:
                categoriesIcon.setImageResource(R.drawable.tab_test_library);
                categoriesLabel.setSelected(true);
                categoriesIcon.setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
                break;
            case TAB_INDEX_USER_INFO:
                userInfoIcon.setImageResource(R.drawable.tab_personal_center);
                userInfoLabel.setSelected(true);
                userInfoIcon.setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
                break;
        }
    }

    /**
     * Fragment transactions must not be committed on a finishing or destroyed activity.
     * isDestroyed exists only from API 17, so older devices can check isFinishing alone.
     */
    private void switchTab(int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isFinishing() || isDestroyed())
                return;
        } else {
            if (isFinishing())
                return;
        }

        notifyTabChanged(i);
        showFragment(i);
        updateTabStyle(i);
    }

    /**
     * Returns early while a picker is still added. Otherwise it builds a new dialog with the
     * current types and tag. Any exception thrown by show is swallowed, and in that case no dialog
     * appears.
     */
    private void showExamTypeDialog() {
        if (examTypeDialog != null && examTypeDialog.isAdded())
            return;

        examTypeDialog = new ExamTypeDialog();
        ((ExamTypeDialog) examTypeDialog).setExamTypes(examTypes, currentTag);
        try {
            examTypeDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
        }
    }

    /**
     * Lists the exam types and highlights the current one. A tap selects that type in the activity
     * and closes the dialog. The dialog cannot be cancelled, and if it is dismissed with no type
     * chosen it asks the activity to show it again after 300 ms.
     */
    public static class ExamTypeDialog extends android.support.v4.app.DialogFragment {
        private ExamTypeModel[] examTypes;
        private String selectedTypeId;
        private int selectedIndex;

        public ExamTypeDialog() {
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), R.style.translucent_dialogue);
            // Back presses and outside touches cannot close it, so the user has to tap a type.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // selectedTypeId is non-empty either when the dialog was opened to change an existing
            // type or after a tap. In both cases dismissal ends here without a re-prompt.
            if (!TextUtils.isEmpty(selectedTypeId))
                return;

            // no exam type chosen yet: ask again
            if (getActivity() instanceof TabActivity) {
                ((TabActivity) getActivity()).handler.sendEmptyMessageDelayed(MSG_SHOW_EXAM_TYPE_DIALOG, 300);
            }

        }

        /**
         * Must be called before the dialog is shown, because onCreateView reads examTypes.length
         * straight away.
         */
        public void setExamTypes(ExamTypeModel[] examTypes, String selectedTypeId) {
            this.examTypes = examTypes;
            this.selectedTypeId = selectedTypeId;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.dialog_examtype, container);
            ListView listView = (ListView) root.findViewById(R.id.dialog_list);
            // When no id matches, for example on a first launch with an empty tag, selectedIndex
            // stays 0 and the first row is highlighted.
            int length = examTypes.length;
            for (int i = 0; i < length; i++) {
                if (examTypes[i].id.equals(selectedTypeId)) {
                    selectedIndex = i;
                    break;
                }
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // selectedTypeId is set before dismiss, so onDismiss sees a choice and does
                    // not re-prompt.
                    selectedIndex = position;
                    selectedTypeId = examTypes[position].id;
                    ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                    if (getActivity() instanceof TabActivity) {
                        ((TabActivity) getActivity()).selectExamType(position);
                    }
                    dismiss();
                }
            });
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return examTypes == null ? 0 : examTypes.length;
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Recycled rows are reused, so both branches below reset the background and
                    // text color; otherwise a reused row could keep an old highlight.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exametype_item, parent, false);
                    }
                    TextView textView = (TextView) convertView.findViewById(R.id.text);
                    textView.setText(examTypes[position].title);
                    if (selectedIndex == position) {
                        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.examtype_dialogue_item_bkg));
                        textView.setTextColor(getResources().getColor(R.color.app_color));
                    } else {
                        textView.setBackgroundDrawable(null);
                        textView.setTextColor(getResources().getColor(R.color.list_item_1));
                    }
                    return convertView;
                }
            });
            return root;
        }
    }

    /**
     * Each call inflates a fresh header and appends its views to the shared lists, then fills it
     * from the stored date. The lists only grow, so headers from earlier calls stay in them and
     * keep receiving updates.
     */
    public View createHeaderView(LayoutInflater inflater) {

        View header = inflater.inflate(R.layout.simulations_head, null);
        Date date = ExamPrefs.getExamDate(currentTag);

        boardInfoViews.add((TextView) header.findViewById(R.id.board_info2));

        boardDayViews.add(header.findViewById(R.id.board_day));
        boardInfo1Views.add((TextView) header.findViewById(R.id.board_info1));
        boardAddDateViews.add(header.findViewById(R.id.board_add_date));
        boardPrefixViews.add((TextView) header.findViewById(R.id.prefix));
        updateBoardInfo(date);
        return header;
    }

    /**
     * Fetches the done-question count again and writes the returned message into the count view of
     * every registered header.
     */
    public void refreshBoardInfo() {
        ExamApi.getInstance().fetchUserExamCount(currentTag, new AvatarListener() {
            @Override
            public void onResult(final boolean success, final String message) {
                if (success) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            for (TextView boardInfo : boardInfoViews) {
                                if (boardInfo != null)
                                    boardInfo.setText(message);
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Redraws every header in one of two states. With a date it shows the date line, the day count
     * with a past or remaining prefix, and a tappable day view, and it hides the add-date view.
     * Without a date it shows the tappable add-date view and hides the day view. Both the day view
     * and the add-date view open showDatePicker.
     */
    public void updateBoardInfo(Date date) {

        View.OnClickListener dateClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.board_add_date || id == R.id.board_day) {
                    showDatePicker();
                }
            }
        };
        String info1;
        if (date != null) {
            // The date is formatted in the device's default locale and time zone.
            String dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
            // 考试日期__(考试名称)距离考试：
            info1 = getString(R.string.board_info1, dateString, examTypeTitle);
            Calendar current = Calendar.getInstance();
            Date curDate = current.getTime();
            // The prefix comes from DateUtils.isBefore: a date before now gets the 'past' label,
            // and any other date gets the 'remaining' label next to the daysBetween figure.
            String days = "" + DateUtils.daysBetween(date, curDate);
            if (DateUtils.isBefore(date, curDate)) {
                for (TextView prefix : boardPrefixViews) {
                    prefix.setText(getString(R.string.tab_past));
                }
            } else {
                for (TextView prefix : boardPrefixViews) {
                    prefix.setText(getString(R.string.tab_remain));
                }
            }
            for (View boardDay : boardDayViews) {
                if (boardDay == null)
                    continue;
                TextView days1 = (TextView) boardDay.findViewById(R.id.board_day1);
                days1.setText(days);
                boardDay.setVisibility(View.VISIBLE);
                boardDay.setOnClickListener(dateClickListener);
            }

            for (View boardAddDate : boardAddDateViews) {
                if (boardAddDate == null)
                    continue;
                boardAddDate.setVisibility(View.GONE);
            }

        } else {
            info1 = getString(R.string.board_info12);
            for (View boardAddDate : boardAddDateViews) {
                if (boardAddDate == null)
                    continue;
                boardAddDate.setVisibility(View.VISIBLE);
                boardAddDate.setOnClickListener(dateClickListener);
            }
            for (View boardDay : boardDayViews) {
                if (boardDay == null)
                    continue;
                boardDay.setVisibility(View.GONE);
            }
        }
        // 已经做过的题目：
        String info2 = ExamPrefs.getExamCount(currentTag);
        // When no count is cached for the current type, the header shows the fallback string until
        // a fetch returns a count.
        if (TextUtils.isEmpty(info2)) {
            info2 = getString(R.string.board_info22);
        }

        for (TextView boardInfo1 : boardInfo1Views) {
            boardInfo1.setText(info1);
        }

        for (TextView boardInfo : boardInfoViews) {
            boardInfo.setText(info2);
        }

    }

    /**
     * desc: 刷新 fragment 的 data
     */
    public void refreshFragmentsData() {
        //主考测试
        if (simulationsFragment != null) {
            // Public refresh for other screens: the mock-exam fragment re-checks account state and
            // the personal-center fragment reloads its profile, each only if it has been created.
            simulationsFragment.checkAccountState();
        }
        //个人中心
        if (accountFragment != null)
            accountFragment.refreshProfile();
    }
}
