/*
 * Lets a logged-in user share the app with a friend by SMS: the share is first reported to the
 * server, and the text is sent through SmsManager only when the server accepts it. mButton1 builds
 * an encrypted share_software request and runs Send_Sms on a worker thread, which stores the
 * outcome in what and nmsg and posts what to handle. handle dismisses the dialog and, for code 0,
 * texts the number in mEditText1. mButton2 opens the contacts picker, and onActivityResult copies
 * the chosen contact's number into mEditText1, while two mServiceReceiver instances registered in
 * onResume watch the sent and delivered broadcasts.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.alvora.uitil.StringUtils;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSMS extends Activity {
    private EditText mEditText1, mEditText2;
    private Button mButton1, mButton2, reButton;
    private mServiceReceiver mReceiver01;
    private mServiceReceiver mReceiver02;
    private int what;
    private String share_para, nmsg;
    private ProgressDialog Dialog;
    /**
     * Built once when the activity object is created, using PUser.phone at that moment; it fills
     * mEditText2, where the user can edit it.
     */
    private String smsbody = "您的好友" + PUser.phone
            + "邀您体验“沃行大庆”3G生活,马上进入http://share.example/app";

    /**
     * Action strings shared by the PendingIntents and the IntentFilters; both sides must use the
     * same text for the receivers to get results.
     */
    private String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
    private String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    String username, usernumber;

    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Dialog.dismiss();
            switch (msg.what) {
                case 0: // 分享成功，发送短信
                    Toast.makeText(SendSMS.this, "分享成功,赠送您10积分！", Toast.LENGTH_LONG).show();
                    String strDestAddress = mEditText1.getText().toString();
                    String strMessage = mEditText2.getText().toString();
                    SmsManager smsManager = SmsManager.getDefault();
                    // Accepts only an 11-character number; the length is checked but the
                    // characters are not.
                    if (!StringUtils.isEmpty(strDestAddress)
                            && strDestAddress.length() == 11) {
                        try {
                            Intent itSend = new Intent(SMS_SEND_ACTIOIN);
                            Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
                            // Both PendingIntents use request code 0 and no flags; their different
                            // actions keep them distinct.
                            PendingIntent mSendPI = PendingIntent.getBroadcast(
                                    getApplicationContext(), 0, itSend, 0);
                            PendingIntent mDeliverPI = PendingIntent
                                    .getBroadcast(getApplicationContext(), 0,
                                            itDeliver, 0);
                            // 70 characters is the single-SMS limit for UCS-2 text such as
                            // Chinese. Longer text is split by divideMessage and each part is sent
                            // with the same PendingIntents, so the receivers can fire once per
                            // part.
                            if (strMessage.length() > 70) {
                                List<String> msgs = smsManager
                                        .divideMessage(strMessage);
                                for (String part : msgs) {
                                    smsManager.sendTextMessage(strDestAddress,
                                            null, part, mSendPI, mDeliverPI);
                                }
                            } else {
                                smsManager.sendTextMessage(strDestAddress, null,
                                        strMessage, mSendPI, mDeliverPI);
                            }

                            mButton1.setText("正在发送...");
                        } catch (Exception e) {
                            mButton1.setText(e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SendSMS.this, "请正确输入手机号码！", Toast.LENGTH_LONG).show();
                    }
                    // Runs after either branch, so this label replaces the one set just above.
                    mButton1.setText("发送成功");
                    break;
                case 1: // 请求失败
                    // nmsg holds the server's "data" text for a rejected share.
                    Toast.makeText(SendSMS.this, nmsg, Toast.LENGTH_LONG).show();
                    mButton1.setText(nmsg);
                    break;
                case 10:// 服务器错误
                    // Code 10 covers both an "error" reply from postUrlData and a reply that
                    // cannot be parsed.
                    Toast.makeText(SendSMS.this, Constants.time_out, Toast.LENGTH_LONG).show();
                    mButton1.setText("点击重新分享");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        setContentView(R.layout.alvora_sendsms);
        reButton = (Button) findViewById(R.id.reback_btn);
        reButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SendSMS.this.finish();
            }
        });
        mEditText1 = (EditText) findViewById(R.id.myEditText1);
        mEditText2 = (EditText) findViewById(R.id.myEditText2);
        mButton1 = (Button) findViewById(R.id.myButton1);

        mEditText2.setText(smsbody);

        mButton2 = (Button) findViewById(R.id.mButton2);
        mButton2.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {

                // Uses request code 0; onActivityResult looks only at the result code.
                startActivityForResult(
                        new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI), 0);

            }
        });
        mButton1.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                // The target number is trimmed and the message is URL-encoded before both go into
                // the JSON, which is then encrypted into share_para. The thread starts after the
                // dialog is shown, so Dialog is set before the Handler dismisses it.
                JSONObject msgObject = new JSONObject();
                try {
                    msgObject.put("action", "share_software");
                    msgObject.put("phone", PUser.phone);
                    msgObject.put("phonetype", Constants.phone_type);

                    msgObject.put("sharephone", mEditText1.getText().toString()
                            .trim());
                    msgObject.put("content",
                            URLEncoder.encode(mEditText2.getText().toString()));
                    share_para = "para="
                            + AES.encrypt(Constants.key, Constants.iv,
                                    msgObject.toString());
                    Thread thread = new Thread(new Send_Sms());
                    Dialog = ProgressDialog.show(SendSMS.this, "请等待",
                            "分享中...", true, true);
                    thread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows str as a long toast when isLong is true, otherwise as a short one.
     */
    public void mMakeTextToast(String str, boolean isLong) {
        if (isLong == true) {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        IntentFilter mFilter01;
        // Registering here and unregistering in onPause keeps each receiver registered once;
        // results that arrive while paused are not received.
        mFilter01 = new IntentFilter(SMS_SEND_ACTIOIN);
        mReceiver01 = new mServiceReceiver();
        registerReceiver(mReceiver01, mFilter01);
        mFilter01 = new IntentFilter(SMS_DELIVERED_ACTION);
        mReceiver02 = new mServiceReceiver();
        registerReceiver(mReceiver02, mFilter01);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mReceiver01);
        unregisterReceiver(mReceiver02);
        super.onPause();
    }

    /**
     * Handles only RESULT_OK. The picked contact's row gives the display name and _ID, then the
     * phone table is queried by CONTACT_ID; each number found overwrites the field, so it ends
     * with the last one.
     */
    @Override
    protected void onActivityResult(int RequestCode, int ResultCode,
            Intent ReData) {
        super.onActivityResult(RequestCode, ResultCode, ReData);
        if (ResultCode == Activity.RESULT_OK) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = ReData.getData();
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            username = cursor.getString(cursor
                    .getColumnIndex(PhoneLookup.DISPLAY_NAME));
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = contentResolver.query(Phone.CONTENT_URI, null,
                    Phone.CONTACT_ID + " = " + contactId, null, null);
            while (phone.moveToNext()) {
                usernumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                mEditText1.setText(usernumber);
            }
            phone.close();
        }
    }

    /**
     * Sets what and nmsg, then posts what once at the end: result "0" gives 0 and stores
     * "integrate" in PUser.level, any other result gives 1, and an "error" reply or a JSON error
     * gives 10.
     */
    class Send_Sms implements Runnable {
        public void run() {
            String str = UrlConnect.postUrlData(Constants.new_url, share_para);
            if ("error".equals(str)) {
                what = 10;
            } else {
                try {
                    JSONObject mObject = new JSONObject(str);
                    String home_result = mObject.getString("result");
                    String home_msg = mObject.getString("data");
                    if (home_result.equals("0")) {
                        String home_inte = mObject.getString("integrate");
                        what = 0;
                        nmsg = home_msg;
                        PUser.level = home_inte;
                    } else {
                        what = 1;
                        nmsg = home_msg;
                    }
                } catch (JSONException e) {
                    what = 10;
                    e.printStackTrace();
                }
            }
            handle.sendEmptyMessage(what);
        }
    }

    public class mServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only RESULT_ERROR_GENERIC_FAILURE is acted on; every other code does nothing.
                // The same class serves both the sent and the delivered receivers, so a generic
                // failure on either shows the toast.
                switch (getResultCode()) {
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        mMakeTextToast("发送失败", true);
                        mButton1.setText("发送失败,点击重新发送");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                mButton1.setText(e.toString());
                e.getStackTrace();
            }
        }

    }
}
