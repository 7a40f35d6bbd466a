/*
 * Shows one exam question as a cached HTML page in a WebView and stores the answer that page
 * reports back. JavaScript in the page reaches the fragment through the bridge object "exam". Its
 * getData method reads the stored answer and passes it to the page's onload function. Its saveData
 * method receives the answer after onPause or selected runs the page's setValue. Those two callers
 * set a flag first, so saveData knows why it was called. Answers that fail existsAnswer are stored
 * as empty. The database and helper come from static members of ExamTestActivity.
 */
package com.fenlerix.myctu.exam.ui.fragment;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.ui.ExamTestActivity;
import com.fenlerix.myctu.exam.ui.TcaFragment;
import com.fenlerix.myctu.exam.utils.ExceptionUtil;

import org.json.JSONObject;

public class ExamFragment extends TcaFragment {
    private WebView webView;
    private final String loadHtml = "file:///mnt/sdcard/exam/cache/";
    private String sequence;
    private String answer = "";
    /**
     * Copied from the static field when the fragment is constructed, so ExamTestActivity.db must
     * already be set by then.
     */
    private SQLiteDatabase db = ExamTestActivity.db;
    private Bundle bundle = null;
    private String testid = "";
    /**
     * Set only in onPageFinished; onPause and selected skip calling setValue until the page has
     * loaded.
     */
    private boolean isLoaded = false;
    private Handler mHandler;

    private boolean isOnPause = false;
    private boolean isOnPageSelected = false;

    public ExamFragment() {
        mHandler = new Handler();
    }

    @Override
    public void init() {
        // The fragment needs arguments holding "sequence" and "testid"; without them this line or
        // the next fails.
        bundle = getArguments();
        sequence = bundle.getString("sequence");
        testid = bundle.getString("testid");
        webView = (WebView) findViewById(R.id.exam_webViewId);
    }

    @Override
    public void initView() {
        initWebView(sequence);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setLayoutId(R.layout.exam);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String sequence) {
        webView.loadUrl(getHtmlString(sequence));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScript(), "exam");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoaded = true;
                // Runs the page's setTest function each time a page load finishes.
                webView.loadUrl("javascript:setTest()");
            }
        });

    }

    private String getHtmlString(String sequence) {
        return "file:///" + Environment.getExternalStorageDirectory() +
                "/exam/cache/" + ExamTestActivity.user_id + "/" +
                ExamTestActivity.paper_id + "/" + sequence + ".html";
    }

    private final class MyJavaScript {
        @JavascriptInterface
        public void saveData(String answer) {

            // Stored before branching, so isHasAnswer sees this value unless an invalid answer
            // clears it below.
            ExamFragment.this.answer = answer;
            // Each flag is cleared after one use; if both are set, the pause branch wins. Only a
            // valid answer leads to setTotalTv, which is posted through mHandler because bridge
            // methods run off the UI thread.
            if (isOnPause) {
                if (ExamFragment.this.answer == null ||
                        "".equals(ExamFragment.this.answer) ||
                        !existsAnswer(testid, ExamFragment.this.answer)) {
                    isOnPause = false;
                    ExamFragment.this.answer = null;
                    ExamTestActivity.myHelper.saveAnswer(db, testid, "");
                } else {
                    isOnPause = false;
                    ExamTestActivity.myHelper.saveAnswer(db, testid, ExamFragment.this.answer);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ExamTestActivity.setTotalTv();
                        }
                    });
                }
            } else if (isOnPageSelected) {
                if (ExamFragment.this.answer == null ||
                        "".equals(ExamFragment.this.answer) ||
                        !existsAnswer(testid, ExamFragment.this.answer)) {
                    isOnPageSelected = false;
                    ExamFragment.this.answer = null;
                    ExamTestActivity.myHelper.saveAnswer(db, testid, "");
                } else {
                    isOnPageSelected = false;
                    ExamTestActivity.myHelper.saveAnswer(db, testid, ExamFragment.this.answer);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ExamTestActivity.setTotalTv();
                        }
                    });
                }
            } else {
                // Reached when neither flag is set; stores the answer but does not refresh the
                // total.
                saveAnswer(ExamFragment.this.answer);
            }
        }

        @JavascriptInterface
        public void getData() {
            try {
                // The read runs on the bridge thread, but loadUrl must run on the WebView's
                // thread, hence webView.post.
                final String answer = ExamTestActivity.myHelper.readAnswer(db, testid);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:onload(" + toJsString(answer) + ")");
                    }
                });
            } catch (Exception e) {
                ExceptionUtil.print(getContext(), e);
            }
        }
    }

    private static String toJsString(String value) {
        // Quotes the value as a JSON string, so "a\"b" can go into a javascript: URL;
        // String.valueOf turns null into "null". % is escaped so the URL is not percent-decoded,
        // and U+2028/U+2029 are escaped because older JavaScript treats them as line breaks.
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * 判断试题答案是否有效
     */
    private boolean existsAnswer(String id, String answer) {
        String type = ExamTestActivity.myHelper.getQuestionType(db, id);
        // Radio and checkbox answers count as valid only if they contain the marker "rad" or
        // "che".
        if ("radio".equals(type)) {
            return answer.contains("rad");
        } else if ("checkbox".equals(type)) {
            return answer.contains("che");
        } else if ("text".equals(type)) {
            JSONObject j;
            try {
                j = new JSONObject(answer);
            } catch (Exception e) {
                ExceptionUtil.print(getContext(), e);
                return false;
            }
            // text1, text2, ... until a key is missing
            for (int i = 0; ; i++) {
                try {
                    if (!"".equals(j.get("text" + (i + 1)))) {
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        } else if ("textarea".equals(type)) {
            // A textarea answer must be longer than 12 characters after trimming; any other type
            // gives false.
            return answer.trim().length() > 12;
        }
        return false;
    }

    /**
     * 当前 fragment 暂停时，调用js保存试题答案
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isLoaded) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is set on the UI thread just before setValue, so the saveData call
                    // that follows takes the pause branch.
                    isOnPause = true;
                    webView.loadUrl("javascript:setValue()");
                }
            });
        }
    }

    /**
     * 保存试题答案
     * 通过 js 获取到答案后，调用此方法保存
     *
     * @param answer 试题答案
     */
    public void saveAnswer(String answer) {
        if (answer == null) {
            answer = "";
        } else {
            // A null answer and an invalid answer are both stored as an empty string.
            if (!existsAnswer(testid, answer)) {
                answer = "";
            }
        }
        ExamTestActivity.myHelper.saveAnswer(db, testid, answer);
    }

    /**
     * 判断当前试题修改后的答案是否存在
     */
    public boolean isHasAnswer() {
        // Checks the value most recently received from the page, not the one in the database.
        return (answer != null && !"".equals(answer) && existsAnswer(testid, answer));
    }

    /**
     * 当前界面选中时保存试题答案
     */
    public void selected() {
        if (isLoaded) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Same steps as onPause, but the saveData call that follows takes the
                    // page-selected branch.
                    isOnPageSelected = true;
                    webView.loadUrl("javascript:setValue()");
                }
            });

        }
    }

}
