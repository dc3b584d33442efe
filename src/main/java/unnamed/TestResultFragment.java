/*
 * Shows the result screen of a test: it either displays a score passed in beforehand or submits
 * the user's answers and shows the score the server returns. setTestData must run before
 * onActivityCreated, which reads resultMode and the other fields. In mode "1" the given score is
 * shown at once. Otherwise submitAnswers builds a JSON answer array, signs the parameters and
 * posts them, and parseSubmitResponse fills in the score. In both paths a delayed handler message
 * closes the activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.test.TestQuiz;
import com.solrifen.zhitu.phone.ui.test.TestActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TestResultFragment extends Fragment {

	private View rootView;
	protected TestActivity activity;
	public ZhituApplication application;
	
	String paperId;
	String testPaperId;
	String submitId;
	public String resultMode;
	List<TestQuiz> quizList;
	TextView scoreText;

	public String score;
	
	public TextView congratulationText;
	
	private final String TAG = "ResultFragment";
	
	/**
	 * Only stores references. A null resultMode makes onActivityCreated throw a
	 * NullPointerException on the equals call.
	 */
	public void setTestData(ZhituApplication application,String paperId,String testPaperId,String submitId,List<TestQuiz> quizList,String resultMode,String score){
		
		this.application = application;
		this.paperId = paperId;
		this.testPaperId = testPaperId;
		this.submitId = submitId;
		this.quizList = quizList;
		this.resultMode = resultMode;
		this.score = score;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
    		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
				
		    // With no container there is nothing to attach to, so no view is inflated.
		    if (container == null) {
		        return null;
		    }
		    
		    // attachToRoot is false because the fragment machinery adds the returned view to the
		    // container itself.
		    return inflater.inflate(R.layout.fragment_test_result, container, false);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        rootView = (View) getView();
        activity = (TestActivity) getActivity();
        
        scoreText = (TextView) rootView.findViewById(R.id.score_txt);
        congratulationText = (TextView)rootView.findViewById(R.id.restult_congratulation);
            
        if(resultMode.equals("1")) {//如果是查看成绩
        	 congratulationText.setText("您的本次测试得分：");
        	 scoreText.setText(score);
        	 // Two seconds later message 1 finishes the activity; in this mode no broadcast is
        	 // sent.
        	 mHandler.sendEmptyMessageDelayed(1, 2000);
        }else{//如果是其他提交答案
        	 submitAnswers();
        }
    }
     
   /**
    * The handler is bound to the thread that builds the fragment, so handleMessage runs there and
    * can touch the activity. Only what == 1 is acted on.
    */
   Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
			if(msg.what == 1) {
				
				activity.finish();
				
				// The broadcast is sent only when answers were submitted, not when a score was
				// merely viewed.
				if(!resultMode.equals("1")) {
                    Intent it = new Intent();
                    it.setAction("android.intent.action.MyBroadcastReceiver");
                    activity.sendBroadcast(it);
                }
            }
    	}
    };
       
    
    /**
     * Shows the progress dialog, which the success or failure callback later dismisses.
     */
    private void submitAnswers(){
    	
    	application.showProgressDialog(activity);
    	
    	JSONArray answerArray = new JSONArray();
    	
        try {	
            for(int i = 0; i < quizList.size(); i++) {
    			JSONObject curQuiz = new JSONObject();
                curQuiz.put("quizId", quizList.get(i).quizId);
    			// For multiple choice, the IDs of all options whose flag is set are joined with
    			// commas. For example, flags {true, false, true} over options a, b, c give "a,c";
    			// with none set the answer is the empty string.
    			if (quizList.get(i).quizType == 2) {
    				// 多选
    				String userAnswer = "";
    				for (int j = 0; j < quizList.get(i).multipleSelecteds.length; j++) {
    					if (quizList.get(i).multipleSelecteds[j]) {
    						if (userAnswer.equals("")) {
    							userAnswer = quizList.get(i).options.get(j).optionId;
    						} else {
    							userAnswer = userAnswer + ","
    									+ quizList.get(i).options.get(j).optionId;
    						}
    					}
    				}
    				curQuiz.put("userAnswer", userAnswer);
    				curQuiz.put("useTime", "10");
    			} else if (quizList.get(i).quizType == 1
    					|| quizList.get(i).quizType == 4) {
    				// 单选类题目
    				int idx = quizList.get(i).radioSelected;
    				// For types 1 and 4, radioSelected is used as an index into options. A quiz of
    				// any other type is sent with its quizId only.
    				curQuiz.put("userAnswer", quizList.get(i).options.get(idx).optionId);
    				curQuiz.put("useTime", "10");
    			}
    			answerArray.put(curQuiz);
    		}
    	} catch (Exception e) {
    	}

    	RequestParams params = new RequestParams();
    	// The stored cookie goes with the request, and onSuccess saves the cookie from the reply.
    	params.setHeader("Cookie", CookieHelper.getCookie());
    	params.addBodyParameter("cmd", "exam.submit.test");
    	params.addBodyParameter("client", "chinamoocs");
    	params.addBodyParameter("paperid", paperId);
    	params.addBodyParameter("testpaperid",testPaperId);
    	params.addBodyParameter("submitid", submitId);
        params.addBodyParameter("usetime", "300");
    	params.addBodyParameter("answers",answerArray.toString());
    	
    	// The list repeats the body values in the same order they are added above, followed by one
    	// fixed entry, and its signature becomes the sign parameter. A body parameter changed
    	// above needs the same change here for the two to match.
    	List<String> list = new ArrayList<String>();
    	list.add("exam.submit.test");
    	list.add("chinamoocs");
        list.add(paperId);
        list.add(testPaperId);
        list.add(submitId);
        list.add("300");
        list.add(answerArray.toString());
        list.add("YOUR_SIGN_SECRET");
        String sign = "";
        try {
            sign = SignUtils.sign(list);
        } catch (Exception e) {
        }

    	// If sign throws, the empty string is sent as the sign, so the request still goes
    	// out.
    	params.addBodyParameter("sign", sign.toLowerCase());
    	
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl,params, new RequestCallBack<String>() {
        	
            @Override
            public void onStart() {
            	
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            		
		        CookieHelper.saveCookie(responseInfo);
                parseSubmitResponse(responseInfo.result);
                application.dismissProgressDialog();
                // The close is scheduled even when parseSubmitResponse has already finished the
                // activity for an error code.
                mHandler.sendEmptyMessageDelayed(1, 2000);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            	// On a network failure the activity stays open, and no close message is scheduled.
            	application.dismissProgressDialog();
            	Toast.makeText(activity, "获取信息失败...", Toast.LENGTH_SHORT).show();
            }     
        });
    	
    }
    
    
    private void parseSubmitResponse(String jsonResult) {

    	try {
    		JSONObject retObject = new JSONObject(jsonResult);
    		String code = retObject.optString("code");
    		String msg = retObject.optString("message");

    		// Any code other than "000000" shows the server's message and closes the activity.
    		if (!code.equals("000000")) {
    			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    			application.dismissProgressDialog();
    			activity.finish();
    		} else {

    			JSONObject resultObject = retObject.optJSONObject("result");
    			// The graded score is read from result.readoverScore and replaces the score view's
    			// text.
    			scoreText.setText(resultObject.optString("readoverScore"));
    			
    			Intent intent = new Intent("com.solrifen.zhitu.phone.Get_Back_Test_Action");
    			activity.sendBroadcast(intent);
    		}
    	} catch (JSONException e) {
    		// Unparseable JSON is only logged. The dialog is still dismissed because onSuccess
    		// does that after this call.
    		e.printStackTrace();
    	}
    }
}
