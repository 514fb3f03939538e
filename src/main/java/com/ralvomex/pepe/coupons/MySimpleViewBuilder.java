/*
 * Builds the coupon cards for a staggered grid from a list of MyElectronicCoupon_Bean. setData or
 * setData2 fills the list, and setImageWrapper makes one size-and-index descriptor per coupon.
 * updateView then binds the coupon at descriptor id, so taps open MyCouponsDetail and long presses
 * ask to delete it. A confirmed delete builds the encrypted request into a field on the UI thread,
 * posts it from a worker thread, and reports back through the Handler, which calls
 * activity.refresh with the deleted position on success. del_id, Dialog and the request string are
 * fields shared by these steps.
 */
package com.ralvomex.pepe.coupons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huewu.pla.sample.internal.ImageWrapper;
import com.huewu.pla.sample.internal.ImgResource;
import com.image.cache.AsynImageLoader;
import com.lurencun.android.adapter.ViewBuilder;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.lv.card.MyElectronicCoupon_Bean;
import com.ralvomex.alvora.MyCouponsDetail;
import com.ralvomex.alvora.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySimpleViewBuilder extends ViewBuilder<ImageWrapper> {
    private ProgressDialog Dialog ;
    private ArrayList<MyElectronicCoupon_Bean> list;
    private int del_id;//删除券的数据源位置id
    private AsynImageLoader asynImageLoader = new AsynImageLoader();
    private boolean guoqi = false;//判断优惠券是否过期
    private Context context;
    private Coupons_Info_Activity activity;
    /**
     * The cast throws ClassCastException unless the activity passed is a Coupons_Info_Activity; it
     * is later used for refresh after a delete.
     */
    public MySimpleViewBuilder(Context context,Activity activity) {
        this.context = context;
        this.activity = (Coupons_Info_Activity)activity;
    }
    /**
     * Stores the given list itself, so setData must come before any other method that reads list.
     */
    public void setData(ArrayList list){
        this.list = list;
    }
    /**
     * Appends to the current list, so setData must have run first or this throws
     * NullPointerException.
     */
    public void setData2(ArrayList list){
        this.list.addAll(list);
    }
    /**
     * 初始化视图数据
     *
     * @return 返回图片的规格列表
     */

    public List<ImageWrapper> setImageWrapper() {
        List<ImageWrapper> data = new ArrayList<ImageWrapper>();
        int count = list.size();

        for (int i = 0; i < count; i++) {
            ImageWrapper iw = new ImageWrapper();
            //卡片的宽度等于(屏幕宽度 - 20)的1/2
            iw.width = ((ImgResource.SCREEN_WIDTH - 20) >> 1);
            // Width is half of the screen width less 20, and each card is 10px taller than the one
            // before; with SCREEN_WIDTH 480 the width is 230 and card 3 is 260 high.
            iw.height = iw.width + (i * 10);
            //为每个图片定义一个ID
            iw.id = i;

            data.add(iw);
        }

        return data;
    }
    /**
     * Makes descriptors only for the last count coupons, for use after setData2; heights restart
     * at width for the new page.
     */
    public List<ImageWrapper> setImageWrapper(int count) {
        List<ImageWrapper> data = new ArrayList<ImageWrapper>();
        // With 30 coupons after appending 10, the new ids run from 20 to 29, so each still indexes
        // its own list entry.
        int positon = list.size()-count;
        for (int i = 0; i < count; i++) {
            ImageWrapper iw = new ImageWrapper();
            //卡片的宽度等于(屏幕宽度 - 20)的1/2
            iw.width = ((ImgResource.SCREEN_WIDTH - 20) >> 1);
            iw.height = iw.width + (i * 10);
            //为每个图片定义一个ID
            iw.id = positon+i;

            data.add(iw);
        }

        return data;
    }

    /**
     * 创建视图
     */
    @Override
    public View createView(LayoutInflater inflater, int position, ImageWrapper data) {
        // Inflating with a null parent leaves layout params to the grid that hosts the card.
        View view = inflater.inflate(R.layout.item_sample, null);
        updateView(view, position, data);

        return view;
    }

    /**
     * 定制视图
     */
    @Override
    public void updateView(View view, int position, final ImageWrapper data) {

        // With an empty list the inflated card is returned without listeners or content.
        if(list.size()!=0){
            LinearLayout card_list = (LinearLayout)view.findViewById(R.id.card_list);
            card_list.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The detail screen opens only while guoqi is false; the card and the
                    // thumbnail share this behaviour.
                    if(!guoqi){
                        Activity currentActivity = (Activity)v.getContext();
                        System.out.println("data.id----->"+data.id);
                        Intent intent = new Intent(currentActivity, MyCouponsDetail.class);
                        Bundle bundle = new Bundle();
                        // The coupon is looked up again at click time by data.id, so the list must
                        // still hold it at that position.
                        bundle.putSerializable("MyElectronicCoupon_Bean", list.get(data.id));	//传递优惠券对象给下一个Activity
                        intent.putExtras(bundle);
                        currentActivity.startActivity(intent);
                    }
                }
            });
            card_list.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(final View v) {
                    new AlertDialog.Builder(v.getContext())
                            .setTitle("删除优惠券")
                            .setMessage("确定要删除此优惠券吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position is kept so the Handler can tell the activity
                                    // which card to remove once the server agrees.
                                    del_id = data.id;
                                    // The request string has to be built before the thread starts,
                                    // because the worker reads it from the field.
                                    json_del_couponcollect_Request(list.get(data.id).getId());//删除该券的服务器id(不是位置id)

                                    // The dialog is cancelable by the user and is dismissed by the
                                    // Handler for every result code.
                                    Dialog = ProgressDialog.show(v.getContext(), "请等待", "优惠券删除中，请等待...",true, true);
                                    Thread t=new Thread(new UpdateStatusThread());
                                    t.start();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return true;
                }
            });

            MyElectronicCoupon_Bean myElectronicCoupon_Bean = list.get(data.id);
            ImageView image = (ImageView) view.findViewById(R.id.thumbnail);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(myElectronicCoupon_Bean.getTitle());
            TextView view1 = (TextView) view.findViewById(R.id.text_wenzi);
            TextView text_time = (TextView) view.findViewById(R.id.text_time);
            text_time.setText(myElectronicCoupon_Bean.getB_time() + " - " + myElectronicCoupon_Bean.getE_time());
            // The cast needs the thumbnail's parent in item_sample to be a RelativeLayout; the
            // descriptor's size is then applied to the image.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
            params.width = data.width;
            params.height = data.height;
            image.setLayoutParams(params);
            image.setAdjustViewBounds(false);
            image.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(final View v) {
                    new AlertDialog.Builder(v.getContext())
                            .setTitle("删除优惠券")
                            .setMessage("确定要删除此优惠券吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    del_id = data.id;
                                    json_del_couponcollect_Request(list.get(data.id).getId());//删除该券的服务器id(不是位置id)
                                    Dialog = ProgressDialog.show(v.getContext(), "请等待", "优惠券删除中，请等待...",true, true);
                                    Thread t=new Thread(new UpdateStatusThread());
                                    t.start();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return true;
                }
            });

            //加载图片
            image.setImageBitmap(null);
            // The bitmap is cleared first so the card does not keep showing an earlier image while
            // this one loads.
            asynImageLoader.showImageAsyn(image, myElectronicCoupon_Bean.getPic_url(), 0);
            image.invalidate();
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!guoqi){
                        Activity currentActivity = (Activity)v.getContext();
                        System.out.println("data.id----->"+data.id);
                        Intent intent = new Intent(currentActivity, MyCouponsDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("MyElectronicCoupon_Bean", list.get(data.id));	//传递优惠券对象给下一个Activity
                        intent.putExtras(bundle);
                        currentActivity.startActivity(intent);
                    }
                }
            });
            // When guoqi is true the card gets the overdue mark, and two overlays are tinted black
            // at alpha 0x44, one of them sized like the thumbnail.
            if(guoqi){
                ImageView shixiao = (ImageView) view.findViewById(R.id.shixiao);
                shixiao.setImageResource(R.drawable.pre_overdue);
                ImageView shixiao_yanse = (ImageView) view.findViewById(R.id.shixiao_yanse);
                shixiao_yanse.setLayoutParams(params);
                shixiao_yanse.setBackgroundColor(0x44000000);
                ImageView shixiao_yanse1 = (ImageView) view.findViewById(R.id.shixiao_yanse1);
                shixiao_yanse1.setBackgroundColor(0x44000000);
            }
        }
    }
    /**
     * Created without a Looper argument, the Handler binds to the thread that builds this object,
     * so its messages, and the toasts they show, run on that thread.
     */
    Handler handle = new Handler() {//处理子线程中获取到的DATA数据。
        public void handleMessage(Message msg) {//重写的消息处理方法
            Dialog.dismiss();
            switch (msg.what)
            {
                // 0 means the server accepted the delete, so the activity drops the card at
                // del_id.
                case 0:
                    activity.refresh(del_id);
                    Toast.makeText(context,"删除优惠券成功",Toast.LENGTH_LONG).show();
                    break;
                // 9 means the server answered with a result other than 0.
                case 9:
                    Toast.makeText(context,"删除优惠券失败",Toast.LENGTH_LONG).show();
                    break;
                // 10 covers both a failed connection and a reply that can't be parsed.
                case 10:
                    Toast.makeText(context, Constants.time_out,Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    class UpdateStatusThread implements Runnable {//在子线程中提交删除请求

        public void run() {
            // The field is read when the thread runs, so it holds whatever the last confirmed
            // delete stored.
            json_del_couponcollect_Parse(del_couponcollect_para);
        }
    }
    private String del_couponcollect_para;
    /**
     * Puts the action, coupon server id, phone and phone type into JSON, encrypts it with AES
     * using the key and IV from Constants, and stores it as a form body prefixed with para=.
     */
    public void json_del_couponcollect_Request(String c_id) {// 请求服务器消息
        JSONObject msgObject = new JSONObject();
        try {
            msgObject.put("action", "del_couponcollect");
            msgObject.put("c_id", c_id);
            msgObject.put("phone", PUser.phone);
            msgObject.put("phonetype", Constants.phone_type);
            del_couponcollect_para = "para=" + AES.encrypt(Constants.key,Constants.iv, msgObject.toString());
            System.out.println(msgObject.toString());System.out.println("=======================================");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void json_del_couponcollect_Parse(String para){
        // A reply of "error" from postUrlData is taken as a network failure and sent as code 10.
        String result_data = UrlConnect.postUrlData(Constants.new_url, para);
        if("error".equals(result_data)){
            handle.sendEmptyMessage(10);
        }else{
            try {
                // Unparseable JSON or a missing "result" is reported like a timeout (10).
                JSONObject mObject = new JSONObject(result_data);//返回的JSON

                String result = mObject.getString("result");
                if ("0".equals(result)) {// 0代表优惠券删除成功
                    handle.sendEmptyMessage(0);
                } else {// 非0,代表删除失败
                    handle.sendEmptyMessage(9);
                }

                // The data field is only printed, after the result code has already been sent to
                // the Handler.
                String msg = mObject.optString("data");
                System.out.println("msg=" + msg);

            } catch (JSONException e) {
                e.printStackTrace();
                handle.sendEmptyMessage(10);
            }
        }
    }
}
