/*
 * Shows one list of business cards at a time from a three-level list indexed by group, child and
 * position, and loads more cards from the server as the user scrolls. Groups 0 and 1 keep separate
 * page counters, request bodies and end-of-list markers. Each request is built as AES-encrypted
 * JSON on the UI thread, then posted and parsed on a worker thread. Its outcome comes back as a
 * numbered message to the handler, which dismisses the shared progress dialog and updates the
 * list. Cards in group 0 can be deleted by long press, after which list (1,0) is reloaded from
 * page 1.
 */
package com.ralvomex.alvora;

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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.lv.card.BusinessCard_Bean;
import com.ralvomex.lv.card.Alvora_Card;
import com.ralvomex.pepe.coupons.Business_Info_Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must run initData before any load, and initList or initNewList before show, because show
 * and the listeners use the adapter, lists and counters those methods set.
 */
public class TestActivity1 extends Activity{
	/**
	 * Context for the loading dialogs when the list is set up through initList.
	 */
	private BusinessCardHolder_New businessCardHolder_New;
	/**
	 * Indexed [group][child][position]. The selected group and child pick the list the adapter
	 * shows. Lists are appended to and cleared in place, so the structure passed in by the caller
	 * sees every change.
	 */
	private ArrayList<ArrayList<ArrayList<BusinessCard_Bean>>> businessCardArray;
	private ListView mylistview;
	private MyAdapter MyAdapter;	
	private String companytype;
	/**
	 * Select the list shown. They are set only by show and read again when a load thread starts,
	 * so a load follows the list selected at that moment.
	 */
	private int groups_select,childs_select;
	/**
	 * Page size, sent as "n" in both load requests.
	 */
	private int pageCount;
	/**
	 * One progress dialog shared by every load and delete. While it is showing, scroll loads are
	 * skipped, and the handler dismisses it on every message.
	 */
	private ProgressDialog Dialog;
	/**
	 * Last page requested for each group. Each is raised by one before a load and lowered again on
	 * a transport error.
	 */
	private int shoucang_currentPage,weicang_currentPage;
	/**
	 * Encrypted form bodies built on the UI thread and read by the worker thread that posts them.
	 */
	private String shoucang_para,weicang_para;
	/**
	 * Set to the current page when the server reports no more cards; once equal to it, scrolling
	 * asks for nothing more. Both start at 0, so if initData gives page 1, the first scroll to the
	 * end asks for page 2.
	 */
	private int shoucang_MAX_Page,weicang_MAX_Page;
	/**
	 * Sent as "type" in the load requests of each group.
	 */
	private int shoucang_type,weicang_type;
	/**
	 * Position of the card being deleted; it is removed from the selected list when message 0
	 * arrives.
	 */
	private int del_id;
	private String del_client_card_para;
	/**
	 * Lets other classes reach the live activity through getInstance.
	 */
	private static TestActivity1 testActivity1;
	private Business_Info_Activity business_Info_Activity;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_1);
		testActivity1 = this;
	}
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points at this instance, so an earlier instance's destroy does
		// not clear a later one.
		if (testActivity1 == this) {
			testActivity1 = null;
		}
	}
	/**
	 * Builds the encrypted body for page shoucang_currentPage of group 0; the caller raises the
	 * page first. If building or encryption throws, shoucang_para keeps its previous value.
	 */
	public void  json_shoucang_request() {
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "collectcarddq");
			msgObject.put("s",shoucang_currentPage);
			msgObject.put("n",pageCount);
			msgObject.put("phone",PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			msgObject.put("type", shoucang_type);
			msgObject.put("companytype", companytype);
			shoucang_para = "para="+AES.encrypt(Constants.key, Constants.iv, msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs on a worker thread: posts shoucang_para and turns the reply into cards, reporting 3
	 * with the cards or 4 when the server has no more or the reply cannot be parsed.
	 */
	public void json_shoucang_parse() {
		// The page belongs to the list shown when it was asked for, even if the user switches.
		int group=groups_select,child=childs_select;
		ArrayList<BusinessCard_Bean> cards=new ArrayList<BusinessCard_Bean>();
		String str=UrlConnect.postUrlData(Constants.new_url, shoucang_para);
		// postUrlData signals a transport failure with the literal string "error", mapped to
		// message 10. The page was not loaded, so the next scroll asks for it again.
		if("error".equals(str)){
			shoucang_currentPage=shoucang_currentPage-1;
			handle.sendEmptyMessage(10);
		}else{
		try {
			// Expected shape: "data" is a string holding a JSON array whose objects each carry an
			// "info" string holding an array of cards. getString throws on any missing field; the
			// cards parsed so far are then dropped and the page counts as the last one.
			JSONObject mObject = new JSONObject(str);
			String result=mObject.getString("result");
			String msg=mObject.getString("data");
			// Any result other than "0" is treated as no further pages.
			if("0".equals(result)){
				JSONArray mArray=new JSONArray(msg);
				int lengh=mArray.length();
				for(int i=0;i<lengh;i++){
					JSONObject obj=mArray.optJSONObject(i);
					JSONArray mArray_new=new JSONArray(obj.getString("info"));
					int lengh_new=mArray_new.length();
					for(int j=0;j<lengh_new;j++){
						JSONObject obj_new=mArray_new.optJSONObject(j);
						BusinessCard_Bean businessCard=new BusinessCard_Bean();
						businessCard.setId(obj_new.getString("id"));
						businessCard.setName(obj_new.getString("name"));
						businessCard.setCompany_name(obj_new.getString("company_name"));
						businessCard.setCreate_at(obj_new.getString("create_at"));
						businessCard.setProvinces(obj_new.getString("provinces"));
						businessCard.setAddress(obj_new.getString("address"));
						businessCard.setFixttelphone(obj_new.getString("fixttelphone"));
						businessCard.setTelphone(obj_new.getString("telphone"));
						businessCard.setStatus(obj_new.getString("status"));
						businessCard.setType(obj_new.getString("type"));
						businessCard.setC_id(obj_new.getString("c_id"));
						businessCard.setQq(obj_new.getString("qq"));
						businessCard.setMsn(obj_new.getString("msn"));
						businessCard.setMail(obj_new.getString("mail"));
						businessCard.setCard_identity(obj_new.getString("card_identity"));
						businessCard.setLogo_url(obj_new.getString("logo_url"));
						businessCard.setWap_url(obj_new.getString("wap_url"));
						// Collected off the UI thread; message 3 appends them to that list and
						// notifies the adapter on the UI thread.
						cards.add(businessCard);
					}
				}
				handle.obtainMessage(3, group, child, cards).sendToTarget();
			}else{
				handle.sendEmptyMessage(4);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handle.sendEmptyMessage(4);
		}
		}
	}
	/**
	 * Same body as json_shoucang_request but with group 1's page and type, stored in weicang_para.
	 */
	public void  json_weicang_request() {
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "collectcarddq");
			msgObject.put("s",weicang_currentPage);
			msgObject.put("n",pageCount);
			msgObject.put("phone",PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			msgObject.put("type", weicang_type);
			msgObject.put("companytype", companytype);
			weicang_para = "para="+AES.encrypt(Constants.key, Constants.iv, msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}catch ( Exception e ) {
		}
	}
	/**
	 * Worker-thread twin of json_shoucang_parse for group 1. It reports 5 with the cards, 6 when
	 * there are no more or the reply cannot be parsed, and 10 after undoing the page increment on
	 * transport failure.
	 */
	public void json_weicang_parse() {
		int group=groups_select,child=childs_select;
		ArrayList<BusinessCard_Bean> cards=new ArrayList<BusinessCard_Bean>();
		String str=UrlConnect.postUrlData(Constants.new_url, weicang_para);
		if("error".equals(str)){
			weicang_currentPage=weicang_currentPage-1;
			handle.sendEmptyMessage(10);
		}else{
			try {
				JSONObject mObject = new JSONObject(str);
				String result=mObject.getString("result");
				String msg=mObject.getString("data");
				if("0".equals(result)){
					JSONArray mArray=new JSONArray(msg);
					int lengh=mArray.length();
					for(int i=0;i<lengh;i++){
						JSONObject obj=mArray.optJSONObject(i);
						JSONArray mArray_new=new JSONArray(obj.getString("info"));
						int lengh_new=mArray_new.length();
						for(int j=0;j<lengh_new;j++){
							JSONObject obj_new=mArray_new.optJSONObject(j);
							BusinessCard_Bean businessCard=new BusinessCard_Bean();
							businessCard.setId(obj_new.getString("id"));
							businessCard.setName(obj_new.getString("name"));
							businessCard.setCompany_name(obj_new.getString("company_name"));
							businessCard.setCreate_at(obj_new.getString("create_at"));
							businessCard.setProvinces(obj_new.getString("provinces"));
							businessCard.setAddress(obj_new.getString("address"));
							businessCard.setFixttelphone(obj_new.getString("fixttelphone"));
							businessCard.setTelphone(obj_new.getString("telphone"));
							businessCard.setStatus(obj_new.getString("status"));
							businessCard.setType(obj_new.getString("type"));
							businessCard.setC_id(obj_new.getString("c_id"));
							businessCard.setQq(obj_new.getString("qq"));
							businessCard.setMsn(obj_new.getString("msn"));
							businessCard.setMail(obj_new.getString("mail"));
							businessCard.setCard_identity(obj_new.getString("card_identity"));
							businessCard.setLogo_url(obj_new.getString("logo_url"));
							businessCard.setWap_url(obj_new.getString("wap_url"));
							cards.add(businessCard);
						}
					}
					handle.obtainMessage(5, group, child, cards).sendToTarget();
				}else{
					handle.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handle.sendEmptyMessage(6);
			}
		}
	}
	/**
	 * Replaces, rather than appends to, the first page of list (1,0). It is used after a delete
	 * and reports through message 0.
	 */
	public void json_weicang_parse_after() {
		// Clearing before the post means that on a transport error list (1,0) stays empty when
		// message 10 is handled.
		businessCardArray.get(1).get(0).clear();
		String str=UrlConnect.postUrlData(Constants.new_url, weicang_para);
		if("error".equals(str)){
			handle.sendEmptyMessage(10);
		}else{
			try {
				JSONObject mObject = new JSONObject(str);
				String result=mObject.getString("result");
				String msg=mObject.getString("data");
				if("0".equals(result)){
					JSONArray mArray=new JSONArray(msg);
					int lengh=mArray.length();
					for(int i=0;i<lengh;i++){
						JSONObject obj=mArray.optJSONObject(i);
						JSONArray mArray_new=new JSONArray(obj.getString("info"));
						int lengh_new=mArray_new.length();
						for(int j=0;j<lengh_new;j++){
							JSONObject obj_new=mArray_new.optJSONObject(j);
							BusinessCard_Bean businessCard=new BusinessCard_Bean();
							businessCard.setId(obj_new.getString("id"));
							businessCard.setName(obj_new.getString("name"));
							businessCard.setCompany_name(obj_new.getString("company_name"));
							businessCard.setCreate_at(obj_new.getString("create_at"));
							businessCard.setProvinces(obj_new.getString("provinces"));
							businessCard.setAddress(obj_new.getString("address"));
							businessCard.setFixttelphone(obj_new.getString("fixttelphone"));
							businessCard.setTelphone(obj_new.getString("telphone"));
							businessCard.setStatus(obj_new.getString("status"));
							businessCard.setType(obj_new.getString("type"));
							businessCard.setC_id(obj_new.getString("c_id"));
							businessCard.setQq(obj_new.getString("qq"));
							businessCard.setMsn(obj_new.getString("msn"));
							businessCard.setMail(obj_new.getString("mail"));
							businessCard.setCard_identity(obj_new.getString("card_identity"));
							businessCard.setLogo_url(obj_new.getString("logo_url"));
							businessCard.setWap_url(obj_new.getString("wap_url"));
							// Unlike the paging loads, cards are added straight into the shared
							// list from this worker thread; message 0 then refreshes the adapter.
							businessCardArray.get(1).get(0).add(businessCard);
						}
					}
					// Message 0 also removes del_id from the selected list, so it finishes the
					// delete as well as this reload.
					handle.sendEmptyMessage(0);
				}else{
					// The delete itself succeeded; only the reload found no cards.
					handle.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
 	/**
 	 * Stores paging state for both groups. The pages given count as already loaded, since each
 	 * scroll load adds one before asking.
 	 */
 	public void initData(int shoucang_currenPage,int weicang_currenPage,int npageCount,int ishoucang_type,int iweicang_type,String company_type){
		shoucang_currentPage=shoucang_currenPage;
		weicang_currentPage=weicang_currenPage;
		pageCount=npageCount;
		shoucang_type=ishoucang_type;
		weicang_type=iweicang_type;
		companytype=company_type;
		
	}
	/**
	 * Binds the list view to a new adapter over businessCards and installs click, long-press and
	 * scroll listeners. Loading dialogs use business_Card_Holder as context; the delete dialogs
	 * use the pressed row's context.
	 */
	public void initList(BusinessCardHolder_New business_Card_Holder,ArrayList<ArrayList<ArrayList<BusinessCard_Bean>>> businessCards) { 
		businessCardHolder_New=business_Card_Holder;
		businessCardArray=businessCards;
		mylistview = (ListView) findViewById(R.id.business_card_holder_listView);
		MyAdapter=new MyAdapter(this);
		mylistview.setAdapter(MyAdapter);
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose id is the literal string "id" open nothing. Any other row opens
				// Alvora_Card with the card as a serializable extra.
				if("id".equals(businessCardArray.get(groups_select).get(childs_select).get(position).getId())==false){
        	    	Intent intent_more=new Intent(TestActivity1.this,Alvora_Card.class);
    				intent_more.putExtra("genggai_guanzhu", true);
        	    	Bundle bundle=new Bundle();
    	        	bundle.putSerializable("BusinessCard_Bean", businessCardArray.get(groups_select).get(childs_select).get(position));
    	        	intent_more.putExtras(bundle);
        	    	startActivity(intent_more);
        	   }
			}
        });
		mylistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, final View v,final int position, long id) {
				// Delete is offered only in group 0 and for rows whose id is not "id". Returning
				// true consumes the long press so no click follows; false lets the click fire.
				if(groups_select==0){
					if("id".equals(businessCardArray.get(groups_select).get(childs_select).get(position).getId())==false){
              	   new AlertDialog.Builder(v.getContext()).setTitle("删除名片").setMessage("确定要删除此名片吗？")
              	   .setPositiveButton("确定", 
                      new DialogInterface.OnClickListener() {
                  		@Override
                    	public void onClick(DialogInterface dialog, int which) {
                          // del_id is stored before the worker starts so message 0 knows which row
                          // to remove. The body is built here, before the thread reads it.
                          del_id=position;
                          json_del_client_card_Request(businessCardArray.get(groups_select).get(childs_select).get(position).getId());
                  		  Dialog = ProgressDialog.show(v.getContext(),"请等待", "优惠券删除中，请等待...", true, true);
                  		  Thread thread = new Thread(new UpdateStatusThread());
                  		  thread.start();
                       }
   				    }).setNegativeButton("取消",
                         new DialogInterface.OnClickListener() {
                    public void onClick(
                              DialogInterface dialog,
                              int which) {
                        }
                      }).show();
                      return true;
				  }
				}
				return false;
			}
        });
		mylistview.setOnScrollListener(new AbsListView.OnScrollListener(){
		    		@Override
		            public void onScrollStateChanged(AbsListView view, int scrollState)
		            {
		            }
		    		// loads the next page once the last item becomes visible
		    		@Override
		            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		            {
		    			 // Example: first visible 12, 8 visible and 20 in total gives 20, equal to
		    			 // the total, so the next page is asked for. An empty list gives 0 == 0
		    			 // and also triggers a load.
		    			 int lastItemid = firstVisibleItem + visibleItemCount;
		    			 int currenPage=totalItemCount/20;
		    			 int pageCount=currenPage+1;
		    			 if(lastItemid==totalItemCount)
		    			 {
		    				 switch(groups_select)
		    				 {
		     					case 0:
		     						{
		     							// Skips the load while the shared dialog is showing, so
		     							// repeated onScroll calls during a load start no second
		     							// request.
		     							if((Dialog!=null&&Dialog.isShowing())==false){	
		     								// Stops once message 4 has set the max page equal to
		     								// the current one.
		     								if(shoucang_MAX_Page!=shoucang_currentPage){
		     									// Raised before json_shoucang_request reads it.
		     									shoucang_currentPage=shoucang_currentPage+1;
		     									json_shoucang_request();
		     									Dialog = ProgressDialog.show(businessCardHolder_New,"请等待", "已收藏优惠券加载中，请等待...", true, true);
		     									// The worker picks group 0 or 1 from groups_select
		     									// when it runs.
		     									Thread thread = new Thread(new UpdateStatusThread_load());
		     									thread.start();
		     								}
		     							}
		    						}
		     					break;
		    					case 1:

		     						{
		     							if((Dialog!=null&&Dialog.isShowing())==false){
		     								// Same as group 0, gated by weicang_MAX_Page, which
		     								// message 6 sets.
		     								if(weicang_MAX_Page!=weicang_currentPage){
		     									weicang_currentPage=weicang_currentPage+1;
		     									json_weicang_request();
		     									Dialog = ProgressDialog.show(businessCardHolder_New,"请等待", "未收藏优惠券加载中，请等待...", true, true);
		     									Thread thread = new Thread(new UpdateStatusThread_load());
		     									thread.start();
		     								}
		     							}
		    						}
		     						break;
		    				  }
		    			 }
		            }
		    	});
		
	}
	/**
	 * Same wiring as initList, but every dialog, including the delete confirmation, uses
	 * business_info_activity as context. Whichever of the two runs last owns the list view's
	 * listeners.
	 */
	public void initNewList(Business_Info_Activity business_info_activity,ArrayList<ArrayList<ArrayList<BusinessCard_Bean>>> businessCards) { 
		business_Info_Activity=business_info_activity;
		businessCardArray=businessCards;
		mylistview = (ListView) findViewById(R.id.business_card_holder_listView);
		MyAdapter=new MyAdapter(this);
		mylistview.setAdapter(MyAdapter);
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if("id".equals(businessCardArray.get(groups_select).get(childs_select).get(position).getId())==false){
        	    	Intent intent_more=new Intent(TestActivity1.this,Alvora_Card.class);
    				intent_more.putExtra("genggai_guanzhu", true);
        	    	Bundle bundle=new Bundle();
    	        	bundle.putSerializable("BusinessCard_Bean", businessCardArray.get(groups_select).get(childs_select).get(position));
    	        	intent_more.putExtras(bundle);
        	    	startActivity(intent_more);
        	   }
			}
        });
		mylistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v,final int position, long id) {
				if(groups_select==0){
					if("id".equals(businessCardArray.get(groups_select).get(childs_select).get(position).getId())==false){
              	   new AlertDialog.Builder(business_Info_Activity).setTitle("删除名片").setMessage("确定要删除此名片吗？")
              	   .setPositiveButton("确定", 
                      new DialogInterface.OnClickListener() {
                  		@Override
                    	public void onClick(DialogInterface dialog, int which) {
                          del_id=position;
                          json_del_client_card_Request(businessCardArray.get(groups_select).get(childs_select).get(position).getId());
                  		  Dialog = ProgressDialog.show(business_Info_Activity,"请等待", "商家名片删除中，请等待...", true, true);
                  		  Thread thread = new Thread(new UpdateStatusThread());
                  		  thread.start();
                       }
   				    }).setNegativeButton("取消",
                         new DialogInterface.OnClickListener() {
                    public void onClick(
                              DialogInterface dialog,
                              int which) {
                        }
                      }).show();
                      return true;
				  }
				}
				return false;
			}
        });
		mylistview.setOnScrollListener(new AbsListView.OnScrollListener(){
		    		@Override
		            public void onScrollStateChanged(AbsListView view, int scrollState)
		            {
		            }
		    		// loads the next page once the last item becomes visible
		    		@Override
		            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		            {
		    			 // Same end-of-list test as in initList.
		    			 int lastItemid = firstVisibleItem + visibleItemCount;
		    			 int currenPage=totalItemCount/20;
		    			 int pageCount=currenPage+1;
		    			 if(lastItemid==totalItemCount)
		    			 {
		    				 switch(groups_select)
		    				 {
		     					case 0:
		     						{
		     							if((Dialog!=null&&Dialog.isShowing())==false){	
		     								if(shoucang_MAX_Page!=shoucang_currentPage){
		     									shoucang_currentPage=shoucang_currentPage+1;
		     									json_shoucang_request();
		     									Dialog = ProgressDialog.show(business_Info_Activity,"请等待", "已收藏优惠券加载中，请等待...", true, true);
		     									Thread thread = new Thread(new UpdateStatusThread_load());
		     									thread.start();
		     								}
		     							}
		    						}
		     					break;
		    					case 1:

		     						{
		     							if((Dialog!=null&&Dialog.isShowing())==false){
		     								if(weicang_MAX_Page!=weicang_currentPage){
		     									weicang_currentPage=weicang_currentPage+1;
		     									json_weicang_request();
		     									Dialog = ProgressDialog.show(business_Info_Activity,"请等待", "未收藏优惠券加载中，请等待...", true, true);
		     									Thread thread = new Thread(new UpdateStatusThread_load());
		     									thread.start();
		     								}
		     							}
		    						}
		     						break;
		    				  }
		    			 }
		            }
		    	});
		
	}
	/**
	 * Builds the encrypted body naming the card as "c_id" and stores it in del_client_card_para
	 * for UpdateStatusThread.
	 */
	public void json_del_client_card_Request(String id) {
		JSONObject msgObject = new JSONObject();

		try {
			msgObject.put("action", "del_client_card");
			msgObject.put("c_id", id);
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			del_client_card_para = "para="+AES.encrypt(Constants.key, Constants.iv,  msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs on a worker thread. Result "0" triggers the reload, any other result sends 9, and a
	 * transport failure sends 10.
	 */
	public void json_del_client_card_Parse(String para) {
		String str=UrlConnect.postUrlData(Constants.new_url, para);
		if("error".equals(str)){
			handle.sendEmptyMessage(10);
		}else{
			try {
				JSONObject mObject = new JSONObject(str);
				String result=mObject.getString("result");
				// On a successful delete, the second group is reloaded from page 1 on this same
				// background thread. json_weicang_parse_after then sends 0 (or 10), which dismisses
				// the dialog and shows the result.
				if("0".equals(result)){
					weicang_currentPage=1;
					json_weicang_request();
					json_weicang_parse_after();
				}else{
					handle.sendEmptyMessage(9);
				}
				// Read after the messages are sent, so a missing "data" field only prints a stack
				// trace.
				String msg=mObject.getString("data");
				System.out.println("msg="+msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created when the activity is constructed on the main thread, so messages from worker threads
	 * are handled there. Every case first dismisses the shared dialog, so each message must follow
	 * a Dialog.show.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			Dialog.dismiss();
			switch (msg.what) {
				case 0:
					{
						// Removes by position from the list selected now. If the selection has not
						// changed since the long press, this is the pressed row in group 0, while
						// list (1,0) was refilled by the reload.
						businessCardArray.get(groups_select).get(childs_select).remove(del_id);
						MyAdapter.notifyDataSetChanged();
						Toast.makeText(TestActivity1.this, "删除名片成功", Toast.LENGTH_SHORT).show();
					}
				break;
				case 3:
					{
						Toast.makeText(TestActivity1.this, "已收藏名片加载成功", Toast.LENGTH_SHORT).show();
						// arg1 and arg2 name the list chosen when the load began, which may differ
						// from the one now shown.
						businessCardArray.get(msg.arg1).get(msg.arg2).addAll((ArrayList<BusinessCard_Bean>) msg.obj);
						MyAdapter.notifyDataSetChanged();
					}
					break;
				case 4:
					{
						Toast.makeText(TestActivity1.this, "已收藏名片沒有更新", Toast.LENGTH_SHORT).show();
						// Marks the end of group 0; later scrolls stop because the max page now
						// equals the current page.
						shoucang_MAX_Page=shoucang_currentPage;
					}
					break;
				case 5:
					{
						Toast.makeText(TestActivity1.this, "未收藏名片加载成功", Toast.LENGTH_SHORT).show();
						businessCardArray.get(msg.arg1).get(msg.arg2).addAll((ArrayList<BusinessCard_Bean>) msg.obj);
						MyAdapter.notifyDataSetChanged();
					}
					break;
				case 6:
					{
						Toast.makeText(TestActivity1.this, "未收藏名片沒有更新", Toast.LENGTH_SHORT).show();
						// Marks the end of group 1, as case 4 does for group 0.
						weicang_MAX_Page=weicang_currentPage;
					}
					break;
				case 9:
					{
						Toast.makeText(TestActivity1.this, "删除名片失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 10:
					{
						Toast.makeText(TestActivity1.this, Constants.time_out, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
	/**
	 * Returns the most recently created instance, or null before any onCreate has run or once
	 * that instance is destroyed.
	 */
	public static TestActivity1 getInstance() {  
          return testActivity1;  
    }  
	/**
	 * Switches the shown list. notifyDataSetInvalidated makes the list view rebuild from getCount.
	 * It needs initList or initNewList first, since it uses the adapter they create.
	 */
	public void show(int groupPosition,int childPosition){
		groups_select=groupPosition;
		childs_select=childPosition;
		MyAdapter.notifyDataSetInvalidated();
    }  
	 /**
	  * Adapter over the list at [groups_select][childs_select]. It reads the selection on every
	  * call, so show only needs to invalidate it.
	  */
	 class MyAdapter extends BaseAdapter {
	        private LayoutInflater mInflater;
	        public MyAdapter(Context context){
	            mInflater = LayoutInflater.from(context);
	        }
	        public int getCount() {
	        	return businessCardArray.get(groups_select).get(childs_select).size();
	        }
	        /**
	         * Always null; the click listeners read cards straight from businessCardArray instead.
	         */
	        public Object getItem(int position) {
	            return null;
	        }
	        public long getItemId(int position) {
	            return position;
	        }
	        /**
	         * Reuses recycled rows through the Holder stored as the tag. The background is set
	         * only when a row is inflated, and recycled rows keep it.
	         */
	        public View getView(int position, View convertView, ViewGroup parent) {
	            Holder mHolder;
	            if (convertView == null) {
	                convertView = mInflater.inflate(R.layout.a_list_item, null);
	                mHolder = new Holder();
	                mHolder.iText1 = (TextView) convertView.findViewById(R.id.a_list_txt1);
	                convertView.setTag(mHolder);
	                convertView.setBackgroundResource(R.drawable.cardlist_bg_l);
	            } else {
	                mHolder = (Holder) convertView.getTag();
	            }
	            if (mHolder != null) {
	            	// setTextSize with a plain float uses scaled pixels.
	            	mHolder.iText1.setText(businessCardArray.get(groups_select).get(childs_select).get(position).getCompany_name());
	            	mHolder.iText1.setTextSize(16);
	            }
	            return convertView;
	        } 
	      
	 }
	/**
	 * Caches the row's text view so recycled rows skip findViewById.
	 */
	class Holder {
	    TextView iText1;
	}
	/**
	 * Posts the delete on a worker thread, using the body built before the thread started.
	 */
	class UpdateStatusThread implements Runnable {
	    public void run() {
	    	json_del_client_card_Parse(del_client_card_para);
	    } 
	} 
	class UpdateStatusThread_load implements Runnable {
	    public void run() {
	    	// Reads groups_select when the thread runs; any other group loads nothing and sends no
	    	// message.
	    	switch (groups_select) {
		     	case 0:
		     		json_shoucang_parse();
				break;
				case 1:
		     		json_weicang_parse();
		     		break;
		    }
	    } 
	}
	/**
	 * Loads the next group 1 page on a worker thread, reporting through message 5, 6 or 10.
	 */
	class UpdateStatusThread_load_after implements Runnable {
	    public void run() {
	    	json_weicang_parse();
	    } 
	}
	/**
	 * Holds an icon and a text view for a list row.
	 */
	private static class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
