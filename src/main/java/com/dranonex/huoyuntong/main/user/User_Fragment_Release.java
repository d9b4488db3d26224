/*
 * Release tab with one button. When the stored review status is the approved value, the button
 * opens the release screen; otherwise it shows a dialog that offers to go to authentication. The
 * status is read once, when the view is created.
 */
package com.dranonex.huoyuntong.main.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.util.PreferenceUtils;

/**
 * 用户
 * 发布界面
 */
public class User_Fragment_Release extends Fragment {
    private View view = null;
    private Button bt_release;
    /**
     * Read only in onCreateView, so a change made after this view was created is not seen until
     * the fragment is rebuilt.
     */
    private String sh;
    private Dialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Activity加入活动集合
        MyApplication.setActivities.add(getActivity());
        view = inflater.inflate(R.layout.user_frangment_release, container, false);
        sh = PreferenceUtils.getString(getActivity().getApplicationContext(), "sh");
        bt_release = (Button) view.findViewById(R.id.bt_release);
        bt_release.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the exact "已审核" value goes straight to release; any other stored value
                // shows the authentication dialog.
                if (!sh.equals("已审核")) {
                    //未审核
                    goAuthentication();
                } else{
                    //已审核
                    Intent intent = new Intent(getActivity(),User_Release_Activity.class);
                    // CLEAR_TOP reuses an existing release screen in the task and finishes the
                    // activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        return view;
    }
    @SuppressLint("InflateParams")
    private void goAuthentication() {
        try {
            final LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater1.inflate(R.layout.dialog_authentication, null);
            final Button bt_cancel = (Button) dialogView.findViewById(R.id.bt_cancel);
            final Button bt_now = (Button) dialogView.findViewById(R.id.bt_now);
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            // The dialog is shown before its window is sized; the second show() below comes after
            // the new attributes are set.
            dialog.show();

            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();//取消对话框
                }
            });

            bt_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //调到认证界面
                    Intent intent = new Intent(getActivity(),User_AuthenticationActivity.class);
                    startActivity(intent);
                }
            });
            //宽度
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mwidth = dm.widthPixels;// 宽度

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The 50 pixels leave 25 px of margin on each side once the dialog is centred.
            lp.width = mwidth - 50;// 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.setCancelable(true);
            dialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
