/*
 * Settings screen with two rows, speech output and speech input, each showing with a text and a
 * light or dark image whether it is enabled. onCreate builds the rows and a TextToSpeech instance.
 * onResume, and refreshCompose when called from outside, re-check the status and rewrite the row
 * maps in place. Clicks open the matching system settings.
 */
package com.iflytek.speechcloud.activity;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.iflytek.speechcloud.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.SpeechUseSetInitListener;
import unnamed.SpeechSettings;

public class SpeechUseSet extends Activity
implements AdapterView.OnItemClickListener
{  
    private ListView listView;

    private TextToSpeech tts;
    
    /**
     * Built with this activity at field setup, before onCreate; the engine that uses it is created
     * in initLayout.
     */
    private TextToSpeech.OnInitListener initListener = new SpeechUseSetInitListener(this);
       
    //设置列表信息
    List items;
    /**
     * These maps are the same objects held in items, so putting values into them and then calling
     * notifyDataSetChanged redraws the rows.
     */
    HashMap composeItem;
    HashMap recognitionItem;
    SimpleAdapter adapter;
    
    /**
     * Both rows start as not enabled with the dark image; items and both maps must already exist,
     * which initLayout arranges.
     */
    private void initItems() {

    //合成项
    composeItem.put("item_title", getText(R.string.use_compose));
    composeItem.put("item_info", getText(R.string.use_compose_detail));
    composeItem.put("item_check", getText(R.string.use_compose_no)); 
    //灰色圆圈
    composeItem.put("item_img", R.drawable.dark);
    items.add(composeItem);

    //语音识别项
    recognitionItem.put("item_title", getText(R.string.use_recognition)); 
    recognitionItem.put("item_info", getText(R.string.use_recognition_detail));
    recognitionItem.put("item_check", getText(R.string.use_recognition_no));  
    //灰色圆圈
    recognitionItem.put("item_img", R.drawable.dark);
    items.add(recognitionItem);
        
    }

    //刷新合成设置
    public static void refreshCompose(SpeechUseSet activity){
	// Gives outside code a way to run the private compose refresh on this activity.
	activity.updateComposeStatus();
    }

    private void initLayout()
    {
	Log.e("test_tag", "InitLayout");

	listView = (ListView) findViewById(R.id.listview_use_set);
	
	//相应Item的点击事件
	listView.setOnItemClickListener(this);
		
	// The engine is created before the rows so that updateComposeStatus, run from onResume, has an
	// instance to check.
	tts = new TextToSpeech(SpeechUseSet.this,
		initListener);  
	
	items = new ArrayList();
	composeItem = new HashMap();
	recognitionItem = new HashMap();
	
	//加载Item内容信息
	initItems();

	Log.e("test_tag", "InitLayout2");
        
	// The four keys map in order onto the four views of each row.
	adapter = new SimpleAdapter(
         this,
         items,
         R.layout.set_list_explain,
         new String[] {"item_title", "item_info","item_check", "item_img"},
         new int[] {R.id.txt_compose, R.id.txt_detail,R.id.txt_yesno, R.id.image_yesno  });

     listView.setAdapter(adapter);
   }

    //合成设置状态刷新
    private void updateComposeStatus()
    {
	//true代表已启用
	boolean result = SpeechSettings.isTtsEnabled(this,tts);
		
	// Both branches rewrite the text and the image and then notify the adapter, so the row follows
	// the latest check.
	if(result ==true)
	{
		//设置Item右侧内容属性
	composeItem.put("item_check", getText(R.string.use_compose_yes));
		
	//picture_light图案   		
	composeItem.put("item_img", R.drawable.light);   		

	adapter.notifyDataSetChanged();
	} 
	else{
		//设置Item右侧内容属性
	composeItem.put("item_check", getText(R.string.use_compose_no));		   					
		
	//picture_dark图案   		
	composeItem.put("item_img", R.drawable.dark);
		
	adapter.notifyDataSetChanged();
	}    		
    }

    //识别设置状态刷新
    private void updateRecognitionStatus()
    { 
	boolean result = SpeechSettings.isVoiceRecognitionEnabled(this);
		
	if(result ==true){
	        
		//设置Item右侧内容属性
	recognitionItem.put("item_check", getText(R.string.use_recognition_yes)); 
		
	//picture_light图案   		
	recognitionItem.put("item_img", R.drawable.light); 
                    
	adapter.notifyDataSetChanged();
	} 
	else{
        //设置Item右侧内容属性
	recognitionItem.put("item_check", getText(R.string.use_recognition_no)); 
		
	//picture_dark图案   		
	recognitionItem.put("item_img", R.drawable.dark); 
                    
	adapter.notifyDataSetChanged();
	}   		
    }

    //选择列表中具体选项
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
	// Position 0 is the speech output row and 1 the input row, matching the order initItems adds
	// them.
	if(position==0)
	{
	    SpeechSettings.openTtsSettings(SpeechUseSet.this);
	}	
	else if(position==1)
	{		    
	    SpeechSettings.openInputSettings(SpeechUseSet.this);
	}	    
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.set_explain);
      Log.e("test_tag", "onCreate");
      initLayout();
    }
    
    @Override
    protected void onDestroy() {
        tts.shutdown();
        super.onDestroy();
    }
    
    @Override
    public void onResume()
    {
      // Runs after onCreate and on each return from a settings screen, so both rows show the
      // current state.
      super.onResume();	 
      Log.e("test_tag", "onResume");
      updateRecognitionStatus();
      Log.e("test_tag", "onResume2");
      updateComposeStatus();
      Log.e("test_tag", "onResume3");
    }
}
