/*
 * Lets a signed-in user change their email. The form is prefilled from the "email" argument, and
 * the password and new address are checked and sent to the server on a background thread, with the
 * outcome sent back through EB. Each event carries this fragment's hash code as its target, and
 * onEventMainThread handles only events with that code, showing a prompt in the verify text or a
 * success toast. The fragment stays registered with EventBus from onCreate to onDestroy so these
 * replies can arrive.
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

//修改邮箱

public class EditEmail extends Fragment {

    /**
     * The current address from the arguments, used only to prefill the field.
     */
    private String mEmail;
    private Button submit;
    private FilterEditText email;
    private FilterEditText password;
    private TextView verify;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.edit_email_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        password = (FilterEditText) view.findViewById(R.id.old_pw);
        email = (FilterEditText) view.findViewById(R.id.new_ps1);
        submit = (Button) view.findViewById(R.id.submit);
        verify = (TextView) view.findViewById(R.id.verify);
        Tools.setMaterialEditText(password);
        Tools.setMaterialEditText(email);
        // Arguments must be set before the view is created, since they are read here without a
        // null check.
        mEmail = getArguments().getString("email");
        email.setText(mEmail);
        verify.setText("建议使用QQ邮箱");
        setListener();
    }

    private void setListener() {
        // Only the email field gets a focus check; the password is checked on submit.
        FocusListener focusListener = new FocusListener();
        email.setOnFocusChangeListener(focusListener);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

    }

    private void submit() {
        // Disabled while the request runs and re-enabled only when a PROMPT event comes back, so
        // after a success it stays disabled.
        submit.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (password.getText() == null || email.getText() == null)
                    return;
                String ps = StringUtil.getEmptyStringIfNull(password.getContent());
                String newEmail = StringUtil.getEmptyStringIfNull(email.getContent());
                if (ps.length() < 1) {
                    EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "请输入密码");
                } else {
                    // The password is sent as its MD5 digest in Base64, which is URL-encoded
                    // because Base64 output can contain '+', '/' and '='.
                    ps = URLEncoder.encode(Encoder.getMD5_Base64(ps));
                    if (newEmail.trim().equals(""))
                        EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "请输入邮箱");
                    else if (!newEmail.contains("@"))
                        EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "邮箱格式不对");
                    else {
                        String[] emails = newEmail.split("@");
                        if (emails.length < 2)
                            EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "邮箱格式不对");
                        else if (emails[0].length() < 3 || emails[1].length() < 3)
                            EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "邮箱格式不对");
                        else {

                            try {
                                // The session ID and the new email are URL-encoded into the query,
                                // while ps was already encoded above; a null session ID is sent as
                                // an empty string.
                                String result = HttpUtil.getHttp(SJLYURLS.getInstance().getEditEmail() + URLEncoder.encode(StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID())) + "&p=" + ps + "&MemberEmail=" + URLEncoder.encode(newEmail)).trim();
                                // Specific server codes are checked before the generic "error"
                                // match, and any "error" wins over "success"; a body that matches
                                // none of them is reported as a network failure.
                                if (result.contains("password_is_wrong")) {
                                    EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "密码错误");
                                } else if (result.contains("email_is_used")) {
                                    EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "邮箱已经被使用");
                                } else if (result.contains("error")) {
                                    EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "网络故障,修改失败,请重试!");
                                } else if (result.contains("success")) {
                                    EB.getInstance().send(getClassHashCode(), EventItem.SUCCESS);
                                } else {
                                    EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "网络故障,修改失败,请重试!");
                                }
                            } catch (Exception ex) {
                                EB.getInstance().send(getClassHashCode(), EventItem.PROMPT, "网络故障,修改失败,请重试!");
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The instance hash code tags events, so each EditEmail handles only the replies to its own
     * requests.
     */
    private int getClassHashCode() {
        return this.hashCode();
    }


    public void onEventMainThread(EventItem item) {
        // Events aimed at other receivers are ignored. PROMPT shows the message and lets the user
        // submit again, and SUCCESS shows a toast only if the fragment is still attached.
        if (item.getReceiveObject() == getClassHashCode()) {
            switch (item.getMessageType()) {
                case EventItem.PROMPT:
                    verify.setText((String) item.getOb());
                    submit.setEnabled(true);
                    break;
                case EventItem.SUCCESS:
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "修改邮箱成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The check runs only when focus leaves a field.
            if (!hasFocus) {
                isShowPropmt(v);
            }
        }

        private void isShowPropmt(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.new_ps1:
                    String newEmail = email.getContent();
                    if (newEmail.length() < 6 || newEmail.length() > 50)
                        verify.setText("邮箱必须是6-50个字符");
                    else if (newEmail.equals(""))
                        verify.setText("邮箱不能为空");
                    else if (!newEmail.contains("@"))
                        verify.setText("邮箱格式不对");
                    else
                        verify.setText("");
                    break;

            }
        }

    }


}
