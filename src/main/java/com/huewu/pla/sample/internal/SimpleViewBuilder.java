/*
 * Binds coupon beans to staggered grid cells and handles opening and deleting a coupon. Callers
 * fill the bean list with setData or setData2, then build matching ImageWrapper items with
 * setImageWrapper, whose id is the bean's index in that list. A confirmed long press builds an
 * encrypted request in json_del_couponcollect_Request, a worker thread posts it through
 * json_del_couponcollect_Parse, and the result code reaches handle, which dismisses the progress
 * dialog and tells the hosting activity to refresh. The deletion fields del_id, Dialog and
 * del_couponcollect_para are shared by all cells and hold only the latest deletion.
 */
package com.huewu.pla.sample.internal;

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

import com.image.cache.AsynImageLoader;
import com.lurencun.android.adapter.ViewBuilder;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.lv.card.MyElectronicCoupon_Bean;
import com.ralvomex.alvora.MyElectronicCoupons;
import com.ralvomex.alvora.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleViewBuilder extends ViewBuilder<ImageWrapper> {

	private AsynImageLoader asynImageLoader = new AsynImageLoader();

	private ArrayList<MyElectronicCoupon_Bean> list;
	/**
	 * When true, cells get the overdue overlay, taps do not open the detail screen, and the flag
	 * is passed back to activity.refresh.
	 */
	private boolean guoqi;
	private Context context;
	private MyElectronicCoupons activity;
	
	public SimpleViewBuilder(boolean guoqi,Context context,Activity activity) {
		this.guoqi = guoqi;
		this.context = context;
		// The activity must be a MyElectronicCoupons, or this cast throws ClassCastException.
		this.activity = (MyElectronicCoupons) activity;
	}
	public void setData(ArrayList list){
		// Keeps the caller's list object itself, so a later setData2 appends into that same list.
		this.list = list;
	}
	public void setData2(ArrayList list){
		// Requires setData first; appends the next page, after which setImageWrapper(count) builds
		// items for the new tail.
		this.list.addAll(list);
	}
	public List<ImageWrapper> setImageWrapper(){
		List<ImageWrapper> data = new ArrayList<ImageWrapper>();
		// One item per bean, with id equal to its index; width is half the screen minus 20 px and
		// height grows 10 px per index, e.g. a 720 px screen gives heights 350, 360, 370 and so
		// on.
		ImageWrapper iw = null; int count = list.size();
		for (int i = 0; i < count; i++) {
			iw = new ImageWrapper();
			iw.width = (ImgResource.SCREEN_WIDTH - 20)>> 1;
			iw.height = iw.width + i * 10;
			iw.id = i;
			data.add(iw);
		}
		return data;
	}
	public List<ImageWrapper> setImageWrapper(int count){
		// Items for the last count beans: with 30 beans and count 10 the ids run 20 to 29, while
		// heights restart at the width for each page because they use i, not the id.
		int positon = list.size()-count;
		List<ImageWrapper> data = new ArrayList<ImageWrapper>();
		ImageWrapper iw = null; 
		for (int i = 0; i < count; i++) {
			iw = new ImageWrapper();
			iw.width = (ImgResource.SCREEN_WIDTH - 20)>> 1;
			iw.height = iw.width + i * 10;
			iw.id = positon+i;
			data.add(iw);
		}
		return data;
	}
	@Override
	public View createView(LayoutInflater inflater, int position,
			ImageWrapper data) {
		// All binding is left to updateView, so new and reused views show the same content.
		View view = inflater.inflate(R.layout.item_sample, null);
		updateView(view, position, data);
		return view;
	}

	@Override
	public void updateView(View view, int position, final ImageWrapper data) {
		// các thông số thể hiện trên list coupon
		if(list.size()!=0){
			// With an empty list nothing is bound; otherwise data.id must be a valid index into
			// list, since each cell finds its bean by that id rather than by position.
			LinearLayout card_list = (LinearLayout)view.findViewById(R.id.card_list);
			card_list.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Expired coupons ignore taps; otherwise the bean is passed, serialized under
					// the key MyElectronicCoupon_Bean, to MyCouponsDetail.
					if(guoqi==false){
						Activity currentActivity = (Activity) v.getContext();
						System.out.println("data.id----->"+data.id);
						Intent intent = new Intent(currentActivity,
								com.ralvomex.alvora.MyCouponsDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("MyElectronicCoupon_Bean",list.get(data.id)); 
						intent.putExtras(bundle);
						currentActivity.startActivity(intent);
					}
				}});
			// Returning true consumes the long press, so the tap listener does not also fire.
			card_list.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(final View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setTitle("删除优惠券");
					  builder.setMessage("确定要删除此优惠券吗？");
					  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
						    // Order matters: handle reads del_id on success, the request string
						    // must exist before the worker reads it, and Dialog must be shown
						    // before handle dismisses it.
						    del_id = data.id;
							json_del_couponcollect_Request(list.get(data.id).getId());
					        Dialog = ProgressDialog.show(v.getContext(), "请等待", "优惠券删除中，请等待...", true, true);
					        // The blocking post runs on a new thread, and its outcome comes back
					        // through handle.
					        Thread thread= new Thread(new UpdateStatusThread());
					        thread.start();
					   }
					  });
					  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
					   }
					  });
					  builder.show();
					return true;
				}});
			MyElectronicCoupon_Bean myElectronicCoupon_Bean = list.get(data.id);
			
			ImageView image = (ImageView) view.findViewById(R.id.thumbnail);
			final TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(myElectronicCoupon_Bean.getTitle());
			
			@SuppressWarnings("unused")
			TextView text_wenzi = (TextView) view.findViewById(R.id.text_wenzi);
			TextView text_time = (TextView) view.findViewById(R.id.text_time);
			// Shows the validity period as begin time, a dash, then end time.
			text_time.setText(myElectronicCoupon_Bean.getB_time()+" - "+myElectronicCoupon_Bean.getE_time());
			
			// Sizes the thumbnail to this item's width and height; the same params object is
			// reused for the overdue tint below, so the tint covers the image exactly.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
		    params.width = data.width;
			params.height = data.height;
			
			image.setLayoutParams(params);
			image.setAdjustViewBounds(false);
			
			// Same confirm-and-delete flow as the card's long press.
			image.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(final View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setTitle("删除优惠券");
					  builder.setMessage("确定要删除此优惠券吗？");
					  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
						    del_id = data.id;
							json_del_couponcollect_Request(list.get(data.id).getId());
					        Dialog = ProgressDialog.show(v.getContext(), "请等待", "优惠券删除中，请等待...", true, true);
					        Thread thread= new Thread(new UpdateStatusThread());
					        thread.start();
					   }
					  });
					  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
					   }
					  });
					  builder.show();
					return true;
				}
				
			});
			//hien thi anh 
			image.setImageBitmap(null);	 
			// The bitmap is cleared just before this call, so the view shows nothing rather than
			// an earlier image until the asynchronous load completes.
			asynImageLoader.showImageAsyn(image, myElectronicCoupon_Bean.getPic_url(),
					0);
			image.invalidate();
			// Same detail navigation as tapping the card.
			image.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(guoqi==false){
						Activity currentActivity = (Activity) v.getContext();
						System.out.println("data.id----->"+data.id);
						Intent intent = new Intent(currentActivity,
								com.ralvomex.alvora.MyCouponsDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("MyElectronicCoupon_Bean",list.get(data.id)); 
						intent.putExtras(bundle);
						currentActivity.startActivity(intent);
					}
				}
				
			});
			
			// Overdue cells get the pre_overdue badge and a 0x44000000 tint, black at alpha 0x44
			// out of 0xFF, on both shixiao_yanse views.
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
	 * Index of the bean being deleted, handed to activity.refresh when the server reports success.
	 */
	private int del_id;
	private ProgressDialog Dialog;
	/**
	 * Runs on the thread that created the builder: 0 means success and triggers the refresh, 9 is
	 * a server failure, 10 is a connection error or an unreadable reply; every code dismisses
	 * Dialog first.
	 */
	Handler handle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				activity.refresh(del_id,guoqi);
				Toast.makeText(context, "删除优惠券成功", Toast.LENGTH_LONG).show();
				break;
			case 9:
				Toast.makeText(context, "删除优惠券失败", Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(context, Constants.time_out, Toast.LENGTH_LONG).show();
				break;
			}
		}
		
	};
	private String del_couponcollect_para;
	/**
	 * Builds JSON with the action, coupon id and the user's phone, passes it to AES.encrypt and
	 * stores the result as a para= form value for the worker; if any step throws, the field keeps
	 * its previous value.
	 */
	public void json_del_couponcollect_Request(String c_id){
		JSONObject msgObject = new JSONObject();
        try {
	        msgObject.put("action", "del_couponcollect");
	        msgObject.put("c_id", c_id);
	        msgObject.put("phone", PUser.phone);
	        del_couponcollect_para = "para="+AES.encrypt(Constants.key, Constants.iv, msgObject.toString());
	        System.out.println(msgObject.toString());
	        System.out.println("=======================================");
        } catch (JSONException e) {
	        e.printStackTrace();
        } catch (Exception e) {
	        e.printStackTrace();
        }
	}
	/**
	 * Blocking network call; run only off the UI thread. Result "0" means success, anything else
	 * is failure; an unreadable reply is reported like a connection error.
	 */
	public void json_del_couponcollect_Parse(String para){
        // UrlConnect.postUrlData reports a connection failure with the literal string error.
        String str = UrlConnect.postUrlData(Constants.new_url, para);
        if("error".equals(str)){
        	handle.sendEmptyMessage(10);
        }else{
		    try {
			    JSONObject mObject = new JSONObject(str);
			    String result = mObject.getString("result");
			    if("0".equals(result)){
					 handle.sendEmptyMessage(0);
				 }else{
					 handle.sendEmptyMessage(9);
				 }
			    // Read after the handler is notified, so a missing "data" key does not change the
			    // outcome.
			    String msg = mObject.optString("data");
			    System.out.println("msg="+msg);
		    } catch (JSONException e) {
			    e.printStackTrace();
			    handle.sendEmptyMessage(10);
		    }
	    }
	}
	/**
	 * Each confirmed deletion starts a new thread running this, which posts whatever
	 * del_couponcollect_para holds at that moment.
	 */
	class UpdateStatusThread implements Runnable {
		public void run() {
		json_del_couponcollect_Parse(del_couponcollect_para);
		}
	}
}
