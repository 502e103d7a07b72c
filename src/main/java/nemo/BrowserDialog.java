package nemo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanreza.R;

/**
 * Shows a URL in a WebView sized to the given rect. The spinner covers the load, and the page is
 * made visible only once it has finished.
 */
public class BrowserDialog extends Dialog {
		
	private String URLAddress;
	private FrameLayout myContent;
	private Rect WWRect;
	private ProgressDialog MySpinner;
	private Thread ProgressThread;
	private WebView MyWW;

	public BrowserDialog(Context context,String url, Rect wndRect) {
		super(context);
		URLAddress = url;
		WWRect = wndRect;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        myContent = new FrameLayout(getContext());
        
        MySpinner = new ProgressDialog(getContext());
        MySpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MySpinner.setMessage("Loading...");


        // Window features must be requested before content is added, which happens at the end of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        final ImageView mCrossImage = createCrossImage();

        LinearLayout ll = new LinearLayout(getContext());
        ll.setPadding(2, 2, 2, 2);
        
        MyWW = new WebView(getContext());
        MyWW.setVerticalScrollBarEnabled(false);
        MyWW.setHorizontalScrollBarEnabled(false);
        // Hidden until onPageFinished, so a half-loaded page is never shown.
        MyWW.setVisibility(View.INVISIBLE);

        
        MyWW.setWebViewClient(new WebViewClient() {
        	

            // Returning true swallows every link click, so the dialog stays on the first page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Block navigation away from the loaded page.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                MySpinner.setTitle("Error while loading!");

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MySpinner.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // On finish the spinner goes away, the web view and the cross are revealed and show()
                // is called, unless the dialog has been closed meanwhile.
                // This runs again for every later page load.
                MySpinner.dismiss();
                myContent.setBackgroundColor(Color.TRANSPARENT);
                MyWW.setVisibility(View.VISIBLE);
                mCrossImage.setVisibility(View.VISIBLE);
                if (isShowing())
                    show();
            }
        });

        MyWW.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // progress runs from 0 to 100, for example "Loading ( 40% ) ...".
                MySpinner.setMessage("Loading ( "+progress+"% ) ...");
            }

        });

        WebSettings webSettings = MyWW.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        MyWW.loadUrl(URLAddress);
        ll.addView(MyWW);

        myContent.addView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

        // Add the cross image on top of the web view container.
        myContent.addView(mCrossImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // The window size comes from the rect's width and height only, so Rect(10,10,410,310)
        // gives 400x300, and its position is ignored.
        addContentView(myContent, new ViewGroup.LayoutParams(WWRect.width(),WWRect.height()));
	}

	// Closing the dialog, also while the page loads, takes the spinner and the page with it.
	@Override
	protected void onStop() {
		super.onStop();
		MySpinner.dismiss();
		MyWW.destroy();
	}
	
	private ImageView createCrossImage() {
        // Create an image view
		ImageView mCrossImage = new ImageView(getContext());
		mCrossImage.setImageResource(R.drawable.cross);
        // Clicking the cross dismisses the dialog
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BrowserDialog.this.dismiss();
            }
        });

        // Starts invisible, and shows with the page once it has finished loading.
        mCrossImage.setVisibility(View.INVISIBLE);
        return mCrossImage;
    }
}
