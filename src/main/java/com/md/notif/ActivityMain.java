/*
 * Runs the main screen: a drawer menu, two swipeable note lists (recent and preset) and an input
 * field for adding notes. onCreate picks a theme, wires the views and starts one background load
 * per page. Each MyLoadTask queries NoteRepositary and then either refills the list tagged with
 * its page number or creates that list and appends it to the pager. New notes go through addNote,
 * which stores them, posts a notification for active ones and reloads the affected page. Local
 * broadcasts, the drawer-close callback and the multi-select mode also trigger reloads, and
 * isActionMode blocks adding and tapping while a selection is open.
 */
package com.md.notif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.md.notif.Model.NoteItem;
import com.md.notif.Model.NoteRepositary;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    private static final String TAG = "myLog_Main";
    private Context context;
    private NavigationView navigationView;
    public static final String BROADCAST_ACTION = "md.notif.action.main";
    public static final String ACTION_UPDATE_PAGE1 = "md_notif_update_page1";
    /**
     * Set when the recent-count item is tapped; onDrawerClosed reloads the recent page once and
     * clears it, so the list is rebuilt only after the drawer has closed.
     */
    private boolean needReloadPage;
    private MyPagerAdapter pagerAdapter;
    private boolean isActionMode; //список в режиме удаления
    private EditText etInput; //поле ввода
    private ImageButton ibAdd;
    private ViewPager viewPager;
    private boolean isBlackTheme;
    private DrawerLayout drawerLayout;
    private NotifManager notifManager;
    private int pl_fp = 0; //положение списка
    private int pl_fpf = 0;
    /**
     * Runs the delayed drawer actions on the thread that created the activity, which is the main
     * thread here.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Message codes handled by MyHandler; onNavigationItemSelected sends each one with a 300 ms
     * delay.
     */
    static final int HDL_RESTART = 1;
    static final int HDL_SHARE = 2;
    static final int HDL_MORE_APPS = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        int miuiVersion = -1;
        // The system property is read through reflection. Any failure, including a missing or
        // non-numeric value, leaves miuiVersion at -1, which the grouping check below treats as
        // acceptable.
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            String version = (String) method.invoke(spClz, "ro.miui.ui.version.code");
            miuiVersion = Integer.parseInt(version);
        } catch (Exception e) {
        }

        //черная или белая тема
        isBlackTheme = Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false);
        // The theme must be set before setContentView so that the inflated views use it. The first
        // style of each pair is used only from API 23 (M) on and when the manufacturer check is
        // false; for example, a dark-theme device on API 22 gets AppTheme2Black_NoActionBar.
        if (!isBlackTheme) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isXiaomi) {
                setTheme(R.style.AppTheme_NoActionBar);
            } else {
                setTheme(R.style.AppTheme2_NoActionBar);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isXiaomi) {
                setTheme(R.style.AppThemeBlack_NoActionBar);
            } else {
                setTheme(R.style.AppTheme2Black_NoActionBar);
            }
        }

        setContentView(R.layout.activity_main);

        context = this;

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout.addDrawerListener(drawerListener);

        ImageButton ibToolbarMenu = findViewById(R.id.ib_menu);
        ibToolbarMenu.setOnClickListener(onMenuClickListener);

        //если версия меньше, чем Nougat, либо версия MIUI ниже 7, то удаляем пункт настройки группировки из меню
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (miuiVersion == -1 || miuiVersion >= 7))) {
            // For example, API 24 with miuiVersion -1 keeps the grouping item, while API 23, or
            // API 26 with version 6, removes it.
            navigationView.getMenu().removeItem(R.id.nav_grouping);
        } else {
            //иначе выставляем иконку в зависимости от установленного значения группировки
            setUIGrouping(navigationView.getMenu().findItem(R.id.nav_grouping), false);
        }

        // The theme item is labelled with the theme it switches to, not with the current one.
        if (isBlackTheme) {
            navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getString(R.string.light_theme));
        } else {
            navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getString(R.string.dark_theme));
        }

        TabLayout tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        // The adapter starts empty; pages are appended only when each MyLoadTask finishes.
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        etInput = findViewById(R.id.et_input);

        ibAdd = findViewById(R.id.btn_add);
        ibAdd.setOnClickListener(onAddClickListener);

        //получение из настроект, сколько показывать последних записей
        int count = Utils.readPreferenceInt(context, R.string.pref_key_recent_count, 20);
        // Copied into the repository's static field before the first load; navRecentCountClick
        // updates the same field. The default is 20 when nothing is saved.
        NoteRepositary.recentCount = count;
        navigationView.getMenu().findItem(R.id.nav_recent_count).setTitle(String.format("%s: %s", getString(R.string.recent_count), count));

        notifManager = new NotifManager(context);
        // Both loads go through AsyncTask.execute, which runs tasks one after another. The recent
        // list is therefore appended first and sits at pager position 0, the position
        // onAddClickListener treats as the active-note page.
        loadPage(Consts.PAGE_RECENT);
        loadPage(Consts.PAGE_PRESET);

        //слушаем локальные широковещательные сообщения внутри приложения и из сервиса
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver,
                new IntentFilter(BROADCAST_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so a destroyed activity gets no more reload
        // requests.
        super.onDestroy();
        //убираем слушателя локальных широковещательных сообщений
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    //загрузка страницы со списком заметок
    private void loadPage(int pageNum) {
        //создаем поток загрузки, передаем ему контекст
        MyLoadTask loadTask = new MyLoadTask((ActivityMain)context);
        //запуск потока
        loadTask.execute(pageNum);
    }

    //обработчик локальных широковещательных сообщений
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //получаем сообщения, определяем, что они содержат
            if (intent != null && intent.getExtras() != null) {
                // Only the DO extra is read. An intent without extras or without DO is ignored,
                // and only ACTION_UPDATE_PAGE1, as sent by DismissedNoteReceiver, reloads the
                // recent page.
                String action = (String) intent.getExtras().get("DO");
                if (action == null) return;
                switch (action) {
                    case ACTION_UPDATE_PAGE1:
                        loadPage(Consts.PAGE_RECENT);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Stamps the note with the current time in the database format and stores it. It then copies
     * the new row id into the note, narrowed from long to int, so the notification refers to the
     * stored row. Active notes get a notification and refresh the recent page; any other type
     * refreshes only the preset page.
     */
    private void addNote(NoteItem note) {
        Date date = Calendar.getInstance().getTime();
        note.setDate(Utils.dateToDB(date, Utils.DATE_FORMAT_DB));
        long lastId = NoteRepositary.addNote(context, note);
        note.setId((int)lastId);
        if (note.getType() == Consts.NOTE_TYPE_ACTIVE) {
            notifManager.addNotification(note);
            loadPage(Consts.PAGE_RECENT);
        } else {
            loadPage(Consts.PAGE_PRESET);
        }
    }

    //нажатие в списке создает новую активную заметку с текстом выбранной
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while a selection is open. Otherwise the tapped note, from either
            // page, is copied as a new active note with the same text and color but a new date and
            // id; addNote replaces the -1 id.
            if (!isActionMode) {
                NoteItem noteItem =(NoteItem) parent.getAdapter().getItem(position);
                NoteItem newItemState = new NoteItem(-1, Consts.NOTE_TYPE_ACTIVE, "", noteItem.getText(),
                        "", noteItem.getColor());
                addNote(newItemState);
            }
        }
    };

    //нажатие на кнопку "Добавить" расходится в зависимости от того, на какой закладке находимся
    View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = viewPager.getCurrentItem();
            String inputString = etInput.getText().toString();
            // Empty input or an open selection adds nothing and leaves the text in place. Position
            // 0 creates an active note; any other position creates a preset with color 0.
            if ((inputString.equals(""))
                    || (isActionMode)) return;
            if (pos == 0) {
                addNote(new NoteItem(-1, Consts.NOTE_TYPE_ACTIVE, "", inputString, "", 0));
            } else {
                addNote(new NoteItem(-1, Consts.NOTE_TYPE_PRESET, "", inputString, "", 0));
            }
            etInput.setText("");
        }
    };

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Only the recent-count item leaves the drawer open, and the reload it needs waits for
        // onDrawerClosed via needReloadPage; every other item closes the drawer at the end.
        boolean isNeedCloseDrawer = true;

        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_recent_count:
                isNeedCloseDrawer = false;
                needReloadPage = true;
                navRecentCountClick();
                break;
            case R.id.nav_grouping:
                setUIGrouping(item, true);
                break;
            case R.id.nav_theme:
                // Saves the opposite theme, then restarts after 300 ms so that the new onCreate
                // reads the new value; the closeDrawer call below runs before the restart.
                Utils.savePreferenceBoolean(context, R.string.pref_key_black_theme, !isBlackTheme);
                myHandler.sendEmptyMessageDelayed(HDL_RESTART, 300);
                break;
            case R.id.nav_share:
                myHandler.sendEmptyMessageDelayed(HDL_SHARE, 300);
                break;
            case R.id.nav_more_apps:
                myHandler.sendEmptyMessageDelayed(HDL_MORE_APPS, 300);
                break;
        }

        if (isNeedCloseDrawer) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Returning true shows the item as selected in the navigation view.
        return true;
    }

    /**
     * Carries the delayed drawer actions. The weak reference lets a finished activity be
     * collected, and a message that arrives after that does nothing.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ActivityMain> activityReference;

        MyHandler(ActivityMain activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityMain activity = activityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HDL_RESTART:
                        activity.restartActivity();
                        break;
                    case HDL_SHARE:
                        Utils.shareApp(activity.context);
                        break;
                    case HDL_MORE_APPS:
                        Utils.moreApp(activity.context);
                        break;
                }
            }
        }
    }

    //нажатие на элементd в бок-меню "количество последних заметок"
    private void navRecentCountClick() {
        // Cycles the saved count 20 → 40 → 60 → 20, and any other stored value also resets to 20.
        // For example, a saved 40 gives 60, which is shown in the menu title, saved and copied
        // into NoteRepositary.recentCount.
        int curCount = Utils.readPreferenceInt(context, R.string.pref_key_recent_count, 20);
        int count = 20;
        if (curCount == 20) {
            count = 40;
        } else if (curCount == 40) {
            count = 60;
        }
        //меняем на нужный в разделе меню (бок-меню)
        navigationView.getMenu().findItem(R.id.nav_recent_count).setTitle(String.format("%s: %s", getString(R.string.recent_count), count));
        //сохраняем в настройках
        Utils.savePreferenceInt(context, R.string.pref_key_recent_count, count);
        NoteRepositary.recentCount = count;
    }
    //расстановка состояния переключателя группировки (в зависимости от версии Андроида, включена или выключена настройка)
    //в настройках пометка идет только в версии Nougat и выше
    //changeValue определяет, изменять ли значение при вызове метода, либо надо только расставить в
    //соответствии с установками
    private void setUIGrouping(MenuItem item, boolean changeValue) {
        // With changeValue false the saved flag is only displayed. With true it is flipped and
        // saved first; for example, false becomes true and the item gets the check-circle icon.
        boolean isGrouping = Utils.readPreferenceBoolean(context, R.string.pref_key_is_grouping, false);
        if (changeValue) {
            isGrouping = !isGrouping;
            Utils.savePreferenceBoolean(context, R.string.pref_key_is_grouping, isGrouping);
        }
        //определяем какой иконкой показать переключатель
        if (isGrouping) {
            item.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_check_circle_outline));
        } else {
            item.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_highlight_off));
        }
    }

    //слушатель событий shandwich-меню
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            // Runs the reload requested by the recent-count item once per drawer close, then
            // clears the flag so that later closes do not reload.
            if (needReloadPage) {
                needReloadPage = false;
                loadPage(Consts.PAGE_RECENT);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    //нажатие кнопки меню
    View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    };

    //рестарт активити, нужно при смене темы
    private void restartActivity() {
        // Reuses the launching intent. finish followed by startActivity builds a fresh instance
        // whose onCreate applies the saved theme.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    //поток загрузки списков
    private static class MyLoadTask extends AsyncTask<Integer, Void, List<NoteItem>> {

        // Weak references will still allow the Activity to be garbage-collected
        private final WeakReference<ActivityMain> activityReference;
        /**
         * Set in doInBackground from the first argument and read in onPostExecute, which runs
         * after it on the main thread.
         */
        private int pageNum;

        MyLoadTask(ActivityMain activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<NoteItem> doInBackground(Integer... params) {
            ActivityMain activity = activityReference.get();
            pageNum = params[0];
            //если приложение вдруг закрылось, пока мы еще были в background, то activity будет равно null
            if (activity == null) return null;
            //если все ок, то выполняем загрузку данных
            if (pageNum == Consts.PAGE_RECENT) {
                // PAGE_RECENT uses the recent query; any other page number uses the preset query.
                return NoteRepositary.getNotesRecent(activity.context);
            } else {
                return NoteRepositary.getNotesPreset(activity.context);
            }
        }

        @Override
        protected void onPostExecute(List<NoteItem> result) {

            ActivityMain activity = activityReference.get();
            //если приложение вдруг закрылось, пока мы еще были в background, то activity будет равно null
            if (activity == null || result == null) return;

            // A list is found by its tag, for example "listView1" for the recent page. A later
            // load for the same page puts a new adapter on the existing list instead of adding
            // another page.
            boolean isNew = false;
            //пытаемся найти listView на странице с номером params[0]
            ListView lv = activity.viewPager.findViewWithTag("listView" + pageNum);
            if (lv == null) {
                //если не нашли, то создаем
                //и устанавливаем в качестве тега номер страницы
                lv = new ListView(activity.context);
                lv.setTag("listView" + pageNum);
                isNew = true;
            }
            //подключаем к списку адаптер, предварительно создав его и передав ему новые данные
            MyListViewAdapter adapter = new MyListViewAdapter(activity.context, result, pageNum, activity.isBlackTheme);
            lv.setAdapter(adapter);

            // Lists fill from the bottom and scroll to the newest item whenever data changes;
            // MultiChoiceImpl turns the scrolling off while a selection is open.
            lv.setStackFromBottom(true);
            lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

            //если это новый список, то добавляем его в качестве страницы и назначаем обработчик нажатий
            if (isNew) {
                // The pager page, click listener and multi-select mode are attached only when the
                // list is created; reloads only replace the adapter. notifyDataSetChanged makes
                // the pager pick up the new page count.
                activity.pagerAdapter.addPage(lv);
                activity.pagerAdapter.notifyDataSetChanged();
                lv.setOnItemClickListener(activity.onItemClickListener);
                lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                lv.setMultiChoiceModeListener(new MultiChoiceImpl(activity, lv));
            }
        }
    }

    //режим удаления заметок
    private static class MultiChoiceImpl implements AbsListView.MultiChoiceModeListener {

        /**
         * Used to flip isActionMode and to call loadPage.
         */
        private final ActivityMain activity;
        /**
         * Number of checked rows, shown as the action mode title and reset when the mode ends.
         */
        private int count;
        private ListView listView;
        private int pageNum;

        public MultiChoiceImpl(ActivityMain activity, ListView listView) {
            this.activity = activity;
            this.listView = listView;
            // Recovers the page number from the tag set in MyLoadTask, for example "listView2"
            // becomes 2; the tag must keep that form or parseInt throws.
            pageNum = Integer.parseInt(((String) listView.getTag()).replace("listView", ""));
            this.count = 0;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {
            if (checked) {
                count++;
            } else {
                count--;
            }
            mode.setTitle(String.valueOf(count));
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_mode_recent, menu);
            // Stops auto-scrolling so the list stays in place while rows are checked; on the
            // preset page the mode shows no preset item.
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            if (pageNum == Consts.PAGE_PRESET) {
                mode.getMenu().removeItem(R.id.action_preset);
            }
            activity.isActionMode = true;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The checked array may hold positions whose value is false, so each entry's value is
            // tested before use. Delete removes each checked note by id and reloads this page.
            // Preset copies each checked note's text, date and color into a new preset note and
            // reloads the preset page.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            if (item.getItemId() == R.id.action_del) {
                for (int i = 0; i < checked.size(); i++) {
                    int itemPosition = checked.keyAt(i);
                    if (checked.get(itemPosition)) {
                        NoteItem noteItem = ((NoteItem) listView.getAdapter().getItem(itemPosition));
                        NoteRepositary.deleteNote(activity, noteItem.getId());
                    }
                }
                activity.loadPage(pageNum);
            }
            if (item.getItemId() == R.id.action_preset) {
                for (int i = 0; i < checked.size(); i++) {
                    int itemPosition = checked.keyAt(i);
                    if (checked.get(itemPosition)) {
                        NoteItem noteItem = ((NoteItem) listView.getAdapter().getItem(itemPosition));
                        NoteItem newItem = new NoteItem(-1, Consts.NOTE_TYPE_PRESET,
                                "", noteItem.getText(), noteItem.getDate(),
                                noteItem.getColor());
                        NoteRepositary.addNote(activity, newItem);
                    }
                }
                activity.loadPage(Consts.PAGE_PRESET);
            }

            // Ends the selection after either action, which leads to onDestroyActionMode.
            mode.finish();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Undoes onCreateActionMode: adding and tapping work again, the counter restarts and
            // auto-scroll to the newest item returns.
            activity.isActionMode = false;
            this.count = 0;
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    }

    //нужно запоминать позицию списка, чтобы при сворачивании активити он после возврата на передний план
    //заново был на том же месте
    //еще не используется
    private void saveListPlPos(ListView lv) {
        // Records the first visible row and its pixel offset from the top of the list;
        // restoreListPlPos passes both to setSelectionFromTop.
        pl_fp = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        if (v != null) {
            pl_fpf = v.getTop();
        }
    }

    private void restoreListPlPos(ListView lv) {
        lv.setSelectionFromTop(pl_fp, pl_fpf);
    }
}
