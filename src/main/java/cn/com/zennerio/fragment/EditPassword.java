/*
 * Lets the user change their password using three fields: the current password and the new one
 * entered twice. Submit checks them on a background thread, then sends MD5-Base64 hashed values
 * over HTTP. Results go out through EB addressed to this fragment's hash code and are handled in
 * onEventMainThread while the fragment is registered between onCreate and onDestroy. PROMPT items
 * show their text in the verify view and re-enable the button, and SUCCESS shows a toast.
 */
package cn.com.zennerio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.FilterEditText;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.market.R;
import cn.com.zennerio.utils.Encoder;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;

public class EditPassword extends Fragment{

	private FilterEditText oldPassword;
	private FilterEditText newPassword1;
	private FilterEditText newPassword2;
	private Button submit;
	private TextView verify;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration has to be in place before submit runs, or the PROMPT and SUCCESS items
		// would not reach onEventMainThread.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_password_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		oldPassword = (FilterEditText) view.findViewById(R.id.old_pw);
		newPassword1 = (FilterEditText) view.findViewById(R.id.new_ps1);
		newPassword2 = (FilterEditText) view.findViewById(R.id.new_ps2);
		submit = (Button) view.findViewById(R.id.submit);
		verify = (TextView) view.findViewById(R.id.verify);
		setListener();
		Tools.setMaterialEditText(oldPassword);
		Tools.setMaterialEditText(newPassword1);
		Tools.setMaterialEditText(newPassword2);
	}
	
	private void setListener(){
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
	private void submit(){
		// Re-enabled only when an error message (type 13) arrives
		submit.setEnabled(false);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Tools.print("aaa");
				String old = oldPassword.getContent();
				String new1 = newPassword1.getContent();
				String new2 = newPassword2.getContent();
				
				// Checks run in order and only the first failure is reported: empty current
				// password, empty new password, new length outside 6-20, mismatch between the two
				// new entries, then new equal to current. For example, current "abc123" with
				// "abc123" entered twice passes the first four checks and fails the last.
				if(old.length()<1){
					EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "请输入当前密码");
					Tools.print("bbb");
				}else{
					Tools.print("cccc");
					if(new1.length()<1)
						EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "请输入新密码");
					else if(new1.length()<6 || new1.length()>20)
						EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "新密码必须为6-20个字符");
					else if(!new1.equals(new2))
						EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "新密码两次输入不一致");
					else if(old.equals(new1))
						EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "新密码不能与当前密码一样");
					else{
						// Hashing happens only after all plain-text checks. The hashes are
						// URL-encoded because Base64 output can contain +, / and =, which have
						// meaning in a query string.
						old = URLEncoder.encode(Encoder.getMD5_Base64(old));
						new1 = URLEncoder.encode(Encoder.getMD5_Base64(new1));
						new2 = URLEncoder.encode(Encoder.getMD5_Base64(new2));
						
		                try{
		                	// The URL is the endpoint followed directly by the encoded session id,
		                	// then the hashed current password as p and the hashed new one as np.
		                	// The trimmed reply is matched by substring.
		                	String result = HttpUtil.getHttp(SJLYURLS.getInstance().getEditPassword() + URLEncoder.encode(StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID())) + "&p=" + old + "&np=" + new1).trim();
		    				Tools.print("result =" + result);
		    				
		    				// Error keys are tested before success, so a reply containing both
		    				// counts as the error. Any unrecognised reply is shown as a network
		    				// failure.
		    				if (result.contains("password_length_is_wrong"))
		    					EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "新密码必须为6-20个字符");
		    				else if (result.contains("password_is_wrong"))
		    					EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "当前密码错误");
		    				else if (result.contains("password_cannot_same"))
		    					EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "新密码不能与当前密码一样");
		    				else if (result.contains("success"))
		    					EB.getInstance().send(getClassHashCode(), EventItem.SUCCESS);
		    				else
		    					EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "网络故障,修改失败,请重试!");
		                }catch(Exception e){
		                	// Exceptions from hashing or the request are reported as PROMPT, so
		                	// the button is re-enabled for a retry.
		                	EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "网络故障,修改失败,请重试!");
		                	e.printStackTrace();
		                }
					}
				}
			}
		}).start();
	}
	
	/**
	 * The instance hash is the receiver address, so another EditPassword instance on the same bus
	 * ignores these items.
	 */
	private int getClassHashCode(){
		return this.hashCode();
	}
	
	public void onEventMainThread(EventItem item){
		if(item.getReceiveObject() == getClassHashCode()){
			switch(item.getMessageType()){
			case EventItem.SUCCESS:
				// getActivity() returns null once the fragment is detached, so the toast is
				// skipped rather than built without a context.
				if(this.getActivity() != null){
					Toast.makeText(getActivity(), "修改密码成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case EventItem.PROMPT:
				// PROMPT items carry their message as the object payload, which is why it is cast
				// to String.
				verify.setText((String)item.getOb());
				submit.setEnabled(true);
				Tools.print("enable");
				break;
			}
		}
	}
	
}
