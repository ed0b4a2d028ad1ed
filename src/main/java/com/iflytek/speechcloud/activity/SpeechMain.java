/*
 * Home screen listing six entries; clicking one opens the experience, function, settings, version
 * or about screen, or shares the app. onCreate starts this package's service, builds the list and
 * creates a TextToSpeech instance bound to this package. The experience entry checks that
 * recognition and speech output are enabled, then launches recognition. onActivityResult searches
 * the web for the top result and speaks a tip, and onDestroy releases the engine.
 */
package com.iflytek.speechcloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.iflytek.iatservice.SpeechActivity;
import com.iflytek.speechcloud.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SpeechMainInitListener;
import unnamed.TtsSettingsDialogListener;
import unnamed.SpeechSettings;

public class SpeechMain  extends Activity
implements AdapterView.OnItemClickListener
{
    private ListView mainListView;
    private TextToSpeech tts = null;

    /**
     * Wraps a plain-text send intent in a chooser so the user picks the target app; the subject
     * also serves as the chooser title.
     */
    private void shareApp() {
	    Intent intent=new Intent(Intent.ACTION_SEND);
	    String subject = getString(R.string.main_share);
	    String body = getString(R.string.share_content);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);           
	    intent.putExtra(Intent.EXTRA_TEXT, body);    
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(Intent.createChooser(intent, subject));
    }
    
    //设置列表内容
    private List buildMainItems()
    {
	    // The item order fixes the list positions 0 to 5 that onItemClick switches on; adding or
	    // moving an item means changing the switch too.
	    final List items = new ArrayList();

	    Map map = new HashMap();
	    map.put("title", getText(R.string.main_experience));
	    map.put("info", getText(R.string.main_experience_detail));
	        items.add(map);

	    map = new HashMap();
	    map.put("title", getText(R.string.main_function));
	    map.put("info", getText(R.string.main_function_detail));
	        items.add(map);

	    map = new HashMap();
	    map.put("title", getText(R.string.main_instruction));
	    map.put("info", getText(R.string.main_instruction_detail));
	        items.add(map);

	    map = new HashMap();
	    map.put("title", getText(R.string.main_version));
	    map.put("info", getText(R.string.main_version_detail));
	    items.add(map);
	    
	    map = new HashMap();
	    map.put("title", getText(R.string.main_about));
	    map.put("info", getText(R.string.main_about_detail));
	    	items.add(map);
	    
	    map = new HashMap();
	    map.put("title", getText(R.string.main_share));
	    map.put("info", getText(R.string.main_share_detail));
	        items.add(map);
	        
	    return items;
    }
    
    //点击一级界面按钮后选择显示的内容
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
	    Intent intent = new Intent();

	    switch (position)
	    {
	    case 0:
	    {
	    // Recognition is checked first, so when both are off the dialog names recognition.
	    // Recognition starts only with both on, using request code 1092, which onActivityResult
	    // matches.
	    if (!SpeechSettings.isVoiceRecognitionEnabled(this))
	    {
	    	showSettingDialog(false);
	    } else if(!SpeechSettings.isTtsEnabled(this,tts)){    
	    	showSettingDialog(true);
	        }else{
	            intent.setClass(SpeechMain.this, SpeechActivity.class); //语音转文字
	                intent.putExtra("param", "asr_ptt=0");
	                startActivityForResult(intent, 1092);
	            }
	    }
	        break;

	    case 1:
	        intent.setClass(this, SpeechFunction.class); //功能介绍
	    startActivity(intent);
	        break;

	    case 2:	
	        intent.setClass(this, SpeechUseSet.class); //使用设置
	    startActivity(intent);
	        break;

	    case 3:
	        intent.setClass(this, SpeechVersion.class); //软件升级
	startActivity(intent);
	        break;
		     
	    case 4:
	        intent.setClass(this, SpeechAbout.class); //软件介绍
	        startActivity(intent);
	        break;
	        
	    case 5:
	        shareApp(); //应用分享
	        break;
	    default:
	        break;
	    }
	}

    //语音识别结果回调方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	    if (requestCode == 1092)
	    {
		    if (RESULT_OK == resultCode)
		    {
			    // Only the first entry of the result list is used.
			    List<String> results = data.getStringArrayListExtra(
					    RecognizerIntent.EXTRA_RESULTS);
			    String text = results.get(0);
			    if (!TextUtils.isEmpty(text))
			    {
		            SpeechActivity.openWebSearch(this,text);//对识别文字进行搜索
			        // The engine is pointed at this package again before speaking the tip followed
			        // by the recognised text.
			        tts.setEngineByPackageName(getPackageName());
                    tts.speak(getString(R.string.search_tip_tts) + text, TextToSpeech.QUEUE_FLUSH, null);
			    }
		    }
	    }

	    super.onActivityResult(requestCode, resultCode, data);
	}

    public void showSettingDialog(boolean isTtsSetting) {
    String tipText = null;
    // The flag picks the message here and is also passed, with this activity, to the confirm
    // button's listener.
    if (isTtsSetting) {
        tipText = getString(R.string.search_tip_tts_setting); // 合成设置
    } else {
        tipText = getString(R.string.search_tip_recognize_setting); // 识别设置
	    }
	    //点击按钮后出现的提示窗口
	    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
	    dlg.setMessage(tipText);
	    dlg.setTitle(getString(R.string.main_instruction));
	    dlg.setNegativeButton(R.string.dialog_cancel_button, null);
	    dlg.setPositiveButton(getString(R.string.dialog_confirm_button), 
		    new TtsSettingsDialogListener(this,isTtsSetting));
	    dlg.show();
     }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_explain);
        mainListView = (ListView) findViewById(R.id.listview_main);

        //启动以包名为动作的服务
        Intent intent = new Intent(getPackageName());
        // The intent's action is the package name, and setPackage limits it to components of this
        // app.
        intent.setPackage(getPackageName());
        startService(intent);

        final SimpleAdapter simpleAdapt = new SimpleAdapter(this, buildMainItems(),
        R.layout.list_explain,
        new String[] { "title", "info" }, new int[] { R.id.title,
        R.id.info });

        mainListView.setAdapter(simpleAdapt);
        mainListView.setOnItemClickListener(this);

        // The init listener gets this activity; the same engine instance is what the enabled check
        // for entry 0 reads.
        tts = new TextToSpeech(SpeechMain.this, new SpeechMainInitListener(this));
        tts.setEngineByPackageName(getPackageName());
    }

    //退出时释放语音合成实例
    @Override
    protected void onDestroy() {
	    // The field is cleared after shutdown so the released engine is not used again.
	    if(tts!=null){
	    	tts.shutdown();
	    	tts = null;
		}
    
	    super.onDestroy();
	}
}
