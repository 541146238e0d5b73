/*
 * Global uncaught-exception handler. It writes a plain-text crash report to a file in the app's
 * data directory, then passes the exception on to the handler that was registered before it.
 * install registers it once but refreshes the path, label and version on every call. On a later
 * launch, hasReport checks for the file and showReport reads it into a dialog whose "Mail Me"
 * button hands the text to BugReportMailListener. The file is deleted after it has been read and
 * closed, so each report is offered once.
 */
package com.talrevia.launcher.lib.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Locale;

/**
 * バグを報告するための例外ハンドラ。
 *
 * 例外発生時にデバイスの内部ストレージにログファイルを出力する。<br/>
 * ユーザーはログファイルをメール送信することで、開発者に対してバグを報告することができる。
 *
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

	/** シングルトンインスタンス */
	private static CrashReporter instance = null;
	
	/** バグ報告ログのパス */
	private String reportPath;
	
	/** アプリケーション名 */
	private String appName;
	
	/** バージョンコード */
	private int versionCode;
	
	/** オリジナルハンドラ */
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	/**
	 * 例外ハンドラを登録し、報告に必要な情報を設定する。
	 *
	 * ハンドラの登録は最初の呼び出しだけで行う。
	 *
	 * @param context コンテキスト
	 */
	public static synchronized void install(Context context) {
		// Only the first call creates the instance and captures the previous default handler, so
		// repeated installs never chain the reporter to itself.
		if (instance == null) {
			instance = new CrashReporter();
			instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(instance);
		}
		// These fields are refreshed on every call, even when the handler was already registered.
		instance.reportPath = getReportPath(context);
		instance.appName = CommonUtils.getAppLabel(context).toString();
		// If the package lookup fails, versionCode keeps its previous value, which is 0 after the
		// first install.
		try {
			instance.versionCode = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
        // PrintWriter truncates an existing file, so each crash replaces any earlier unread
        // report.
        final File reportFile = new File(reportPath);
        
        PrintWriter writer = null;
        // If the file cannot be created, nothing is written, but the previous handler is still
        // called afterwards.
        try {
	        writer = new PrintWriter(reportFile);
	        
	        // システム情報の出力
	        writer.println("DATE:" + new Date().toLocaleString());
	        writer.println("DEVICE:" + Build.DEVICE);
	        writer.println("MODEL:" + Build.MODEL);
	        writer.println("VERSION.SDK:" + android.os.Build.VERSION.SDK);
	        final Locale locale = Locale.getDefault();
	        writer.println("USER.COUNTRY:" + locale.getCountry());
	        writer.println("USER.LAUNGUAGE:" + locale.getLanguage());
	        writer.println("APP.PRODUCT_NAME:" + appName);
	        writer.println("APP.VERSION_CODE:" + versionCode);
	        // The throwable and each of its causes are written as separate framed blocks after the
	        // system information.
	        writeStackTrace(writer, throwable);
        } catch (FileNotFoundException e) {
        } finally {
        	// 後始末
        	if (writer != null) {
        		writer.close();
        	}
        }
        
        // デフォルトハンドラ（標準エラーメッセージログ出力）を呼び出す。
        defaultHandler.uncaughtException(thread, throwable);
	}
	
	/**
	 * スタックトレースをファイルに出力する。
	 *
	 * -cause-ごとにブロック区切りをつける。
	 *
	 * @param writer
	 * @param throwable
	 */
	private static void writeStackTrace(PrintWriter writer, Throwable throwable) {
		// Walks the cause chain until getCause returns null. Each level is framed by dashed lines
		// holding the class name, the message if any, and one class#method:line entry per frame.
		Throwable t = throwable;
		do {
			writer.println("----------");
			writer.println(t.getClass().getName());
			
			final String throwableMessage = t.getMessage();
			if (throwableMessage != null) {
				writer.println(throwableMessage);
			}
			
			final StackTraceElement[] elements = t.getStackTrace();
			final StringBuilder line = new StringBuilder();
			for (StackTraceElement element : elements) {
				// One StringBuilder is reused for every frame by resetting its length to zero.
				line.setLength(0);
				line.append(element.getClassName()).append("#");
				line.append(element.getMethodName()).append(":");
				// getLineNumber can be negative for frames without line information, for example
				// -2 for native methods.
				line.append(element.getLineNumber());
				writer.println(line.toString());
			}
			
			writer.println("----------");
			
			t = t.getCause();
		} while (t != null);
	}

	/**
	 * バグレコード履歴があるかどうかを返す。
	 * 
	 * @param activity コンテキスト
	 * @return バグ記録ファイルが存在する場合はtrue，存在しない場合はfalse。
	 */
	public static boolean hasReport(Activity activity) {
		// Uses the same path rule as the handler, so it finds a file written by an earlier process
		// that crashed.
		final String reportPath = getReportPath(activity);
        final File reportFile = new File(reportPath);
        return reportFile.exists();
	}
	
	/**
	 * バグ報告用のメール送信画面を表示する。
	 * 
	 * バグ報告ファイルは、読み込み後に削除する。
	 * 
	 * @param activity コンテキスト
	 */
	public static void showReport(Activity activity) {
		final String reportPath = getReportPath(activity);
        final File reportFile = new File(reportPath);
        // No dialog is shown when there is no report file.
        if (reportFile.exists()) {
	        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle("Bug Report");
	        
	        final StringBuffer message = new StringBuffer(0);
	        BufferedReader br = null;
	        try {
	        	br = new BufferedReader(new FileReader(reportFile));
		        String line;
		        // readLine strips line terminators, so each line is re-terminated with "\n" to
		        // keep the original layout.
		        while((line = br.readLine()) != null) {
		        	message.append(line + "\n");
		        }
		        final String reportText = message.toString();
		       	builder.setMessage(reportText);
		        
		       	// The mail button is added only when reading succeeded; on IOException the dialog
		       	// shows the error message without it.
		       	builder.setPositiveButton("Mail Me", new BugReportMailListener(reportText, activity));
	        } catch(IOException e) {
	        	builder.setMessage(e.getMessage());
	        } finally {
	        	if (br != null) {
	        		try {
						br.close();
						// Deletion runs only after the reader was opened and closed without error,
						// so the same report is not offered again.
						reportFile.delete();
					} catch (IOException e) {}
	        	}
	        }
	        
	        builder.show();
        }
	}
	
	/**
	 * バグ報告ファイルのパスを取得する。
	 *
	 * @return ファイルパス
	 */
	private static String getReportPath(Context context) {
		final PackageManager pm = context.getPackageManager();
		
		try {
			final ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
			// Places the file in the app's private data directory, which is known only once this
			// package's ApplicationInfo is found.
			return new StringBuilder(String.valueOf(appInfo.dataDir)).append(File.separator)
																							.append("kslauncher_bug.txt").toString();
		} catch (PackageManager.NameNotFoundException e) {
			// If this package cannot be found, the path falls back to a file at the filesystem
			// root.
			return new StringBuilder(File.separator).append("kslauncher_bug.txt").toString();
		}
	}
}
