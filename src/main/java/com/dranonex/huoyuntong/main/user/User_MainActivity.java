/*
 * Host activity for the user side. Three bottom radio tabs each swap a new fragment into
 * frame_content, and the home tab is shown on create. The activity adds itself to the shared
 * MyApplication.setActivities set and removes itself on destroy. It checks for updates through
 * Umeng on any network. Back works as a double press: a second press within three seconds finishes
 * every registered activity and ends the process.
 */
package com.dranonex.huoyuntong.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.umeng.update.UmengUpdateAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户界面主布局
 */
public class User_MainActivity extends FragmentActivity implements View.OnClickListener{
    //定义Fragment对象
    private User_Fragment_HomePage fragment_HomePage;
    /**
     * Each tab field holds the latest instance created for that tab; it is replaced on every tap.
     */
    private User_Fragment_Release fragment_Release;
    private User_Fragment_Main fragment_Main;
    //底部菜单
    private RadioButton tab_home,tab_relaase,tab_main;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Activity加入活动集合
        MyApplication.setActivities.add(this);
        // Update checks are allowed on mobile data as well as Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        setContentView(R.layout.user_activity_main);
        //初始化控件
        initView();
        // Shows home at start-up and checks its radio button.
        clickHomePagrBtn();//页面初始化时默认显示首页界面
    }

    @Override
    protected void onDestroy() {
        MyApplication.setActivities.remove(this);
        super.onDestroy();
    }
    /**
     * 初始化布局视图控件
     */
    private void initView(){
        tab_home = (RadioButton) findViewById(R.id.tab_home);
        tab_relaase = (RadioButton) findViewById(R.id.tab_relaase);
        tab_main = (RadioButton) findViewById(R.id.tab_main);
        //注册控件监听事件
        tab_home.setOnClickListener(this);
        tab_relaase.setOnClickListener(this);
        tab_main.setOnClickListener(this);
    }
    /**
     * 定义控件的点击监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tab_home:
                clickHomePagrBtn();
                break;
            case R.id.tab_relaase:
                clickReleaseBtn();
                break;
            case R.id.tab_main:
                clickMainBtn();
                break;
            default:
                break;
        }
    }
    /**
     * 跳转到首页界面
     */
    private void clickHomePagrBtn(){
        // A new instance on every tap means replace() drops the previous fragment along with its
        // state.
        fragment_HomePage = new User_Fragment_HomePage();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content,fragment_HomePage);
        fragmentTransaction.commit();
        //点击tab_home按钮时显示选中样式
        tab_home.setChecked(true);
    }
    /**
     * 跳转到发布界面
     */
    private void clickReleaseBtn(){

        fragment_Release = new User_Fragment_Release();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content,fragment_Release);
        fragmentTransaction.commit();
        // Setting the checked state here keeps the radio group in step even when the tab change
        // does not come from a tap.
        tab_relaase.setChecked(true);
    }
    /**
     * 跳转到我的界面
     */
    private void clickMainBtn(){
        // A new User_Fragment_Main reloads the user info in its onResume.
        fragment_Main = new User_Fragment_Main();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content,fragment_Main);
        fragmentTransaction.commit();
        tab_main.setChecked(true);
    }
    /** 是否点击退出应用 */
    private boolean isExitApp=false;
    /**
     * 管理退出应用操作
     */
    private void exitApp() {
        //是否点击退出标志位
        if (isExitApp) {
            // Second press: finishes each registered activity, skipping nulls, and then kills this
            // process.
            try {
                //循环遍历方法
                for (Activity activity : MyApplication.setActivities) {
                    if (activity != null)
                        activity.finish();
                }

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);//清除该应用
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //首次点击→设置界面可点击退出即时清除应用
            Toast.makeText(User_MainActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            // The first press arms the flag, and a Timer task clears it after 3000 ms on a
            // background thread. Only a second press inside that window exits.
            isExitApp=true;//点击过退出应用
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExitApp=false;//任务执行后→定制器修改非退出标志位
                }
            }, 3000);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //双击退出应用事件
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Returns the flag. After a first press it is true, so the event is consumed and the
            // activity stays open.
            exitApp();
            return isExitApp;
        }
        // Other keys, and repeated back events from a held key, get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
