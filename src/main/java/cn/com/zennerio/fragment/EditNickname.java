/*
 * Lets the user change their nickname. The field starts with the stored nickname, and a focus
 * listener shows a length hint when the field loses focus. The submit button runs the checks and
 * an HTTP request on a background thread. Each outcome goes out through EB as a PROMPT item
 * addressed to this fragment's hash code, and onEventMainThread shows the text and re-enables the
 * button. On success the shared SjlyUserInfo nickname is updated and MAIN_OBJECT is sent
 * CHANGE_NICKNAME.
 */
package cn.com.zennerio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.FilterEditText;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.market.R;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;

public class EditNickname extends Fragment{

	private FilterEditText input;
	private Button submit;
	private TextView promptText;
	private TextView warnNotify;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here, before any submit can happen, lets PROMPT items reach
		// onEventMainThread. Unregistering in onDestroy stops delivery to a destroyed fragment.
		EventBus.getDefault().register(this);		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.edit_nickname_layout,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		input = (FilterEditText) view.findViewById(R.id.nickname);
		submit = (Button) view.findViewById(R.id.submit);
		promptText = (TextView) view.findViewById(R.id.verify);
		warnNotify = (TextView) view.findViewById(R.id.noti);
		
		// A null stored nickname becomes an empty field rather than null text.
		input.setText(StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getNickName()));
		promptText.setText("昵称会代替用户名显示");
		setListener();
		Tools.setMaterialEditText(input);
	}
	
	private void setListener(){
		FocusListener focusListener = new FocusListener();
		input.setOnFocusChangeListener(focusListener);
		
		warnNotify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the nickname rules page in whatever app handles a VIEW intent for the URI
				// built from the configured web rule path.
				Uri pageUri = Uri.parse(StringUtil.getExplorPath(SJLYURLS.getInstance()
						.getWebNameRule()));
				Intent intent = new Intent("android.intent.action.VIEW", pageUri);
				startActivity(intent);
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
	private void submit(){
		// Re-enabled when a result message (type 13) arrives
		submit.setEnabled(false);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Checks run in order and only the first failure is reported: blank after
				// trimming, then length 3-20 on the untrimmed text, then equality with the current
				// nickname. For example, "  ab " is not blank and has length 5, so it passes the
				// length check.
				String nickname = input.getContent();
				if(nickname.trim().equals(""))
					EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "请输入昵称");
				else if(nickname.length() < 3 || nickname.length() > 20)
					EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "昵称必须为3-20个字符");
				else if(nickname.equals(SjlyUserInfo.getInstance().getNickName()))
					EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "昵称重复");
				else{
					try{
						// The URL is the edit endpoint, then the URL-encoded session id (empty if
						// null), then the encoded nickname as NickName. The reply is trimmed and
						// matched by substring.
						String result = HttpUtil.getHttp(SJLYURLS.getInstance()
								.getEditNickname()
								+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID())) + "&NickName=" + URLEncoder.encode(nickname)).trim();
						Tools.print("result =" + result);
						// The specific error keys are tested before success, so a reply holding
						// both an error key and success is reported as the error. Any other reply
						// is shown as a network failure.
						if (result.contains("nickname_length_is_wrong"))
							EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "昵称必须为3-20个字符");
						else if (result.contains("nickname_failed"))
							EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "昵称只能由汉字、英文、数字、下划线组成");
						else if (result.contains("nickname_is_used"))
							EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "昵称已经被使用");
						else if (result.contains("success")){
							// The cached nickname is updated before CHANGE_NICKNAME goes out, so
							// receivers can read the new value. Resubmitting the same name then
							// hits the duplicate check.
							SjlyUserInfo.getInstance().setNickName(nickname);
							EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.CHANGE_NICKNAME);
							EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "修改昵称成功");
						}else
							EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "网络故障,修改失败,请重试!");
					}catch(Exception e){
						// Any exception from encoding or the request gets the same retry message,
						// so the button is still re-enabled.
						EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "网络故障,修改失败,请重试!");
						e.printStackTrace();
					}
				}
			}
		}).start();
		
	}
	
	/**
	 * Using the instance hash as the address means only this fragment instance acts on its own
	 * items, even with other subscribers on the same bus.
	 */
	private int getClassHashCode(){
		return this.hashCode();
	}
	
	public void onEventMainThread(EventItem item){
		if(item.getReceiveObject() == getClassHashCode()){
			switch(item.getMessageType()){
			case EventItem.PROMPT:
				promptText.setText((String)item.getOb());
				submit.setEnabled(true);
				break;
			}
		}
	}
	
	class FocusListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus)
				isShowPropmt(v);
		}
		
		/**
		 * Runs only when the nickname field loses focus. It shows the length hint for text outside
		 * 3-20 characters and otherwise clears the prompt.
		 */
		private void isShowPropmt(View view){
			switch(view.getId()){
			case R.id.nickname:
				String nickname = input.getContent();
				if(nickname.length() < 3 || nickname.length() > 20)
					promptText.setText("昵称必须为3-20个字符");
				else if(nickname.equals(""))
					promptText.setText("昵称不能为空");
				else
					promptText.setText("");
				break;
			}
		}
	}

}
