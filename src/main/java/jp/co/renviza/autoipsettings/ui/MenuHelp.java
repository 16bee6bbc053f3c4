/*
 * Shows a help screen with no title bar, widened to full width, giving the app name, a help icon
 * and the installed package's version name. onCreate builds the window first and then calls
 * bindView, which needs the inflated layout to find its version text view. onClick only satisfies
 * the listener interface and does nothing.
 */
package jp.co.renviza.autoipsettings.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.renviza.autoipsettings.R;

/**
 * ヘルプ画面
 * 
 * 画面処理クラス
 * 
 */
public class MenuHelp extends Activity implements OnClickListener
{
	/**
	 * OnCreate処理
	 * 
	 * アクティビティの初期化時に呼び出されます.
	 * 画面レイアウトの設定しActivityのプロパティを設定します。
	 * 表示画面を設定します。
	 */
    @Override
    protected void onCreate(Bundle xiIcicle)
    {
        super.onCreate(xiIcicle);

        // --- 画面を構築
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before this call, because Android rejects window
        // features requested after the content is set.
        setContentView(R.layout.menu_help);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Changing the attributes object alone has no effect; setAttributes on the next line
        // applies the full-width setting to the window.
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        window.setAttributes(params);
        ((TextView)findViewById(R.id.my_title)).setText(R.string.app_name);
        ((ImageView)findViewById(R.id.my_icon)).setImageResource(R.drawable.ic_menu_help);
        bindView();
    }

	/**
	 * バージョン表示処理
	 * 
	 * パッケージのバージョン名を画面に表示します。
	 */
    private void bindView()
    {
    	// Stays empty if the package lookup fails, so the screen then shows the label and " : "
    	// with nothing after it.
    	String	VersionName = "";
    	try {
    		PackageManager pm = this.getPackageManager();
    		// Looks up a fixed package name; if the app is not installed under that name,
    		// NameNotFoundException leaves the version empty.
    		VersionName = pm.getPackageInfo("jp.co.renviza.autoipsettings" , 0).versionName;
		} catch (NameNotFoundException e) {
    		Log.e("AutoIPSettings-UI", "error: NameNotFoundException!!");
		}
    	
    	TextView VerView = (TextView)findViewById(R.id.help_version);
    	String VersionText = getString(R.string.menu_help_version) + " : " + VersionName;
    	VerView.setText(VersionText);
    }
    
    /**
     * onDestroy処理
     * 
     * Activityの廃棄時に呼び出されます.
     */

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

	/**
	 * Viewのクリックイベント処理
	 * 
	 * @param xiView
	 */
    // ボタンのクリックイベント処理
    @Override
	public void onClick(View xiView)
    {
    }
}
