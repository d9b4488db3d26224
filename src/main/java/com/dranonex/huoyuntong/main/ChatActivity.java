/*
 * Shows and sends one-to-one text messages over JMessage IM with the user named by the
 * TARGET_APP_KEY extra. onCreate opens a single conversation for that name and hands the list from
 * getAllMessage to ChatAdapter, which keeps that list and reads it again on every
 * notifyDataSetChanged. Sending a message and returning to the screen both refresh the adapter and
 * scroll to the last row. The adapter compares each sender's username with the logged-in name
 * captured once in onCreate to choose the send or receive row layout.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;

import java.util.List;

/**
 * 聊天页面（极光IM单聊），extra targetAppKey 为对方的用户名（手机号）
 */
public class ChatActivity extends Activity implements View.OnClickListener {

	private ListView chat_list;
	private EditText chat_input_et;
	private Button send_msg_btn;
	private TextView tv_title;
	private Conversation conversation;
	private ChatAdapter adapter;
	/**
	 * Logged-in IM username, read once in onCreate; getMyInfo must already return a user by then,
	 * so an IM login such as the one LoginActivity.login starts has to have succeeded.
	 */
	private String myName;// 自己的用户名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so this activity sits in the shared set only while
		// it exists.
		MyApplication.setActivities.add(this);
		setContentView(R.layout.activity_chat);
		String targetAppKey = getIntent().getStringExtra(MyApplication.TARGET_APP_KEY);
		myName = JMessageClient.getMyInfo().getUserName();
		// The conversation is keyed by the other user's name alone; the title shows the same raw
		// name.
		conversation = Conversation.createSingleConversation(targetAppKey);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(targetAppKey);
		chat_list = (ListView) findViewById(R.id.chat_list);
		chat_input_et = (EditText) findViewById(R.id.chat_input_et);
		send_msg_btn = (Button) findViewById(R.id.send_msg_btn);
		findViewById(R.id.return_btn).setOnClickListener(this);
		send_msg_btn.setOnClickListener(this);
		// The adapter holds this list reference rather than a copy, so later refreshes show
		// whatever the list then contains.
		adapter = new ChatAdapter(conversation.getAllMessage());
		chat_list.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 显示离开期间收到的消息
		adapter.notifyDataSetChanged();
		// Moves to the newest message, which is the last row.
		chat_list.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.send_msg_btn:
			String text = chat_input_et.getText().toString();
			// Whitespace-only input is dropped, but non-blank text is sent untrimmed, with its
			// leading and trailing spaces kept.
			if (TextUtils.isEmpty(text.trim())) {
				break;
			}
			Message message = conversation.createSendTextMessage(text);
			JMessageClient.sendMessage(message);
			chat_input_et.setText("");
			// Same refresh-and-scroll as onResume, so the sent message shows at the bottom.
			adapter.notifyDataSetChanged();
			chat_list.setSelection(adapter.getCount() - 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 消息列表：自己发的在右边，对方发的在左边
	 */
	private class ChatAdapter extends BaseAdapter {
		private List<Message> list;

		ChatAdapter(List<Message> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Declaring two view types makes ListView hand getView only a recycled row of the same
			// type, which is why getView picks a layout only when convertView is null.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 means the message came from myName and type 1 from anyone else; for example,
			// with myName "a", a message from "a" is 0 and one from "b" is 1.
			return list.get(position).getFromUser().getUserName().equals(myName) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int layout = getItemViewType(position) == 0 ? R.layout.chat_item_send_text
						: R.layout.chat_item_receive_text;
				convertView = LayoutInflater.from(ChatActivity.this).inflate(layout, parent, false);
			}
			TextView msg_content = (TextView) convertView.findViewById(R.id.msg_content);
			// Both row layouts must contain a TextView with id msg_content, since the same lookup
			// serves either type.
			msg_content.setText(list.get(position).getContent().getText());
			return convertView;
		}
	}
}
