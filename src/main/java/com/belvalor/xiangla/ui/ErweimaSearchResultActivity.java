/*
 * Shows the text decoded from a barcode image and acts on it. init_view reads the "result" and
 * "flag_db" extras, removes all whitespace, and hands the text to handle_result, which classifies
 * it, reveals the matching panel and may log a row to the erweima_result table. Empty text instead
 * opens the system image picker through takePic. onActivityResult then loads, shrinks and decodes
 * the chosen image with ZXing, re-reads its bytes as UTF-8 or GB2312, and feeds the text back into
 * handle_result. The user_* fields that MECARD parsing fills, and the result field, are what
 * onClick later uses to dial, email, save a contact or open a link.
 */
package com.belvalor.xiangla.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.client.android.BitmapLuminanceSource;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.client.android.IsChineseOrNot;
import com.google.zxing.common.HybridBinarizer;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.DBService;
import com.belvalor.xiangla.util.ImageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 二维码搜索结果显示
 *
 */
@NavigationConfig("图片解码")
public class ErweimaSearchResultActivity extends NetworkActivity implements View.OnClickListener {

	private String result;
	private String user_email;
	private String user_name;
	private String user_org;
	//职务
	private String user_til; 
	private String user_tel;
	private String user_adr;
	private ScrollView my_scroll;
	private LinearLayout ll_erweima_url;
	private LinearLayout ll_erweima_text;
	private LinearLayout ll_erweima_phone;
	private TextView tv_user_name,
					 tv_user_til,
					 tv_user_tel,
					 tv_user_org,
					 tv_user_email,
					 tv_user_ard,
					 tv_erweima_url,
					 tv_erweima_text,
					 tv_erweima_phone;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private Button btn_save_contacts,btn_open_url;
	/**
	 * Kind of content stored in the FFlag column: "1" link, "2" MECARD card, "3" VCARD or plain
	 * text, "4" phone.
	 */
	private String flag;
	private DBService db;
	private boolean flag_db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erweima_search_result);
		init_view();
	}
	
	/**
	 * 初始化控件
	 */
	private void init_view(){
		this.my_scroll = (ScrollView) findViewById(R.id.my_scroll);
		this.ll_erweima_url = (LinearLayout) findViewById(R.id.ll_erweima_url);
		this.ll_erweima_text = (LinearLayout) findViewById(R.id.ll_erweima_text);
		this.ll_erweima_phone = (LinearLayout) findViewById(R.id.ll_erweima_phone);
		
		this.tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		this.tv_user_til = (TextView) findViewById(R.id.tv_user_til);
		this.tv_user_tel = (TextView) findViewById(R.id.tv_user_tel);
		this.tv_user_org = (TextView) findViewById(R.id.tv_user_org);
		this.tv_user_email = (TextView) findViewById(R.id.tv_user_email);
		this.tv_user_ard = (TextView) findViewById(R.id.tv_user_ard);
		this.tv_erweima_url = (TextView) findViewById(R.id.tv_erweima_url);
		this.tv_erweima_text = (TextView) findViewById(R.id.tv_erweima_text);
		this.tv_erweima_phone = (TextView) findViewById(R.id.tv_erweima_phone);
		
		this.btn_save_contacts = (Button) findViewById(R.id.btn_save_contacts);
		this.btn_open_url = (Button) findViewById(R.id.btn_open_url);
		
		this.getBottomNavigationBar().setMiddleText("图片解码");
		
		this.btn_save_contacts.setOnClickListener(this);
		this.btn_open_url.setOnClickListener(this);
		this.tv_user_tel.setOnClickListener(this);
		this.tv_user_email.setOnClickListener(this);
		
		//让scroll构件的内容都不显示
		this.my_scroll.setVisibility(View.GONE);
		this.ll_erweima_url.setVisibility(View.GONE);
		this.ll_erweima_text.setVisibility(View.GONE);
		this.ll_erweima_phone.setVisibility(View.GONE);
		
		//new 一个DB构件
		db = new DBService(this);
		
		// The caller must put a String extra named "result"; it is trimmed and then stripped of
		// every whitespace character, so the classification below never sees spaces.
		this.result = ((String) getIntent().getSerializableExtra("result")).trim();
		this.result = replaceBlank(result);
		
		//获取是否需要把信息存入数据库的标志
		this.flag_db = (Boolean) getIntent().getSerializableExtra("flag_db") ;
		
		//处理解码后的字符串
		handle_result(result);
	}
	
	/**
     * 去掉字符中的空格，制表符，换行符，回车符
     * @param str
     * @return
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // Any run of whitespace is matched, including spaces inside the text, so "a b\nc"
            // becomes "abc"; null input yields an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
	
	
	/**
	 * 处理解码后的字符串
	 */
	private void handle_result(String result){
		//如果获得结果为空，从本地选择图片
		if(TextUtils.isEmpty(result)){
			// With nothing to show, the user is asked to pick an image instead, and the decoded
			// image comes back through onActivityResult.
			takePic();
		}else{
			//如果为名片信息，则解析内容
			if(result.contains("VCARD")){
				this.ll_erweima_text.setVisibility(View.VISIBLE);
				this.tv_erweima_text.setText(result);
				this.flag = "3";
			}else if(result.contains("MECARD:")){
				//让scroll可见
				this.my_scroll.setVisibility(View.VISIBLE);
				//字符串中包含的是很多信息
				String[] result_str = result.substring(7).split(";");
				for(int i = 0; i < result_str.length; i++){
					if(result_str[i].startsWith("N:")){
						this.user_name = result_str[i].substring(2);
						this.tv_user_name.setText(this.user_name);
					}else if(result_str[i].contains("TIL")){
						this.user_til = result_str[i].substring(4);
 						this.tv_user_til.setText("职务：" + this.user_til);
					}else if(result_str[i].contains("TEL")){
						this.user_tel = result_str[i].substring(4);
						this.tv_user_tel.setText("电话：" + this.user_tel);
					}else if(result_str[i].contains("ORG")){
						this.user_org = result_str[i].substring(4);
						this.tv_user_org.setText("公司：" + this.user_org);
					}else if(result_str[i].contains("EMAIL")){
						this.user_email = result_str[i].substring(6);
						this.tv_user_email.setText("邮箱：" + this.user_email);
					}else if(result_str[i].contains("ADR")){
						this.user_adr = result_str[i].substring(4);
						this.tv_user_ard.setText("地址：" + this.user_adr);
					}
				}
				this.flag = "2";
			}else if(result.contains("tel:")){
				this.ll_erweima_phone.setVisibility(View.VISIBLE);
				// Drops the first four characters, which are the "tel:" prefix when the text
				// starts with it.
				String sub_result = result.substring(4);
				this.tv_erweima_phone.setText(sub_result);
				this.flag = "4";
			}else if(result.contains("http://")){
				this.ll_erweima_url.setVisibility(View.VISIBLE);
				this.tv_erweima_url.setText(result);
				this.flag = "1";
			}else{
				this.ll_erweima_text.setVisibility(View.VISIBLE);
				this.tv_erweima_text.setText(result);
				this.flag = "3";
			}
			
			// Only runs when the caller asked for the result to be recorded; the time is formatted
			// in the device's default time zone.
			if(flag_db){
				//获取当前时间	格式：yyyy-MM-dd HH:mm:ss
				Date currentTime = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				String dateString = formatter.format(currentTime);
				
				//将信息存入数据库，内容中的单引号需转义
				String sql = "insert into erweima_result(FFlag,FContent,FTime) values ('"+flag+"','"+result.replace("'", "''")+"','"+dateString+"');" ;
				db.update(sql);
			}
		}
	}
	
	 /**
     * 从本地选择图片。
     */
	public void takePic() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(Intent.ACTION_ATTACH_DATA);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
        // Request code 0 is the only case onActivityResult handles.
        startActivityForResult(intent, 0);
    }
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // A cancelled picker or any other request code leaves the screen unchanged.
         if (resultCode == RESULT_OK) {
             switch (requestCode) {
             case 0: //本地
                 //获取选中图片的路径  
        	     Bitmap bitmap = null;
            	 try {
            		 Uri imageUri = null;
                     getContentResolver();
                     imageUri = data.getData();
                     String[] proj = { MediaStore.Images.Media.DATA };
                     // Looks up the picked Uri's DATA column to get a file path. A missing row or
                     // path throws, and the outer Throwable catch turns that into the load-failure
                     // toast.
                     Cursor actualimagecursor = managedQuery(imageUri, proj, null,
                             null, null);
                     int actual_image_column_index = actualimagecursor
                             .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                     actualimagecursor.moveToFirst();
                     String img_path = actualimagecursor
                             .getString(actual_image_column_index);
                     File file = new File(img_path);
                     // Size in KiB picks the decode scale: 600–1500 reads every 2nd pixel,
                     // 1500–5000 every 4th, above 5000 is refused, and below 600 reads at full
                     // size. For example, a 2048 KiB file loads at a quarter of its pixel count.
                     long file_size = file.length() / 1024;
                     try {
                    	 if(file_size > 600 && file_size < 1500){
                    		//获取选中图片
                             BitmapFactory.Options opts = new BitmapFactory.Options();
                             //设置为2表示像素的宽度和高度都为原来的1/2.则长宽都变为原来的1/2.则size就小了四倍.
                             opts.inSampleSize = 2;
                             bitmap = BitmapFactory.decodeFile(img_path, opts);
                    	 }else if(file_size > 1500 && file_size < 5000){
                    		 //获取选中图片
                             BitmapFactory.Options opts = new BitmapFactory.Options();
                             //设置为4表示像素的宽度和高度都为原来的1/4.则长宽都变为原来的1/4.则size就小了16倍.
                             opts.inSampleSize = 4;
                             bitmap = BitmapFactory.decodeFile(img_path, opts);
                    	 }else if(file_size> 5000){
                    		 Toast toast = Toast.makeText(this, "图片过大过大，请您重新选择图片！", Toast.LENGTH_SHORT);
                      		 toast.show();
                      		 return;
                    	 }else if(file_size < 600){
                    		 bitmap = BitmapFactory.decodeFile(img_path);
                    		 
                    	 }
						} catch (OutOfMemoryError e) {
							// Running out of memory leaves bitmap null, which the check below
							// reports as a load failure.
							e.printStackTrace();
						}
                     if(bitmap == null){
                    	 Toast toast = Toast.makeText(this, "图片加载失败，请稍后重试！", Toast.LENGTH_SHORT);
                    	 toast.show();
                    	 return;
                     }
                     
            		 //得到并重设图象的大小
            		int width_old = bitmap.getWidth();
 					int high_old = bitmap.getHeight();
 					// Wider images are scaled to 640 pixels wide while keeping the aspect ratio.
 					// For example, 1280×960 gives zoom 0.5 and a 640×480 bitmap.
 					if(width_old > 640){
 						int width = 640;
 						float zoom = (float) width / width_old;
 	                    int high = Math.round(high_old * zoom);
 	                    bitmap = ImageUtils.zoomBitmap(bitmap, width , high);
 					}
					} catch (Throwable e) {
						Toast toast = Toast.makeText(this, "图片加载失败，请稍后重试！", Toast.LENGTH_SHORT);
				        toast.show();
				        e.printStackTrace();
				        return;
					 }
                
                MultiFormatReader multiFormatReader = new MultiFormatReader();
                Hashtable<DecodeHintType, Object> hints =new Hashtable<DecodeHintType, Object>(2);
                Vector<BarcodeFormat> decodeFormats = null;
                if (decodeFormats == null || decodeFormats.isEmpty()) {
                    decodeFormats = new Vector<BarcodeFormat>();  
                    // The reader looks for one-dimensional codes, QR codes and Data Matrix.
                    decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
                    decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
                    decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
                }
                hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
                // ISO-8859-1 maps each byte to exactly one char, so getBytes("ISO-8859-1") below
                // recovers the raw bytes for re-decoding in another charset.
                String characterSet = "ISO-8859-1";
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
                multiFormatReader.setHints(hints);
				Result result;
				try {
					//获得解码结果
					result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
					//初始化构件显示隐藏
					my_scroll.setVisibility(View.GONE);
					// Hides every panel first, so the panel from an earlier result does not stay
					// visible next to the new one.
					ll_erweima_url.setVisibility(View.GONE);
					ll_erweima_text.setVisibility(View.GONE);
					ll_erweima_phone.setVisibility(View.GONE);
					//获取解码后的字符串
					this.result = result.getText();
					
					String last_result = "";
					
					try {
						System.out.println("------------"+this.result);
						// UTF-8 is the default. GB2312 replaces it only when IsChineseOrNot judges
						// the UTF-8 text not Chinese and the raw text not special.
						String UTF_Str = new String(this.result.getBytes("ISO-8859-1"), "UTF-8");
						last_result = UTF_Str;
						System.out.println("这是转了UTF-8的"+UTF_Str);
						boolean is_cN = IsChineseOrNot.isChineseCharacter(UTF_Str);
						boolean is_tS = IsChineseOrNot.isSpecialCharacter(this.result);
						if(is_tS){
							is_cN = true;
							last_result = UTF_Str;
						}
						if(!is_cN){
							String GB_Str = new String(this.result.getBytes("ISO-8859-1"), "GB2312");
							System.out.println("这是转了GB2312的"+GB_Str);
							last_result = GB_Str;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					//处理解码后的字符串
					handle_result(last_result);
					
				} catch (Exception e) {
					e.printStackTrace();
				 	// Reached when no barcode is found in the image or decoding throws for any
				 	// other reason.
				 	Toast toast = Toast.makeText(ErweimaSearchResultActivity.this, "图片太模糊了", Toast.LENGTH_LONG);
			        toast.show();
				}
         }
     }
     }

	 @TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.nav_bottom_middle_tv){
			takePic();
		}else if(view.getId() == R.id.btn_save_contacts){
			//保存用户信息到手机通讯录
			Intent it = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),"contacts"));
			it.setType("vnd.android.cursor.dir/person");
			it.putExtra("name", user_name);
			it.putExtra("company", user_org);
			it.putExtra("email", user_email);
			it.putExtra("phone", user_tel);
            startActivity(it);
		}else if(view.getId() == R.id.btn_open_url){
			//连接指定的URL
			try {
				// Uses the result field, which holds the last text shown or decoded.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.result));
				startActivity(intent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}else if(view.getId() == R.id.tv_user_tel){
			try {
                // Opens the dialer with the number filled in but does not place the call.
                Uri uri = Uri.parse("tel:" + this.user_tel);
         		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
         		startActivity(intent);
	    	}catch (Throwable e) {
	    		e.printStackTrace();
	    	}
		}else if(view.getId() == R.id.tv_user_email){
			try {
				// 启动发送邮件的Intent.ACTION_SEND,
				Intent email = new Intent(Intent.ACTION_SEND);
	           	// 指定邮件内容的MIME类型
	           	email.setType("plain/text");
	           	// 收件人为名片中的邮箱
	           	email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { user_email });
	           	email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
	           	email.putExtra(android.content.Intent.EXTRA_TEXT, "");
	           	// 只有有Email客户端就可以启动发送邮件的Intent
	           	startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
