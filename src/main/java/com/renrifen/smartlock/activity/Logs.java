/*
 * Log screen for one device, identified by the "serial" intent extra, with two tabs (operation and
 * alarm) above a pull-to-refresh list. Requests go through executorTask to a service bound by
 * ToLinkActivityIml, so the first load waits for onServiceBind. Each request fetches up to 25
 * records: startTime 0 rebuilds the list, while a nonzero startTime taken from the last shown
 * record appends the next page. Tab changes and pull-to-refresh reload from 0; reaching the last
 * row pages further until a short page marks the adapter as complete.
 */
package com.renrifen.smartlock.activity;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.TimeUtil;
import com.renrifen.smartlock.activity.proxy.IToLinkActivity;
import com.renrifen.smartlock.activity.proxy.ToLinkActivityIml;
import com.renrifen.smartlock.adapter.LogAdapter;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.log.ActionLogType;
import com.renrifen.smartlock.log.IRecordEntity;
import com.renrifen.smartlock.task.CmdTask;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;
import com.renrifen.smartlock.view.MyFragment;
import com.renrifen.smartlock.view.RoundColorTrackTabLayout;

import java.util.ArrayList;
import java.util.List;

public class Logs extends AppCompatActivity implements IToLinkActivity{

    /**
     * Page size; a response smaller than this is taken as the end of the records.
     */
    private static final int GET_COUNT_ONE_TIME = 25;

    private static final int TYPE_OPERATION = 1;
    private static final int TYPE_ALARM = 2;
    /**
     * Holds the pager position (0 or 1), not a TYPE_ constant; callers map it, so position 1
     * becomes TYPE_ALARM (2).
     */
    private int type = 0;
    private PullToRefreshListView logList;
    private LogAdapter adapter;
    private TextView not_record_tv;
    private View selectedView;
    private RoundColorTrackTabLayout tab1;
    private ViewPager mViewPager1;
    private String[] titles;
    private TextView log_alarm;
    private ConstraintLayout ConstraintLayout_ll;
    String serial;
    private ToLinkActivityIml toLinkActivityIml = new ToLinkActivityIml();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        findViewById(R.id.backBtn).setOnClickListener(onClickListener);

        tab1 = (RoundColorTrackTabLayout) findViewById(R.id.tab1);
        titles = new String[]{getString(R.string.log_operation), getString(R.string.log_alarm)};
        mViewPager1 = (ViewPager) findViewById(R.id.viewPager1);
        serial= getIntent().getStringExtra("serial");
        logList = (PullToRefreshListView) findViewById(R.id.logList);
        not_record_tv = (TextView) findViewById(R.id.not_record_tv);
        // initTab runs after titles and the views are set, since its adapter and tab count read
        // titles.
        initTab();


        mViewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("getPageTitle","mViewPager1:"+ position);
                type = position;
                // Switching tabs reloads from startTime 0, which replaces the adapter with the
                // newly selected log type.
                getLog(position == 0?TYPE_OPERATION:TYPE_ALARM , 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // The listener is set right after bindService; the first load happens only when the
        // service reports the bind through onServiceBind.
        toLinkActivityIml.bindService(this);
        toLinkActivityIml.setListener(new ToLinkActivityIml.LinkServiceListener() {
            @Override
            public void onLinkService() {
                onServiceBind();
            }
        });
        logList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getLog(type == 0?TYPE_OPERATION:TYPE_ALARM, 0);
            }
        });
        logList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The adapter is created by the first response, and isAll becomes true once a page
                // returns fewer than GET_COUNT_ONE_TIME records.
                if (adapter.isAll()){
                    Toast.makeText(Logs.this, R.string.last_record_item, Toast.LENGTH_SHORT).show();
                }else {
                    IRecordEntity entity = adapter.getLastOne();
                    if (entity != null) {
                        // The last record's create time in milliseconds becomes startTime, so the
                        // request continues after what is already shown and its result is
                        // appended.
                        getLog(type==0?TYPE_OPERATION:TYPE_ALARM, entity.getCreateTime().getTime());
                    } else {
                        Log.e("Log", "List Adapter last one is null");
                    }
                }
            }
        });
    }


    /**
     * An instance initializer assigns the listener during construction, so it exists before
     * onCreate attaches it to the back button.
     */
    private View.OnClickListener onClickListener;{
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.backBtn:
                        finish();
                        break;
                }
            }
        };
    }

    @Override
    public void onServiceBind() {
        // The initial load always shows operation logs, matching the first tab and the initial
        // type of 0.
        getLog(TYPE_OPERATION, 0);
    }

    /**
     * The type parameter shadows the field, so the response is parsed by the type requested, even
     * if the tab changed while the request ran.
     */
    private void getLog(final int type, final long startTime){
        executorTask(OperationSet.Device.getActionLogs(type, serial, startTime, GET_COUNT_ONE_TIME, new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(final String data) {
                // The adapter and views are updated inside runOnUiThread, whatever thread delivers
                // the response.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<IRecordEntity> list;
                        if (type==TYPE_OPERATION){
                            list =BeanFactory.getActionLogs(data);
                        }else {
                            list =BeanFactory.getAlarmLogs(data);
                        }
                        // startTime 0 means a fresh list, so a new adapter replaces the old one;
                        // any other value appends to the existing adapter.
                        if (startTime == 0){
                            adapter = new LogAdapter(list, Logs.this);
                            logList.setAdapter(adapter);
                        }else {
                            adapter.addLog(list);
                            adapter.notifyDataSetChanged();
                        }
                        // For example, requesting 25 and receiving 12 sets isAll, so the next
                        // last-item event shows the last-record toast instead of requesting again.
                        if (list.size()<GET_COUNT_ONE_TIME) adapter.setIsAll(true);
                        logList.onRefreshComplete();
                        // The empty-state text is shown when the page just received has no
                        // records.
                        not_record_tv.setVisibility(list.size()==0? View.VISIBLE : View.GONE);
                    }
                });
                return true;
            }
        }));
    }
    /**
     * Creates one MyFragment per title; the pager only drives the tabs, while the records are
     * shown in logList.
     */
    protected void initTab() {
        final List<Fragment> fragments = new ArrayList<>();
        for(int i = 0 ; i < titles.length; i++){
            fragments.add(MyFragment.newInstance());
        }

        mViewPager1.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
            @Override
            public int getCount() {
                return titles.length;
            }

            /**
             * 此方法用来显示tab上的名字
             */
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // A zero indicator height hides the selected-tab indicator line.
        tab1.setSelectedTabIndicatorHeight(0);
        //设置默认显示第几个界面
        tab1.setLastSelectedTabPosition(0);
        // setupWithViewPager takes the tab labels from getPageTitle and keeps tab selection and
        // page position in step.
        tab1.setupWithViewPager(mViewPager1);
    }


    @Override
    public void executorTask(CmdTask task) {
        // Every request goes through the bound service helper, so getLog calls depend on the bind
        // made in onCreate.
        toLinkActivityIml.executorTask(task);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding happens on destroy, pairing with bindService in onCreate.
        toLinkActivityIml.unbindService();
    }

    /**
     * 去掉与其他记录同一分钟的物理开锁记录
     */
    public List<IRecordEntity> removeDuplicate(List<IRecordEntity> list , List<IRecordEntity> newlist) {
        for (int i = 0; i < list.size() - 1; i++){
            for (int j = newlist.size()-1; j >i; j--) {
                if (list.get(i).getLogType()==ActionLogType.LOG_PHYSICS_OPEN){
                    if (TimeUtil.TIME_NOT_SECOND_OF_DAY.format(list.get(i).getCreateTime()).equals(TimeUtil.TIME_NOT_SECOND_OF_DAY.format(list.get(j).getCreateTime()))){
                        Log.e("IRecordEntity","onSuccessed" + TimeUtil.TIME_NOT_SECOND_OF_DAY.format(list.get(j).getCreateTime()) + "---" + TimeUtil.TIME_NOT_SECOND_OF_DAY.format(list.get(i).getCreateTime()));
                        list.remove(i);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns a new list with only the LOG_PHYSICS_OPEN records in their original order, leaving
     * the input unchanged; three records with only the second of that type give a one-element
     * list.
     */
    public List<IRecordEntity> getNewList(List<IRecordEntity> li) {
        List<IRecordEntity> list = new ArrayList<>();
        for (int i = 0; i < li.size(); i++) {
            IRecordEntity record = li.get(i);
            if (record.getLogType()==ActionLogType.LOG_PHYSICS_OPEN){
                list.add(record);
                Log.e("IRecordEntity","onSuccessed:::" + record);
            }
        }
        return list;
    }

}
